/*
 * Tests the NwoSession, ClientCommand and VersionInfo servlets with a client that runs no
 * JavaScript. A session is opened by URL parameters to NwoSession. Its id is taken from the
 * runLoadScript call in the returned page, and numbered commands are then posted to ClientCommand.
 * Each answer is checked by its NUResponse header and by text in its payload. The last test covers
 * the error pages for a refused connection, a host that drops the connection, a refused logon and
 * a missing session configuration.
 */
package com.zallador.natural.unicode.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.junit.jupiter.api.Test;

import com.zallador.WebAppTest;

/** The NwoSession, ClientCommand and VersionInfo servlets against the Natural host stand-in. */
class HostSessionTest extends WebAppTest {

    private final WebClient client = server.client(false);

    private String get(String path) throws Exception {
        // loadWebResponse gives the body as text whatever its type, including the XML of
        // VersionInfo.
        return client.loadWebResponse(new WebRequest(new URL(server.url(path)))).getContentAsString();
    }

    /** Logs on by URL parameters and returns the connection's id from the session page. */
    private String logon(String user) throws Exception {
        String page = get("NwoSession?natserver=127.0.0.1&natport=" + server.host.getLocalPort() + "&natuser=" + user
                + "&natprog=PROG1&natparam=P1");
        // Captures the second quoted argument after 'webio'. If the page has no such call, the
        // test fails and shows the page.
        Matcher id = Pattern.compile("runLoadScript\\('webio','([^']+)'").matcher(page);
        assertTrue(id.find(), page);
        return id.group(1);
    }

    private WebResponse command(int command, String sessionId, String input) throws Exception {
        // Sends no Subsession-ID header, so these are plain sessions.
        return server.command(client, command, sessionId, null, input);
    }

    @Test
    void versionInfoAnswersTheProductWithTheRevision() throws Exception {
        String xml = get("VersionInfo");
        assertTrue(xml.contains("<productCode>NWO</productCode>"), xml);
        assertTrue(xml.contains("<buildRevision>1</buildRevision>"), xml);
    }

    @Test
    void sessionFromUrlParametersServesScreensUntilDisconnect() throws Exception {
        String id = logon("DEMO");
        // Command 1 fetches the first screen. Code 1001 carries the screen, and the logon message
        // arrives in the NULogonMessage header.
        WebResponse first = command(1, id, null);
        assertAnswer("1001", "User DEMO runs PROG1", first);
        assertAnswer("1001", "Parameters: P1", first);
        assertEquals("Welcome DEMO", first.getResponseHeaderValue("NULogonMessage"));

        // Command 4 posts the input XML. The payload escapes apostrophes as &apos;, which is why
        // the expected text contains that entity.
        WebResponse next = command(4, id, "<input key=\"ENTER\"><field name=\"INPUT\">hello</field></input>");
        assertAnswer("1001", "You typed INPUT=&apos;hello&apos; with ENTER", next);
        // Command 8 returns the same screen again without sending any input.
        assertAnswer("1001", "You typed INPUT=&apos;hello&apos; with ENTER", command(8, id, null));
        // Command 9 answers the screen with its fields rendered as escaped span elements and no
        // input elements.
        WebResponse copyable = command(9, id, null);
        assertAnswer("1001", "Input: &lt;span class=&quot;field&quot;&gt;", copyable);
        assertFalse(copyable.getContentAsString().contains("&lt;input"));

        // Command 5 answers 1006, and a following command 2 answers 1004.
        assertAnswer("1006", "", command(5, id, null));
        assertAnswer("1004", "", command(2, id, null));
    }

    @Test
    void asynchronousScreenIsAcknowledgedAndTheNextComesOnItsOwn() throws Exception {
        String id = logon("DEMO");
        command(1, id, null);
        // The ASYNC input is answered 1003. An empty input after it is answered 1008, and the next
        // screen then comes from polling alone.
        assertAnswer("1003", "Working asynchronously",
                command(4, id, "<input key=\"ENTER\"><field name=\"INPUT\">ASYNC</field></input>"));
        assertAnswer("1008", "", command(4, id, "<input key=\"ENTER\"></input>"));
        WebResponse poll = command(2, id, null);
        // Polls with command 2 while the answer is 1002, at most 50 times 100 ms, which is about 5
        // seconds, before the final screen is checked.
        for (int i = 0; i < 50 && poll.getResponseHeaderValue("NUResponse").equals("1002"); i++) {
            Thread.sleep(100);
            poll = command(2, id, null);
        }
        assertAnswer("1001", "Asynchronous work done", poll);
    }

    @Test
    void unknownSessionIdIsAnswered1010() throws Exception {
        // Any Session-ID that was never issued is answered 1010 with an empty payload.
        assertAnswer("1010", "", command(1, "no such session", null));
    }

    @Test
    void failedConnectAndRefusedLogonEndOnTheErrorPage() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket again yields a port on which nothing listens, so
        // the connect attempt below fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String failed = get("NwoSession?natserver=127.0.0.1&natport=" + closedPort + "&natuser=DEMO");
        assertTrue(failed.contains("Connect to host: 127.0.0.1 with port: " + closedPort + " failed"), failed);

        try (ServerSocket closing = new ServerSocket(0)) {
            // a host that closes the connection before it answers the handshake
            new Thread(() -> {
                // This thread accepts a single connection and closes it without sending a byte.
                try {
                    closing.accept().close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            String broken = get("NwoSession?natserver=127.0.0.1&natport=" + closing.getLocalPort() + "&natuser=DEMO");
            assertTrue(broken.contains("An error occurred"), broken);
        }

        // The host refuses the user NOBODY, and its message is shown on the error page.
        String refused = get("NwoSession?natserver=127.0.0.1&natport=" + server.host.getLocalPort() + "&natuser=NOBODY");
        assertTrue(refused.contains("Logon to Natural host failed"), refused);
        assertTrue(refused.contains("Message from Natural: No password given for user NOBODY"), refused);

        // Logs on through the logon page with an index that the restored sessions.xml does not
        // define.
        String missing = get("index.jsp?logon=Logon&connectionID=1");
        assertTrue(missing.contains("Session configuration missing"), missing);
    }
}
