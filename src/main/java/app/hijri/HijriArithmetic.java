/*
 * Converts between Julian day numbers and arithmetic Hijri dates using a repeating 2820-year cycle
 * of 1029983 days. toHijri finds the year from the position in the cycle, then calls toJulianDay
 * twice to find the month and day, so both methods must use the same month layout.
 */
package app.hijri;

public class HijriArithmetic {
  private static long floorLong(double a) {
    return (long) Math.floor(a);
  }

  public static int[] toHijri(long jd) {
    // Java division and remainder truncate toward zero, so a jd below 2121446 gives a negative
    // cycle and a negative cday.
    long njd = (jd - 2121446);
    long cycle = njd / 1029983; // number of whole 2820-year cycles
    long cday = njd % 1029983; // day in cycle
    long cyear = 0;
    if (cday == 1029982) // last day in cycle is always in the 2820th year of the cycle
      cyear = 2820;
    else {
      long cycleTrunc = cday / 366;
      long rest = cday % 366;
      cyear = floorLong((2134 * cycleTrunc + rest * 2816 + 2815) / 1028522.0) + cycleTrunc + 1;
    }
    int year = (int) (cyear + cycle * 2820 + 474);
    // Year zero is skipped, so the year before 1 is -1.
    year = year > 0 ? year : year - 1;
    long currentStartOfYearJd = toJulianDay(year, 1, 1);
    int daysIntoYear = (int) (jd - currentStartOfYearJd + 1);
    int month;
    // Day 186 is the last day of the six 31-day months, so day 187 gives ceil(1/30) + 6 = month 7.
    if (daysIntoYear <= 6 * 31) {
      month = (int) Math.ceil(daysIntoYear / 31.0);
    } else {
      daysIntoYear -= 6 * 31;
      month = (int) Math.ceil(daysIntoYear / 30.0) + 6;
    }
    currentStartOfYearJd = toJulianDay(year, month, 1);
    int day = (int) (jd - currentStartOfYearJd) + 1;
    return new int[] { year, month, day };
  }

  public static long toJulianDay(int year, int month, int day) {
    long epochBase;
    if (year >= 0) {
      epochBase = year - 474;
    } else {
      epochBase = year - 473;
    }
    long cycleYear = epochBase % 2820 + 474;
    // Months 1 to 6 start at (month-1)*31 and later months at (month-1)*30+6, so month 7 starts at
    // offset 186 under either rule.
    long days = (long) day + (long) (month <= 6 ? (month - 1) * 31 : (month - 1) * 30 + 6);
    days += (682 * cycleYear - 110) / 2816;
    days += (cycleYear - 1) * 365;
    days += epochBase / 2820 * 1029983 + 1948320;
    return days;
  }
}
