/*
 * Immutable hour and minute pair, built from a Calendar, from a total number of minutes, or from
 * fractional hours.
 */
package app.prayer;

import java.util.Calendar;

public class Time {
  private final int hours;
  private final int minutes;

  public Time(int hours, int minutes) {
    this.hours = hours;
    this.minutes = minutes;
  }

  public Time(Calendar cal) {
    this(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
  }

  static Time fromHours(double hours) {
    // Adding half a minute makes the truncation round to the nearest minute, so 5.9999 becomes
    // 6:00. The result is also wrapped into 0 to 24.
    double v = AstroMath.normalizeHours(hours + 1.0 / 120.0);
    int h = (int) v;
    return new Time(h, (int) ((v - h) * 60.0));
  }

  public static Time fromMinutes(int minutes) {
    // For example, 90 minutes gives 1:30.
    return new Time(minutes / 60, minutes % 60);
  }

  public int getHours() {
    return hours;
  }

  public int getMinutes() {
    return minutes;
  }

  public int toMinutes() {
    return hours * 60 + minutes;
  }

}
