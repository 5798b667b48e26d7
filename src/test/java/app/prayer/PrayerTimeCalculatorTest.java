package app.prayer;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

/**
 * Tehran (35.6892 N, 51.3890 E, zone +3:30) with the Tehran method's angles. The expected times
 * were computed apart from the app with NOAA's solar equations (Meeus), iterated at each
 * event's own time; the app's low-precision sun model may differ by a minute or two.
 */
public class PrayerTimeCalculatorTest {
  private static final Coordinates TEHRAN = new Coordinates(35.6892, 51.3890, 0);

  private static DailyPrayerTimes tehran(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month - 1, day, 12, 0);
    Date date = c.getTime();
    return PrayerTimeCalculator.computePrayerTimes(CalculationMethod.TEHRAN, date, TEHRAN, 3.5, false);
  }

  private static void assertNear(String name, String expected, Time actual) {
    String[] hm = expected.split(":");
    int minutes = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    assertEquals(name + " " + actual.getHours() + ":" + actual.getMinutes(), minutes, actual.toMinutes(), 2);
  }

  @Test
  public void summerSolsticeInTehran() {
    DailyPrayerTimes t = tehran(2024, 6, 21);
    assertNear("fajr", "03:02", t.getFajr());
    assertNear("sunrise", "04:49", t.getSunrise());
    assertNear("dhuhr", "12:06", t.getDhuhr());
    assertNear("noon", "12:06", t.getNoon());
    assertNear("asr", "15:56", t.getAsr());
    assertNear("maghrib", "19:45", t.getMaghrib());
    assertNear("isha", "20:44", t.getIsha());
    // imsak is fixed at ten minutes before fajr
    assertEquals(t.getFajr().toMinutes() - 10, t.getImsak().toMinutes());
  }

  @Test
  public void winterSolsticeInTehran() {
    DailyPrayerTimes t = tehran(2024, 12, 21);
    assertNear("fajr", "05:40", t.getFajr());
    assertNear("sunrise", "07:10", t.getSunrise());
    assertNear("dhuhr", "12:03", t.getDhuhr());
    assertNear("asr", "14:37", t.getAsr());
    assertNear("maghrib", "17:15", t.getMaghrib());
    assertNear("isha", "18:06", t.getIsha());
    // Jafari midnight: halfway from sunset (16:55) to fajr
    assertNear("midnight", "23:17", t.getMidnight());
  }
}
