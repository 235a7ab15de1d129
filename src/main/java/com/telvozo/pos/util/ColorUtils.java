package com.telvozo.pos.util;

public class ColorUtils {

    /**
     * Couleur CSS d'un parametre : "r,g,b" ou une couleur CSS ; noir par defaut.
     */
    public static String getColor(String color) {
        // null, empty and blank input all give black.
        if (color == null || color.trim().isEmpty()) {
            return "#000000";
        }
        String[] rgb = color.split(",");
        if (rgb.length == 3 && !color.contains("(")) { // "rgb(r,g,b)" est deja une couleur CSS
            // For example, "255, 128, 0" gives "#ff8000". A non-numeric part throws
            // NumberFormatException.
            return String.format("#%02x%02x%02x", Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
        }
        // "rgb(r,g,b)", named colors and hex strings are returned trimmed, with no other change.
        return color.trim();
    }
}
