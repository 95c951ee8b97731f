/*
 * Formats the current time with a caller-supplied SimpleDateFormat pattern in the default locale.
 */
package com.ixrotix.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatCurrentTime(String formatStr) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        String retStr = null;
        try {
            retStr = new SimpleDateFormat(formatStr, Locale.getDefault()).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retStr;
    }

}
