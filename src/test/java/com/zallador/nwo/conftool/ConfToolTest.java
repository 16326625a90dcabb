/*
 * Clicks through the configuration tool's pages with HtmlUnit and no JavaScript, reaching every
 * element by id. The ids join form and component names with colons, and table rows appear as an
 * index in the id, as in listSessions:sessions:1:edit. Before each test, sessions.xml and
 * natlogger.xml are restored, because the tests save both. Each save is checked twice: by reading
 * the written file, and by opening the list again with a new client to see what the tool loads
 * back.
 */
package com.zallador.nwo.conftool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zallador.WebAppTest;
import com.zallador.natural.unicode.logging.NatLogger;

/** The configuration tool's pages, clicked through as a user does. */
class ConfToolTest extends WebAppTest {

    /**
     * Not final, so that a test can replace it with a new client; the new client starts without
     * the old one's cookies.
     */
    private WebClient client = server.client(false);

    @BeforeEach
    void restoreConfiguration() throws Exception {
        for (String file : new String[] {"WEB-INF/sessions.xml", "WEB-INF/natlogger.xml"}) {
            server.restore(file);
        }
    }

    private HtmlPage list() throws Exception {
        return client.getPage(server.url("listSessions.xhtml"));
    }

    /** The page's text with the table cells' tabs and the lines as single spaces. */
    private static String text(HtmlPage page) {
        // Collapses every run of whitespace into one space, so a table row reads as
        // space-separated cells, for example "Second MF host2 4712 PROG2".
        return page.asNormalizedText().replaceAll("\\s+", " ");
    }

    private static HtmlPage click(HtmlPage page, String id) throws Exception {
        return page.getHtmlElementById(id).click();
    }

    private static void type(HtmlPage page, String id, String text) {
        ((HtmlInput) page.getHtmlElementById(id)).setValue(text);
    }

    private static String value(HtmlPage page, String id) {
        return ((HtmlInput) page.getHtmlElementById(id)).getValue();
    }

    private static void select(HtmlPage page, String id, String value) {
        // The generic getHtmlElementById returns the element as HtmlSelect; an element of another
        // type would fail the cast.
        HtmlSelect select = page.getHtmlElementById(id);
        select.setSelectedAttribute(value, true);
    }

    /** Opens a new session, fills the ID, type, user and password, and saves. */
    private HtmlPage saveNewSession(String id, String type, String user, String pwd) throws Exception {
        // Starts from the list page each time, so the helper works whichever page the test is on.
        HtmlPage edit = click(list(), "listSessions:newSession");
        type(edit, "editSession:name", id);
        select(edit, "editSession:type", type);
        type(edit, "editSession:userId", user);
        type(edit, "editSession:pwd", pwd);
        return click(edit, "editSession:save");
    }

