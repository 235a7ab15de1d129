/*
 * Sets up a logger for the application on the first call and attaches a handler that appends to
 * telvozo-pos.log in the user's home folder. Each call then logs its message and throwable at one
 * of two levels.
 */
package com.telvozo.pos.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Journal de l'application, dans ~/telvozo-pos.log.
 */
public class LogToFile {

    private static Logger logger;

    public static synchronized void log(String level, String msg, Throwable ex) {
        // The method is synchronized, so concurrent first calls still create and attach only one
        // file handler.
        if (logger == null) {
            logger = Logger.getLogger("com.telvozo.pos");
            try {
                // The second argument, true, appends to an existing log file instead of truncating
                // it at each start.
                FileHandler handler = new FileHandler(new File(System.getProperty("user.home"), "telvozo-pos.log").getPath(), true);
                handler.setFormatter(new SimpleFormatter());
                logger.addHandler(handler);
            } catch (IOException e) {
                // If the file can't be opened, the logger stays set, so later calls never try to
                // open the file again.
                logger.log(Level.WARNING, "journal indisponible", e);
            }
        }
        // Only the exact string "sever" selects SEVERE; any other level, null included, logs at
        // INFO.
        logger.log("sever".equals(level) ? Level.SEVERE : Level.INFO, msg, ex);
    }
}
