package com.zallador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Starts a WebAppServer for each test class. */
public abstract class WebAppTest {

    protected static WebAppServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new WebAppServer();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    /** Asserts a ClientCommand answer: its NUResponse code and a text of its payload. */
    protected static void assertAnswer(String code, String text, WebResponse response) {
        assertEquals(code, response.getResponseHeaderValue("NUResponse"), response.getContentAsString());
        assertTrue(response.getContentAsString().contains(text), response.getContentAsString());
    }
}
