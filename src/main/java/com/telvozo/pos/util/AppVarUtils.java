/*
 * Process-wide static helpers: a public map of queued online orders shared by every caller, and a
 * lookup of the screen size from the default AWT toolkit.
 */
package com.telvozo.pos.util;

import com.telvozo.beans.OrderOnLine;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.HashMap;

public class AppVarUtils {

    // commandes en ligne non synchronisees, par id
    public static HashMap<Integer, OrderOnLine> QUEUED_ONLINE_ORDERS = new HashMap<>();

    public static Dimension getScreenDimension() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }
}
