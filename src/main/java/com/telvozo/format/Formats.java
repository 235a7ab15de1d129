/*
 * Gives three shared number formats, French currency, French integer and a one-to-two-decimal
 * pattern, behind formatValue, which turns null into an empty string.
 */
package com.telvozo.format;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats d'affichage des valeurs (monnaie, entier, decimal).
 */
public class Formats {

    public static final Formats CURRENCY = new Formats(NumberFormat.getCurrencyInstance(Locale.FRANCE));
    public static final Formats INT = new Formats(NumberFormat.getIntegerInstance(Locale.FRANCE));
    /**
     * #0.0# shows one or two decimals: 3 gives 3.0 and 2.456 gives 2.46, with the separator taken
     * from the JVM default locale.
     */
    public static final Formats DOUBLE = new Formats(new DecimalFormat("#0.0#"));

    private final NumberFormat m_format;

    private Formats(NumberFormat format) {
        m_format = format;
    }

    public String formatValue(Object value) {
        return value == null ? "" : m_format.format(value);
    }
}
