/*
 * Converts a LocalDate to a Date at the start of that day in the JVM default time zone, so the
 * resulting instant depends on the machine's zone.
 */
package com.telvozo.pos.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    public static Date asDate(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