    @Test
    void sessionsAreCreatedEditedDuplicatedDeletedAndSaved() throws Exception {
        HtmlPage page = list();
        // The restored sessions.xml holds one session and the user DEMO.
        assertTrue(text(page).contains("Stand-in host"));
        assertTrue(text(page).contains("DEMO"));

        HtmlPage edit = click(page, "listSessions:newSession");
        type(edit, "editSession:name", "Second");
        select(edit, "editSession:type", "MF");
        type(edit, "editSession:server", "host2");
        type(edit, "editSession:port", "4712");
        type(edit, "editSession:userId", "SESSUSER");
        type(edit, "editSession:pwd", "sesspw");
        type(edit, "editSession:naturalProgram", "PROG2");
        select(edit, "editSession:language", "2");
        select(edit, "editSession:doubleClick", "5");
        select(edit, "editSession:stylesheet", "3270.css");
        ((HtmlCheckBoxInput) edit.getHtmlElementById("editSession:autoSkip")).setChecked(true);
        page = click(edit, "editSession:save");
        // The new session's row shows name, type, server, port and program in this order.
        assertTrue(text(page).contains("Second MF host2 4712 PROG2"), text(page));

        // Row 1 is the new session, because the restored session stays in row 0.
        edit = click(page, "listSessions:sessions:1:edit");
        assertEquals("SESSUSER", value(edit, "editSession:userId"));
        assertEquals("sesspw", value(edit, "editSession:pwd"));
        type(edit, "editSession:port", "4713");
        // Saves the changed port, then duplicates row 1, giving a copy of the session with port
        // 4713.
        page = click(click(edit, "editSession:save"), "listSessions:sessions:1:duplicate");
        assertTrue(text(page).contains("Copy of Second MF host2 4713"), text(page));
        // Deletes row 0, the restored session, so the saved file holds only the new session and
        // its copy.
        page = click(page, "listSessions:sessions:0:delete");
        assertFalse(text(page).contains("Stand-in host"));
        page = click(page, "listSessions:saveConfiguration");
        assertTrue(text(page).contains("Configuration saved successfully"));

        String file = server.read("WEB-INF/sessions.xml");
        assertTrue(file.contains("<natural_port>4713</natural_port>"), file);
        assertTrue(file.contains("<double_click>5</double_click>"), file);
        assertTrue(file.contains("<style_sheet>3270.css</style_sheet>"), file);
        assertTrue(file.contains("autoskip=\"true\""), file);
        // The session password is not written to the file as it was typed.
        assertFalse(file.contains("sesspw"), file);

        // A new client makes the tool load the saved file. With the restored session deleted, row
        // 0 is now Second, and its password comes back as typed.
        client = server.client(false);
        edit = click(list(), "listSessions:sessions:0:edit");
        assertEquals("Second", value(edit, "editSession:name"));
        assertEquals("sesspw", value(edit, "editSession:pwd"));
        assertEquals("2", ((HtmlSelect) edit.getHtmlElementById("editSession:language")).getSelectedOptions().get(0).getValueAttribute());
    }

    @Test
    void anUnreadableSettingsFileIsReplacedOnSave() throws Exception {
        // Removing the closing tag makes the file unreadable, but the save still writes a new file
        // containing the new session.
        server.replace("WEB-INF/sessions.xml", "</settings>", "");
        HtmlPage page = click(saveNewSession("Fresh", "OS", "", ""), "listSessions:saveConfiguration");
        assertTrue(text(page).contains("Configuration saved successfully"), text(page));
        assertTrue(server.read("WEB-INF/sessions.xml").contains("<session id=\"Fresh\""));
    }

    @Test
    void sessionSaveIsRefusedForATakenIdOrLongMainframeCredentials() throws Exception {
        // The ID of the existing session is refused for a new one.
        HtmlPage page = saveNewSession("Stand-in host", "OS", "", "");
        assertTrue(text(page).contains("The same Session ID is already used by another session"));

        page = saveNewSession("Long", "MF", "NINECHARS", "NINECHARS");
        // Both nine-character credentials are refused. split with limit -1 keeps trailing empty
        // parts, so two occurrences give three parts and the count 3 - 1 = 2.
        assertEquals(2, text(page).split("A maximum of 8 characters is allowed.", -1).length - 1);
        // For MF-NSC, the user ID alone already exceeds the limit.
        page = saveNewSession("Long", "MF-NSC", "NINECHARS", "short");
        assertTrue(text(page).contains("A maximum of 8 characters is allowed."));
        // An eight-character user passes, but a nine-character password is still refused.
        page = saveNewSession("Long", "MF", "EIGHTCHR", "ninechars");
        assertTrue(text(page).contains("A maximum of 8 characters is allowed."), text(page));
        // For type OS the length limit does not apply, and the session is saved and listed.
        page = saveNewSession("Long", "OS", "NINECHARS", "NINECHARS");
        assertTrue(text(page).contains("Long OS"), text(page));
    }

