package ir.norsabex.lib.View.DatePicker.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.hijri.HijriArithmetic;
import app.hijri.UmmAlQuraCalendar;

/**
 * A Gregorian calendar that also reads and sets its date in the Persian (Solar Hijri) calendar.
 * Months are 1-based (1 = Farvardin). The conversion uses the app's leap-year table
 * (UmmAlQuraCalendar, Persian years 1206-1497) and the 2820-year arithmetic outside it.
 * A new instance holds the current time.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Julian day number of 1970-01-01. */
    private static final long EPOCH_JULIAN_DAY = 2440588L;

    public int getPersianYear() {
        return persianDate()[0];
    }

    public int getPersianMonth() {
        return persianDate()[1];
    }

    public int getPersianDay() {
        return persianDate()[2];
    }

    /** Moves to the given Persian date; the time of day is kept. */
    public void setPersianDate(int year, int month, int day) {
        long julianDay = UmmAlQuraCalendar.toJulianDay(year, month, day);
        if (julianDay < 0) {
            julianDay = HijriArithmetic.toJulianDay(year, month, day);
        }
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis((julianDay - EPOCH_JULIAN_DAY) * DAY_MS);
        set(utc.get(YEAR), utc.get(MONTH), utc.get(DAY_OF_MONTH));
    }

    private int[] persianDate() {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(get(YEAR), get(MONTH), get(DAY_OF_MONTH));
        // midnight UTC is a whole number of days from the epoch
        long julianDay = utc.getTimeInMillis() / DAY_MS + EPOCH_JULIAN_DAY;
        int[] date = UmmAlQuraCalendar.toHijri(julianDay);
        return date != null ? date : HijriArithmetic.toHijri(julianDay);
    }
}
