package app.hijri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import org.junit.Test;

/**
 * Both classes count the solar year from Nowruz (six 31-day months, then 30-day months). The
 * expected dates are the published first days of Farvardin; the Julian day numbers come from
 * java.time, apart from the code under test.
 */
public class CalendarConversionTest {
  private static long jdn(int year, int month, int day) {
    return LocalDate.of(year, month, day).toEpochDay() + 2440588;
  }

  // year, Gregorian date of 1 Farvardin
  private static final int[][] NOWRUZ = {
      {1354, 1975, 3, 21}, {1375, 1996, 3, 20}, {1399, 2020, 3, 20}, {1400, 2021, 3, 21}, {1403, 2024, 3, 20}};

  @Test
  public void arithmeticConvertsBothWays() {
    for (int[] n : NOWRUZ) {
      long jd = jdn(n[1], n[2], n[3]);
      assertEquals("year " + n[0], jd, HijriArithmetic.toJulianDay(n[0], 1, 1));
      assertArrayEquals(new int[] {n[0], 1, 1}, HijriArithmetic.toHijri(jd));
    }
    // 1 Mehr 1403: the first 30-day month
    assertArrayEquals(new int[] {1403, 7, 1}, HijriArithmetic.toHijri(jdn(2024, 9, 22)));
    assertEquals(jdn(2024, 9, 22), HijriArithmetic.toJulianDay(1403, 7, 1));
    for (long jd = jdn(1990, 1, 1); jd < jdn(2030, 1, 1); jd += 17) {
      int[] d = HijriArithmetic.toHijri(jd);
      assertEquals(jd, HijriArithmetic.toJulianDay(d[0], d[1], d[2]));
    }
  }

  @Test
  public void tableConvertsBothWays() {
    for (int[] n : NOWRUZ) {
      long jd = jdn(n[1], n[2], n[3]);
      assertEquals("year " + n[0], jd, UmmAlQuraCalendar.toJulianDay(n[0], 1, 1));
      assertArrayEquals(new int[] {n[0], 1, 1}, UmmAlQuraCalendar.toHijri(jd));
    }
    // 1403 is a leap year of the table: 30 Esfand 1403 is 20 March 2025, Nowruz 1404 the next day
    assertArrayEquals(new int[] {1403, 12, 30}, UmmAlQuraCalendar.toHijri(jdn(2025, 3, 20)));
    assertArrayEquals(new int[] {1404, 1, 1}, UmmAlQuraCalendar.toHijri(jdn(2025, 3, 21)));
    assertArrayEquals(new int[] {1403, 7, 1}, UmmAlQuraCalendar.toHijri(jdn(2024, 9, 22)));
    for (long jd = jdn(1900, 1, 1); jd < jdn(2050, 1, 1); jd += 23) {
      int[] d = UmmAlQuraCalendar.toHijri(jd);
      assertEquals(jd, UmmAlQuraCalendar.toJulianDay(d[0], d[1], d[2]));
    }
    // outside the table
    assertEquals(-1, UmmAlQuraCalendar.toJulianDay(1100, 1, 1));
    assertEquals(null, UmmAlQuraCalendar.toHijri(jdn(1800, 1, 1)));
  }
}
