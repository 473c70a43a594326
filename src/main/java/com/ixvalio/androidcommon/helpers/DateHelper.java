/*
 * Converts between Date and text in Brazilian formats, by default "dd/MM/yyyy" and "dd/MM/yyyy
 * HH:mm". Every parse and format call builds its formatter through getDateFormat. All text is
 * therefore read and written in the pt-BR locale and the America/Sao_Paulo time zone, whatever the
 * device settings. Overloads without a pattern delegate to the overload that takes one.
 */
package com.ixvalio.androidcommon.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    private static final String DateTimePatternDefault = "dd/MM/yyyy HH:mm";
    private static final String DatePatternDefault = "dd/MM/yyyy";

    public static DateFormat getDateFormat(String pattern) {
        // Each call gets a new formatter, so SimpleDateFormat's mutable state is never shared
        // between threads.
        DateFormat dateFormat = new SimpleDateFormat(pattern, new Locale("pt", "BR"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return dateFormat;
    }

    public static boolean isFutureDate(Date dateToTest) {
        // The comparison is strict: a date equal to the current instant is not a future date.
        return dateToTest.compareTo(Calendar.getInstance().getTime()) > 0;
    }

    public static Date convertDateFromString(String dateToConvert) throws ParseException {
        return convertDateFromString(dateToConvert, DatePatternDefault);
    }

    public static Date convertDateFromString(String dateToConvert, String pattern) throws ParseException {
        DateFormat dateFormat = getDateFormat(pattern);
        // The formatter is lenient by default, so "32/01/2020" parses as 01/02/2020. Text that
        // cannot be parsed from its start throws ParseException.
        return dateFormat.parse(dateToConvert);
    }

    public static Date convertDateTimeFromString(String dateToConvert) throws ParseException {
        return convertDateTimeFromString(dateToConvert, DateTimePatternDefault);
    }

    public static Date convertDateTimeFromString(String dateToConvert, String pattern) throws ParseException {
        DateFormat dateFormat = getDateFormat(pattern);
        return dateFormat.parse(dateToConvert);
    }

    public static String convertStringFromDate(int year, int month, int day) throws ParseException {
        return convertStringFromDate(year, month, day, DatePatternDefault);
    }

    public static String convertStringFromDate(int year, int month, int day, String pattern) throws ParseException {
        // Month is zero-based, as in Calendar, so (2020, 0, 5) formats as "05/01/2020". Hour and
        // minutes keep the current time, which shows only when the pattern includes them.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return convertStringFromDate(calendar.getTime(), pattern);
    }

    public static String convertStringFromDate(Date dateToFormat) throws ParseException {
        return convertStringFromDate(dateToFormat, DatePatternDefault);
    }

    public static String convertStringFromDate(Date dateToFormat, String pattern) throws ParseException {
        DateFormat dateFormat = getDateFormat(pattern);
        return dateFormat.format(dateToFormat);
    }

    public static String convertStringFromDateTime(Date dateToFormat) throws ParseException {
        return convertStringFromDateTime(dateToFormat, DateTimePatternDefault);
    }

    public static String convertStringFromDateTime(Date dateToFormat, String pattern) throws ParseException {
        DateFormat dateFormat = getDateFormat(pattern);
        return dateFormat.format(dateToFormat);
    }
}
