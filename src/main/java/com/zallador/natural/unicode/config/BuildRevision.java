package com.zallador.natural.unicode.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;

/**
 * The build revision, read from the first line of /WEB-INF/revision.txt that the web application
 * ships.
 */
public class BuildRevision {

    private static final String REVISION_FILE = "/WEB-INF/revision.txt";

    private final ServletContext context;

    public BuildRevision(ServletContext context) {
        this.context = context;
    }

    /**
     * @return the revision, or null when the file is missing or empty
     */
    public String getRevisionText() {
        InputStream in = context.getResourceAsStream(REVISION_FILE);
        if (in == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            return line == null || line.trim().isEmpty() ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
