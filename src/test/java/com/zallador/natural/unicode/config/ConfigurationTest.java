package com.zallador.natural.unicode.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

import com.zallador.WebAppTest;
import com.zallador.natural.unicode.logging.NWOLogger;
import com.zallador.natural.unicode.logging.NatLogger;

/** sessions.xml read by NUSessionDetails, natlogger.xml applied by NWOLogger. */
class ConfigurationTest extends WebAppTest {

    @Test
    void sessionDetailsDecryptOnlyWhatIsFlaggedEncrypted() throws Exception {
        NatPasswd passwd = new NatPasswd();
        String encrypted = passwd.encrypPasswordOS("secret");
        assertFalse(encrypted.contains("secret"));
        assertThrows(Exception.class, () -> passwd.decryptPasswordOS("secret"));
        server.replace("WEB-INF/sessions.xml", "<users>", "<users><user id=\"ENC\" encrypted=\"true\" pwd=\"" + encrypted
                + "\"/><user id=\"PLAIN\" encrypted=\"false\" pwd=\"" + encrypted + "\"/>"
                + "<user id=\"NOTENC\" encrypted=\"true\" pwd=\"plain\"/>");
        server.replace("WEB-INF/sessions.xml", "<user ucase=\"false\" />",
                "<user id=\"SESSUSER\" encrypted=\"true\" pwd=\"" + encrypted + "\"/><natural_program>PROG</natural_program>");

        NUSessionDetails details = new NUSessionDetails(server.servletContext());
        details.createSessionDetails();
        assertEquals("demo", details.getUserArrayEntryByName("DEMO").getPassword());
        assertEquals("secret", details.getUserArrayEntryByName("ENC").getPassword());
        assertEquals(encrypted, details.getUserArrayEntryByName("PLAIN").getPassword());
        assertEquals("plain", details.getUserArrayEntryByName("NOTENC").getPassword());
        assertNull(details.getUserArrayEntryByName("NOBODY"));

        SessionData session = details.getSessionArrayEntry(0);
        assertTrue(session.getUseServerDetails());
        assertEquals("localhost", session.getServerAddress());
        assertTrue(session.getUseStoredUser());
        assertEquals("SESSUSER", session.getStoredUser());
        assertEquals("secret", session.getPassword());
        assertTrue(session.getUseNaturalApp());
        assertFalse(session.getUseParameters());
        assertTrue(session.getShowPFKeyNumbers());
        assertNull(details.getSessionArrayEntry(1));
        assertNull(details.getSessionArrayEntry(-1));
    }

    @Test
    void loggerConfigurationReachesTheClassLoggersAndTheLogFile() throws Exception {
        NatLogger logger = NatLogger.getLogger("com.zallador.natural.unicode.web.ClientCommand");
        assertFalse(logger.isLoggable(Level.FINEST));
        Path log = Files.createTempDirectory("log").resolve("nwo.log");
        server.replace("WEB-INF/natlogger.xml", "name=\"com.zallador.natural.unicode.web\" level=\"INFO\"",
                "name=\"com.zallador.natural.unicode.web\" level=\"FINEST\"");
        server.replace("WEB-INF/natlogger.xml", "pattern=\"%h/nwolog.log\" enabled=\"false\"",
                "pattern=\"" + log + "\" enabled=\"true\"");

        NWOLogger.reload(server.servletContext());
        assertTrue(logger.isLoggable(Level.FINEST));
        logger.finest("finest message");
        NatLogger.stopLoggerThread();
        assertTrue(new String(Files.readAllBytes(log), "UTF-8").contains("finest message"));
    }
}
