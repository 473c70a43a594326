/*
 * Parses "dd/MM/yyyy" strings with one shared strict formatter and accepts birthdays whose year is
 * from 1900 up to the year before the current one.
 */
package com.ixvalio.antecipadosdk.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomDateHelper {
    public static final SimpleDateFormat BIRTHDAY_FORMAT_PARSER = new SimpleDateFormat("dd/MM/yyyy");

    public static Calendar parseDateString(String dateString){
        Calendar calendar = Calendar.getInstance();
        // Strict parsing rejects dates such as 31/02/2000 instead of rolling them over.
        BIRTHDAY_FORMAT_PARSER.setLenient(false);
        try {
            // On a parse error the calendar keeps the current time, so isValidBirthday sees the
            // current year and returns false.
            calendar.setTime(BIRTHDAY_FORMAT_PARSER.parse(dateString));
        } catch (ParseException e) {
            //ignore
        }
        return calendar;
    }


    public static boolean isValidBirthday(String dateString){
        int year = CustomDateHelper.parseDateString(dateString).get(Calendar.YEAR);
        int allowed = Calendar.getInstance().get(Calendar.YEAR);

        return year >= 1900 && year < allowed;
    }
}
