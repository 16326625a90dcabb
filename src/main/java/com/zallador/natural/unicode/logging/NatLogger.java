package com.zallador.natural.unicode.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * The logger of the classes of this application. It is registered with the LogManager, so a level
 * set on a parent name (e.g. com.zallador.natural.unicode.web) reaches the loggers under it.
 */
public class NatLogger extends Logger {

    protected NatLogger(String name) {
        super(name, null);
    }

    /**
     * @return the logger of this name, created and registered on first use
     */
    public static synchronized NatLogger getLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        Logger logger = manager.getLogger(name);
        if (logger instanceof NatLogger) {
            return (NatLogger) logger;
        }
        NatLogger natLogger = new NatLogger(name);
        if (logger != null) {
            // a plain logger holds the name: log under it, with its level
            natLogger.setParent(logger);
        } else {
            manager.addLogger(natLogger);
        }
        return natLogger;
    }

    public void logWarnException(String className, String methodName, Throwable ex) {
        logp(Level.WARNING, className, methodName, ex.toString(), ex);
    }

    public void logSevereException(String className, String methodName, Throwable ex) {
        logp(Level.SEVERE, className, methodName, ex.toString(), ex);
    }

    /**
     * Ends logging at shutdown: the log file that NWOLogger opened is flushed and closed.
     */
    public static void stopLoggerThread() {
        NWOLogger.closeFileHandler();
    }
}
