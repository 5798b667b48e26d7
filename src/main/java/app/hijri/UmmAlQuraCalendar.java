/*
 * Converts between Julian day numbers and Umm al-Qura Hijri dates for years 1206 to 1497. The
 * static block builds a table of year start days once, from a sorted list of 366-day years.
 * toHijri searches that table and splits the day of the year using the same month offsets as
 * toJulianDay. Input outside the table gives null or -1.
 */
package app.hijri;

import java.util.Arrays;

public class UmmAlQuraCalendar {

  // Julian day of the first day of each year, starting with hjStartYear
  private static long monthStarts[] = new long[292];

  private static final int hjYearOffset = 1206;
  private static final int hjStartYear = 1206;

  static {
    int[] leapYears = new int[] { 1210, 1214, 1218,
        1222, 1226, 1230, 1234, 1238, 1243, 1247, 1251,
        1255, 1259, 1263, 1267, 1271, 1276, 1280, 1284, 1288, 1292, 1296,
        1300, 1304, 1309, 1313, 1317, 1321, 1325, 1329, 1333, 1337, 1342,
        1346, 1350, 1354, 1358, 1362, 1366, 1370, 1375, 1379, 1383, 1387,
        1391, 1395, 1399, 1403, 1408, 1412, 1416, 1420, 1424, 1428, 1432,
        1436, 1441, 1445, 1449, 1453, 1457, 1461, 1465, 1469, 1474, 1478,
        1482, 1486, 1490, 1494, 1498};
    monthStarts[0] = 2388438L;
    // Each entry adds 366 days if the year at index i is in leapYears and 365 otherwise.
    // binarySearch only works while that list stays in ascending order.
    for (int i = 0; i < monthStarts.length - 1; i++) {
      int yearIndex = i + hjStartYear;
      monthStarts[i + 1] = monthStarts[i]
          + (Arrays.binarySearch(leapYears, yearIndex) < 0 ? 365 : 366);
    }
  }

  public static int[] toHijri(long jd) {
    if (jd < monthStarts[0] || jd > monthStarts[monthStarts.length - 1])
      return null;
    // The cast applies to the difference before the division. No year is longer than 366 days, so
    // this guess never overshoots, and the loop then steps forward to the right year.
    int year = (int) (jd - monthStarts[0]) / 366;
    while (year < monthStarts.length - 1 && jd >= monthStarts[year + 1]) {
      year++;
    }
    long currentStartOfYearJd = monthStarts[year];
    year += hjYearOffset;
    int daysIntoYear = (int) (jd - currentStartOfYearJd + 1);
    int month;
    if (daysIntoYear <= 6 * 31) {
      month = (int) Math.ceil(daysIntoYear / 31.0);
    } else {
      // Months after day 186 have 30 days and start 6 days late. For example, day 217 gives
      // ceil(211/30) = month 8, and its day is 217 - 216 = 1.
      month = (int) Math.ceil((daysIntoYear - 6) / 30.0);
    }
    daysIntoYear = daysIntoYear - (int) (month <= 6 ? (month - 1) * 31 : (month - 1) * 30 + 6);
    return new int[] { year, month, daysIntoYear };
  }

  public static long toJulianDay(int year, int month, int day) {
    if (year < hjStartYear || year > hjStartYear + monthStarts.length - 1)
      return -1;
    int cycle = year - hjStartYear;
    long days = monthStarts[cycle];
    days += (long) (month <= 6 ? (month - 1) * 31 : (month - 1) * 30 + 6);
    days = days + day - 1;
    return days;
  }
}
