package com.zallador.natural.unicode.config;

import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;

/**
 * The stylesheets the web application ships in /resources/.
 */
public class StyleSheetData {

    private static final String STYLESHEET_FOLDER = "/resources/";

    private final ServletContext context;

    public StyleSheetData(ServletContext context) {
        this.context = context;
    }

    /**
     * @return the resource paths of the stylesheets, sorted, e.g. "/resources/3270.css"
     */
    public Object[] getResourceArray() {
        Set<String> stylesheets = new TreeSet<String>();
        Set<String> paths = context.getResourcePaths(STYLESHEET_FOLDER);
        if (paths != null) {
            for (String path : paths) {
                if (path.endsWith(".css")) {
                    stylesheets.add(path);
                }
            }
        }
        return stylesheets.toArray();
    }
}
