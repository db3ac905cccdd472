package com.sylelio.es2installer.dates;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String isoFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'"; // ISO 8601

    /**
     * @param jsonDate    the json date
     * @param applyOffset true if we'd like to apply the UTC timezone from the json date
     * @return the parsed date, or null if it can't be parsed
     */
    public static Date parseDate(String jsonDate, Boolean applyOffset) {
        // Null, empty and the text "null" all yield null.
        if (jsonDate != null && !jsonDate.isEmpty() && !jsonDate.equals("null")) {
            if (jsonDate.contains("Date")) {
                // Keeps the text between the leading non-digits and ")", so
                // "/Date(1234567890000-0500)/" gives "1234567890000-0500".
                String json = jsonDate.replaceFirst("\\D+([^\\)]+).+", "$1");

                String[] t = json.split("[\\-\\+]");
                long longDate = Long.parseLong(t[0]);

                if (applyOffset && t.length > 1) {
                    // Example: "-0500" gives 500 * 36000 = 18,000,000 ms, subtracted because the
                    // sign is "-". A null applyOffset throws on unboxing.
                    int offset = Integer.valueOf(t[1]) * 36000;
                    longDate += (json.indexOf("-") > 0 ? offset * -1 : offset);
                }

                return new Date(longDate);
            } else {
                // 'Z' is a quoted literal, so the text is read in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat(isoFormat);
                try {
                    return sdf.parse(jsonDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Parses the date with the given pattern, shifts it by offset seconds and formats it back.
     * Returns the input unchanged if it can't be parsed.
     */
    public static String formatDateWithOffset(String jsonDate, String pattern, int offset) {
        if (TextUtils.isEmpty(jsonDate) || TextUtils.isEmpty(pattern)) {
            return "";
        }

        Date date;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            date = sdf.parse(jsonDate);
            // offset * 1000 is int arithmetic. 3600 gives 3,600,000 ms, but beyond about
            // ±2,147,483 seconds the product wraps.
            long serverTimestamp = date.getTime() + offset * 1000;
            date = new Date(serverTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
            return jsonDate;
        }

        return sdf.format(date);
    }

}
