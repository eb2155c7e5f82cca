/*
 * Converts a calendar moment to a Julian Day number with a fractional day, using a Gregorian
 * formula.
 */
package com.telmero.moon;

import java.util.Calendar;

public class JulianDate {

    public static Double makeJulianDateUsingMyModified(Calendar cal) {

        Calendar calendar = BaseUtils.getSafeLocalCopy(cal.getTimeInMillis());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        double day = calendar.get(Calendar.DAY_OF_MONTH);
        // Hour, minute and second become fractions of a day, so 18:00 adds 0.75.
        double hour = calendar.get(Calendar.HOUR_OF_DAY) / 24.0;
        double minute = calendar.get(Calendar.MINUTE) / 24.0 / 60.0;
        double second = calendar.get(Calendar.SECOND) / 24.0 / 60.0 / 60.0;

        // January and February count as months 13 and 14 of the previous year; 1 January 2000 at
        // 00:00 gives 1720996.5 + 730134 - 19 + 4 + 428 + 1 = 2451544.5.
        if (month <= 2) {
            year--;
            month = month + 12;
        }


        // Gregorian leap years: every fourth year, less the centuries not divisible by 400.
        return 1720996.5 + Math.floor(365.25 * year) - Math.floor(year / 100) + Math.floor(year / 400) + Math.floor(30.6 * (month + 1)) + day + hour + minute + second;

    }

}
