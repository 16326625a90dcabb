/*
 * Applies /WEB-INF/natlogger.xml to java.util.logging. Each logger element, at any depth, sets the
 * level of the logger of that name. A filehandler child of the root, when enabled, replaces the
 * one shared FileHandler on the com.zallador.natural logger. reload and closeFileHandler are
 * synchronized on the class and share the static fileHandler, and NatLogger.stopLoggerThread calls
 * closeFileHandler at shutdown.
 */
package com.zallador.natural.unicode.logging;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

/**
 * Applies /WEB-INF/natlogger.xml to the running application: the level of each named logger and
 * the file handler (enabled, pattern, limit, count, append, formatter).
 */
public class NWOLogger {

    private static final String CONFIG_FILE = "/WEB-INF/natlogger.xml";
    /** The file handler is attached here, the parent of all logger names of the file. */
    private static final String ROOT_NAME = "com.zallador.natural";
    private static final NatLogger LOGGER = NatLogger.getLogger(NWOLogger.class.getName());
    /** Keeps the configured parent loggers, which the LogManager only holds weakly. */
    private static final Map<String, Logger> CONFIGURED = new HashMap<String, Logger>();
    /**
     * The one handler opened by reload; null when file logging is disabled, closed or never
     * opened.
     */
    private static FileHandler fileHandler;

    public static synchronized void reload(ServletContext context) {
        try (InputStream in = context.getResourceAsStream(CONFIG_FILE)) {
            if (in == null) {
                LOGGER.warning(CONFIG_FILE + " not found");
                return;
            }
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(in);
            Iterator loggers = doc.getDescendants(new ElementFilter("logger"));
            while (loggers.hasNext()) {
                Element element = (Element) loggers.next();
                String name = element.getAttributeValue("name");
                Logger logger = Logger.getLogger(name);
                // Level.parse accepts names such as "FINE" or numbers; an unknown or missing level
                // throws, which ends the reload here with earlier loggers already changed and the
                // old file handler still open.
                logger.setLevel(Level.parse(element.getAttributeValue("level")));
                CONFIGURED.put(name, logger);
            }
            // The old handler is closed even when the new configuration disables file logging, so
            // a reload never leaves two handlers attached.
            closeFileHandler();
            Element handler = doc.getRootElement().getChild("filehandler");
            if (handler != null && Boolean.parseBoolean(handler.getAttributeValue("enabled"))) {
                fileHandler = new FileHandler(handler.getAttributeValue("pattern"),
                        Integer.parseInt(handler.getAttributeValue("limit")),
                        Integer.parseInt(handler.getAttributeValue("count")),
                        Boolean.parseBoolean(handler.getAttributeValue("append")));
                String formatter = handler.getAttributeValue("formatter");
                if (formatter != null && formatter.length() > 0) {
                    // The class must extend Formatter and have an accessible no-argument
                    // constructor, or the cast or construction throws and ends the reload.
                    fileHandler.setFormatter((Formatter) Class.forName(formatter).getDeclaredConstructor().newInstance());
                }
                // Handler level ALL leaves all filtering to the logger levels set above.
                fileHandler.setLevel(Level.ALL);
                Logger root = Logger.getLogger(ROOT_NAME);
                root.addHandler(fileHandler);
                CONFIGURED.put(ROOT_NAME, root);
            }
        } catch (Exception ex) {
            LOGGER.logWarnException(NWOLogger.class.getName(), "reload", ex);
        }
    }

    /**
     * A second call does nothing, because the field is null after the first.
     */
    static synchronized void closeFileHandler() {
        if (fileHandler != null) {
            Logger.getLogger(ROOT_NAME).removeHandler(fileHandler);
            fileHandler.close();
            fileHandler = null;
        }
    }
}
