/*
 * Gives today's date as a java.util.Date by delegating to the util conversion.
 */
package com.telvozo.beans;

import java.time.LocalDate;

public class DateUtils {

    /**
     * @return aujourd'hui a minuit
     */
    public static java.util.Date getToday() {
        return com.telvozo.pos.util.DateUtils.asDate(LocalDate.now());
    }
}
