package ir.norsabex.lib.View.Persiandate;

import java.util.Calendar;

import ir.norsabex.lib.View.DatePicker.util.PersianCalendar;

/**
 * A moment read as a Persian (Solar Hijri) date and a time of day in the device's time zone.
 * Months are 1-based (1 = Farvardin).
 */
public class PersianDate {

    private final PersianCalendar calendar = new PersianCalendar();

    /** Now. */
    public PersianDate() {
    }

    /** The moment given in milliseconds since the epoch. */
    public PersianDate(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
    }

    /** Moves to the given Gregorian date (month 1-12); the time of day is kept. */
    public PersianDate initGrgDate(int year, int month, int day) {
        calendar.set(year, month - 1, day);
        return this;
    }

    public int getShYear() {
        return calendar.getPersianYear();
    }

    public int getShMonth() {
        return calendar.getPersianMonth();
    }

    public int getShDay() {
        return calendar.getPersianDay();
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }
}
