/*
 * Runs the logon page and the session page with JavaScript enabled in HtmlUnit, against the
 * running application and host. Each test restores sessions.xml first, so one test's edits to the
 * copied file do not carry over to the next. logon fills and submits the form. After each action,
 * current waits for the background script and then reads whatever page the window holds, because
 * the script can replace or navigate the page after the click or key press.
 */
package com.zallador.natural.unicode.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextInput;
import org.htmlunit.html.DomElement;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zallador.WebAppTest;

/** The logon page and the session page's script in a browser with JavaScript. */
class BrowserClientTest extends WebAppTest {

    /**
     * JUnit creates the instance for each test after the static server has been started, so every
     * test gets its own client with JavaScript on.
     */
    private final WebClient client = server.client(true);

    @BeforeEach
    void restoreSessions() throws Exception {
        server.restore("WEB-INF/sessions.xml");
    }

    private HtmlPage current() {
        // Waits up to 3000 ms for scripts, then takes the window's page rather than the page
        // object returned by the triggering call.
        client.waitForBackgroundJavaScript(3000);
        return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
    }

    private HtmlPage logon(String session, String user, String password) throws Exception {
        // The root URL is expected to serve the logon form with the element ids filled below.
        HtmlPage page = client.getPage(server.url(""));
        ((HtmlSelect) page.getHtmlElementById("connectionID")).setSelectedAttribute(session, true);
        ((HtmlInput) page.getHtmlElementById("serverAddress")).setValue("127.0.0.1");
        ((HtmlInput) page.getHtmlElementById("serverPort")).setValue(String.valueOf(server.host.getLocalPort()));
        ((HtmlInput) page.getHtmlElementById("username")).setValue(user);
        ((HtmlInput) page.getHtmlElementById("password")).setValue(password);
        ((HtmlInput) page.getHtmlElementById("natapp")).setValue("ORDERS");
        // The click's own return value is ignored, since the logon script may move the window to
        // another page afterwards.
        page.getHtmlElementById("logonButton").click();
        return current();
    }

    private static HtmlTextInput field(HtmlPage page, String name) {
        // The name goes into the selector unquoted, so it must be a plain identifier such as INPUT
        // or COUNT.
        return (HtmlTextInput) page.querySelector("input[name=" + name + "]");
    }

    private HtmlPage enter(HtmlPage page, String input) throws Exception {
        field(page, "INPUT").setValue(input);
        // Typing Enter in the field submits the screen, and the host's reply names the ENTER key.
        field(page, "INPUT").type(KeyboardEvent.DOM_VK_RETURN);
        return current();
    }

    @Test
    void userLogsOnWorksThroughTheScreensAndEndsOnTheDisconnectPage() throws Exception {
        // Session "0" is the first session configured in the restored sessions.xml.
        HtmlPage page = logon("0", "ALICE", "pw");
        assertTrue(page.asNormalizedText().contains("User ALICE runs ORDERS"), page.asXml());
        assertEquals("Welcome ALICE - Logon of ALICE accepted", page.getHtmlElementById("nuMessages").asNormalizedText());

        page = enter(page, "hello");
        assertTrue(page.asNormalizedText().contains("You typed INPUT='hello' COUNT='' with ENTER"), page.asXml());

        // The input ASYNC makes the host answer asynchronously. The sleep gives the page script
        // time to fetch the follow-up screen before current reads it.
        page = enter(page, "ASYNC");
        Thread.sleep(1500);
        page = current();
        assertTrue(page.asNormalizedText().contains("Asynchronous work done"), page.asXml());

        ((DomElement) page.querySelector("button.pfkey")).click();
        // The click on the first pfkey button above ends the session, the script moves the window
        // to disconnect.jsp, and that page's message names PF3.
        page = current();
        assertTrue(page.getUrl().toString().endsWith("disconnect.jsp"), page.getUrl().toString());
        assertEquals("Session ended by PF3", page.getHtmlElementById("disconnectMessage").asNormalizedText());
    }

    @Test
    void sessionSettingsTakeEffectOnThePage() throws Exception {
        // Both replacements depend on these exact texts in the restored file. Otherwise the file
        // stays unchanged, and the assertions below fail.
        server.replace("WEB-INF/sessions.xml", "<double_click>50</double_click>", "<double_click>3</double_click>");
        server.replace("WEB-INF/sessions.xml", "autoskip=\"false\"", "autoskip=\"true\"");
        // the session gives user, password and program; a password flagged encrypted but written plain is kept
        server.replace("WEB-INF/sessions.xml", "<user ucase=\"false\" />",
                "<user id=\"SESSUSER\" encrypted=\"true\" pwd=\"sesspw\"/><natural_program>PROG</natural_program>");
        // User and password are left empty, so the name shown on the screen must come from the
        // session's own settings.
        HtmlPage page = logon("0", "", "");
        assertTrue(page.asNormalizedText().contains("User SESSUSER runs PROG"), page.asXml());
        // For this session the PF key numbers are shown with no inline style. Compare the default
        // session below, which hides them.
        assertEquals("", ((DomElement) page.querySelector("span.pfnumber")).getAttribute("style"));

        // The letter typed into COUNT is dropped: "1a2" leaves "12".
        field(page, "COUNT").type("1a2");
        assertEquals("12", field(page, "COUNT").getValue());
        field(page, "INPUT").focus();
        // Twenty characters fill INPUT, and with autoskip on, focus moves on to COUNT.
        field(page, "INPUT").type("abcdefghijklmnopqrst");
        assertEquals(field(page, "COUNT"), page.getFocusedElement());

        // With double_click set to 3, a double click sends PF3, which ends the session.
        page.getHtmlElementById("nuScreen").dblClick();
        page = current();
        assertEquals("Session ended by PF3", page.getHtmlElementById("disconnectMessage").asNormalizedText());
    }

    @Test
    void defaultSessionHidesPfKeyNumbersAndSendsEnterOnDoubleClick() throws Exception {
        // "-1" chooses no configured session, so the defaults apply: PF key numbers are hidden and
        // a double click sends ENTER.
        HtmlPage page = logon("-1", "BOB", "pw");
        assertEquals("display: none;", ((DomElement) page.querySelector("span.pfnumber")).getAttribute("style"));
        page.getHtmlElementById("nuScreen").dblClick();
        assertTrue(current().asNormalizedText().contains("with ENTER"));
    }
}