    @Test
    void usersAreCreatedRefusedDuplicatedDeletedAndSaved() throws Exception {
        HtmlPage edit = click(list(), "listSessions:newUser");
        type(edit, "editUser:userId", "DEMO");
        type(edit, "editUser:pwd", "x");
        // The ID DEMO is already taken, so the same form comes back with its values. The test only
        // changes the ID there before saving again.
        HtmlPage refused = click(edit, "editUser:save");
        assertTrue(text(refused).contains("The same user ID is already used by another user"));

        type(refused, "editUser:userId", "NEWUSER");
        HtmlPage page = click(refused, "editUser:save");
        assertTrue(text(page).contains("NEWUSER"));
        // Row 0 of the users is DEMO, so its duplicate is named Copy of DEMO. Deleting row 0 then
        // leaves NEWUSER in row 0.
        page = click(page, "listSessions:users:0:duplicate");
        assertTrue(text(page).contains("Copy of DEMO"));
        page = click(page, "listSessions:users:0:delete");
        edit = click(page, "listSessions:users:0:edit");
        assertEquals("NEWUSER", value(edit, "editUser:userId"));
        // The user list is saved with its own button, separate from the session configuration.
        page = click(click(edit, "editUser:save"), "listSessions:saveUsers");
        assertTrue(text(page).contains("Configuration saved successfully"));
        String file = server.read("WEB-INF/sessions.xml");
        assertTrue(file.contains("id=\"NEWUSER\"") && file.contains("id=\"Copy of DEMO\""), file);
        assertFalse(file.contains("id=\"DEMO\""), file);
    }

    @Test
    void globalSettingsAreSavedWithTheTrustPasswordEncrypted() throws Exception {
        HtmlPage page = list();
        type(page, "listSessions:lastActivityTimeout", "1800");
        type(page, "listSessions:traceDir", "/tmp/trace");
        ((HtmlCheckBoxInput) page.getHtmlElementById("listSessions:useSSOLogin")).setChecked(true);
        type(page, "listSessions:trustFileName", "trust.jks");
        type(page, "listSessions:trustFilePassword", "trustpw");
        click(page, "listSessions:saveConfiguration");

        String file = server.read("WEB-INF/sessions.xml");
        assertTrue(file.contains("<last_activity_timeout>1800</last_activity_timeout>"), file);
        assertTrue(file.contains("<sso_login>true</sso_login>"), file);
        assertTrue(file.contains("<trace_dir>/tmp/trace</trace_dir>"), file);
        // The trust file password is not written as typed, yet a new client reads it back as
        // typed.
        assertFalse(file.contains("trustpw"), file);
        client = server.client(false);
        assertEquals("trustpw", value(list(), "listSessions:trustFilePassword"));
    }

    @Test
    void logOutDropsUnsavedChanges() throws Exception {
        // The duplicate exists only as an unsaved change, which log out discards.
        HtmlPage page = click(list(), "listSessions:sessions:0:duplicate");
        assertTrue(text(page).contains("Copy of"));
        page = click(page, "listSessions:logout");
        assertFalse(text(page).contains("Copy of"));
    }

    @Test
    void loggingLevelAndFileAreSavedAndTakeEffect() throws Exception {
        // The log file lies in a new temporary directory, so the only content it can hold is what
        // this test writes.
        Path log = Files.createTempDirectory("log").resolve("nwo.log");
        HtmlPage page = click(list(), "listSessions:logging");
        // Sets FINER for the utilities logger name. The file element below shows that this name is
        // stored with the level.
        select(page, "loggingConf:utilities", "FINER");
        ((HtmlCheckBoxInput) page.getHtmlElementById("loggingConf:fileEnabled")).setChecked(true);
        type(page, "loggingConf:filePattern", log.toString());
        page = click(page, "loggingConf:saveConfiguration");
        assertTrue(text(page).contains("Configuration saved successfully"));
        assertTrue(server.read("WEB-INF/natlogger.xml").contains(
                "<logger name=\"com.zallador.natural.unicode.utilities\" level=\"FINER\""));
        // the level set on the parent name reaches the class loggers under it
        Logger classLogger = NatLogger.getLogger("com.zallador.natural.unicode.utilities.NUScreenDefs");
        // The check runs in the test process, which shares the logging classes with the web
        // application.
        assertTrue(classLogger.isLoggable(Level.FINER));

        // a new process starts without the level: the file is in force from the start
        Logger.getLogger("com.zallador.natural.unicode.utilities").setLevel(null);
        // After the level is cleared, only the restarted application can set FINER again, so this
        // checks that the saved natlogger.xml is applied on start.
        server.restart();
        assertTrue(classLogger.isLoggable(Level.FINER));
        classLogger.finer("finer message");
        NatLogger.stopLoggerThread();
        // The file is read only after stopLoggerThread returns, and it must contain the message
        // logged at FINER.
        assertTrue(new String(Files.readAllBytes(log), "UTF-8").contains("finer message"));
    }
}
