package com.lanmerix.cine.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parsing and formatting of the dates the server sends and the app shows. Parsers return null for
 * text they cannot read.
 */
public class DateUtils {

    /**
     * Show dates (Funcion), coupon and promotion dates and the DAO queries: "2017-01-25".
     */
    public static final String FORMATO_API_SHORT = "yyyy-MM-dd";
    /**
     * Show date and time of a purchase (Venta.fechaFuncion), also a notification's: "25/01/2017 20:30".
     */
    public static final String FORMATO_FUNCION_COMPRA = "dd/MM/yyyy HH:mm";
    public static final String FORMATO_CORTO = "dd/MM/yyyy";
    /**
     * The long and tab formats have no year; only day and month are shown.
     */
    public static final String FORMATO_LARGO = "EEEE d 'de' MMMM";
    public static final String FORMATO_FUNCION = "EEE dd/MM";

    /**
     * Day and month names in EEEE, EEE and MMMM come out in Spanish because of this locale.
     */
    private static final Locale LOCALE = new Locale("es");

    private static Calendar parse(String fecha, String formato) {
        if (fecha == null) {
            return null;
        }
        try {
            // A new formatter on each call, because SimpleDateFormat is not thread-safe. Parsing
            // is lenient: month 13 rolls into the next year instead of failing. Text after a
            // readable prefix is ignored.
            Date date = new SimpleDateFormat(formato, LOCALE).parse(fecha);
            // The calendar uses the device's default time zone, the same zone the formatter parsed
            // in.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Calendar calendar, String formato) {
        if (calendar == null) {
            return null;
        }
        return new SimpleDateFormat(formato, LOCALE).format(calendar.getTime());
    }

    public static Calendar stringApiShortToCalendar(String fecha) {
        return parse(fecha, FORMATO_API_SHORT);
    }

    public static Calendar stringFuncionCompraToCalendar(String fecha) {
        return parse(fecha, FORMATO_FUNCION_COMPRA);
    }

    public static String calendarToStringApiShort(Calendar calendar) {
        return format(calendar, FORMATO_API_SHORT);
    }

    public static String calendarToString(Calendar calendar) {
        return format(calendar, FORMATO_CORTO);
    }

    public static String calendarToStringLargo(Calendar calendar) {
        return format(calendar, FORMATO_LARGO);
    }

    public static String calendarToStringNotificacion(Calendar calendar) {
        return format(calendar, FORMATO_FUNCION_COMPRA);
    }

    /**
     * Unlike the other methods, this one does not accept a null calendar.
     */
    public static Date calendarToDate(Calendar calendar) {
        return calendar.getTime();
    }

    /**
     * Same instant's day at 00:00:00.000; null stays null.
     */
    public static Calendar calendarToZeroTime(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        // The caller's calendar is cloned first, so it is never changed.
        Calendar zero = (Calendar) calendar.clone();
        zero.set(Calendar.HOUR_OF_DAY, 0);
        zero.set(Calendar.MINUTE, 0);
        zero.set(Calendar.SECOND, 0);
        zero.set(Calendar.MILLISECOND, 0);
        return zero;
    }

    /**
     * Tab label of a show date, e.g. "2017-01-25" gives "mié. 25/01"; null if unreadable.
     */
    public static String formatoApiShortToFormatoFuncion(String fecha) {
        // Unreadable or null text gives null, because format passes null through.
        return format(stringApiShortToCalendar(fecha), FORMATO_FUNCION);
    }

    /**
     * Long date of a show, e.g. "miércoles 25 de enero"; the text as given if unreadable.
     */
    public static String stringDefaultToFormatoFechaFuncion(String fecha) {
        Calendar calendar = stringApiShortToCalendar(fecha);
        return calendar != null ? format(calendar, FORMATO_LARGO) : fecha;
    }

    /**
     * Short date of a show, e.g. "mié. 25/01"; the text as given if unreadable.
     */
    public static String stringDefaultToFormatoFechaCortaFuncion(String fecha) {
        Calendar calendar = stringApiShortToCalendar(fecha);
        return calendar != null ? format(calendar, FORMATO_FUNCION) : fecha;
    }
}
