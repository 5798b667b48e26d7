/*
 * Checks the Persian calendar classes against Gregorian dates from java.time. PersianCalendar is
 * tested both ways on a table of known dates, and also over a day-by-day walk of forty Gregorian
 * years. PersianDate is tested from an epoch instant and from a Gregorian date. The table holds
 * 1403/12/30, the 30th day of month 12, which exists only in a leap year.
 */
package ir.norsabex.lib.View;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import org.junit.Test;

import ir.norsabex.lib.View.DatePicker.util.PersianCalendar;
import ir.norsabex.lib.View.Persiandate.PersianDate;

/** Persian (Solar Hijri) dates against Gregorian dates from java.time, both ways. */
public class PersianConversionTest {

    // Persian year, month, day = Gregorian date
    private static final Object[][] KNOWN = {
            {1354, 1, 1, LocalDate.of(1975, 3, 21)},
            {1400, 1, 1, LocalDate.of(2021, 3, 21)},
            {1403, 1, 1, LocalDate.of(2024, 3, 20)},
            {1403, 7, 1, LocalDate.of(2024, 9, 22)},
            {1403, 12, 30, LocalDate.of(2025, 3, 20)},
            {1404, 1, 1, LocalDate.of(2025, 3, 21)},
    };

    /**
     * Calendar.MONTH counts from 0, so adding 1 gives LocalDate's 1..12.
     */
    private static LocalDate gregorianOf(Calendar c) {
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static PersianCalendar atGregorian(LocalDate date) {
        PersianCalendar c = new PersianCalendar();
        // The month is lowered by 1 for Calendar's zero-based MONTH; the Persian getters then read
        // the same moment.
        c.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        return c;
    }

    @Test
    public void persianToGregorian() {
        for (Object[] k : KNOWN) {
            PersianCalendar c = new PersianCalendar();
            // setPersianDate takes the month as 1..12, as the table rows give it.
            c.setPersianDate((int) k[0], (int) k[1], (int) k[2]);
            assertEquals(k[0] + "/" + k[1] + "/" + k[2], k[3], gregorianOf(c));
        }
    }

    @Test
    public void gregorianToPersian() {
        for (Object[] k : KNOWN) {
            PersianCalendar c = atGregorian((LocalDate) k[3]);
            assertEquals(k[3].toString(), k[0] + "/" + k[1] + "/" + k[2],
                    c.getPersianYear() + "/" + c.getPersianMonth() + "/" + c.getPersianDay());
        }
    }

    @Test
    public void everyDayFollowsTheDayBeforeAndConvertsBack() {
        PersianCalendar previous = atGregorian(LocalDate.of(1999, 12, 31));
        int[] last = {previous.getPersianYear(), previous.getPersianMonth(), previous.getPersianDay()};
        // The walk runs from 2000-01-01 through 2039-12-31, comparing each day's Persian date with
        // the day before.
        for (LocalDate d = LocalDate.of(2000, 1, 1); d.isBefore(LocalDate.of(2040, 1, 1)); d = d.plusDays(1)) {
            PersianCalendar c = atGregorian(d);
            int[] now = {c.getPersianYear(), c.getPersianMonth(), c.getPersianDay()};
            if (now[2] == 1) {
                // a new month starts after the last day of a 31-, 30- or 29/30-day month
                int length = last[1] <= 6 ? 31 : last[1] <= 11 ? 30 : last[2];
                // Months 1 to 6 must end on 31 and months 7 to 11 on 30. For month 12 the expected
                // length is the last day itself, so both 29 and 30 pass; for example, 1403/12/30
                // gives 30.
                assertEquals(d.toString(), length, last[2]);
                // After month 12 the month wraps to 1 and the year goes up by one.
                assertEquals(d.toString(), last[1] == 12 ? 1 : last[1] + 1, now[1]);
                assertEquals(d.toString(), last[1] == 12 ? last[0] + 1 : last[0], now[0]);
            } else {
                assertEquals(d.toString(), last[2] + 1, now[2]);
                assertEquals(d.toString(), last[1], now[1]);
            }
            if (now[1] == 12 && now[2] == 30) {
                // Across this range the test requires that any 30th day of month 12 falls on March
                // 20, as 1403/12/30 = 2025-03-20 does in the table.
                assertEquals(d.toString(), 20, d.getDayOfMonth());
            }
            PersianCalendar back = new PersianCalendar();
            back.setPersianDate(now[0], now[1], now[2]);
            // Each Persian date must also convert back to the same Gregorian day.
            assertEquals(d, gregorianOf(back));
            last = now;
        }
    }

    @Test
    public void persianDateReadsMomentsAndGregorianDates() {
        // The instant is built in the system default zone, so hour 12, minute 34 and second 56
        // read back only if PersianDate uses that zone as well.
        long noon = LocalDate.of(2024, 3, 20).atTime(12, 34, 56).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        PersianDate date = new PersianDate(noon);
        assertEquals(1403, date.getShYear());
        assertEquals(1, date.getShMonth());
        assertEquals(1, date.getShDay());
        assertEquals(12, date.getHour());
        assertEquals(34, date.getMinute());
        assertEquals(56, date.getSecond());

        // initGrgDate takes the month as 1..12 (9 is September) and returns a PersianDate that
        // holds the converted date.
        PersianDate mehr = new PersianDate().initGrgDate(2024, 9, 22);
        assertEquals(1403, mehr.getShYear());
        assertEquals(7, mehr.getShMonth());
        assertEquals(1, mehr.getShDay());
    }
}
