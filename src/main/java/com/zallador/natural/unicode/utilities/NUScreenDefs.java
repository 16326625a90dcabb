/*
 * Immutable holder for one screen from the host: window ID, row and column counts, and the screen
 * XML, as NatUniBean builds it from a SCREEN message.
 */
package com.zallador.natural.unicode.utilities;

/**
 * One screen from the host: its window, size and screen XML.
 */
public class NUScreenDefs {

    private final int windowID;
    private final int screenRows;
    private final int screenCols;
    private final String screen;

    public NUScreenDefs(int windowID, int screenRows, int screenCols, String screen) {
        this.windowID = windowID;
        this.screenRows = screenRows;
        this.screenCols = screenCols;
        this.screen = screen;
    }

    public int getWindowID() {
        return windowID;
    }

    public int getScreenRows() {
        return screenRows;
    }

    public int getScreenCols() {
        return screenCols;
    }

    public String getScreen() {
        return screen;
    }
}
