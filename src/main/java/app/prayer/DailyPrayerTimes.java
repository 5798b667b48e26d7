/*
 * Immutable holder for one day's times, stored as fractional hours of the local clock. Each getter
 * turns its value into a rounded hour and minute through Time.fromHours. That conversion also
 * wraps values outside 0 to 24, such as a midnight past 24.
 */
package app.prayer;

public class DailyPrayerTimes {
  private final double imsak;
  private final double fajr;
  private final double sunrise;
  private final double dhuhr;
  private final double asr;
  /**
   * Holds dhuhr before the dhuhr minute offset is added.
   */
  private final double noon;
  private final double maghrib;
  private final double isha;
  private final double midnight;

  public DailyPrayerTimes(double imsak, double fajr, double sunrise, double dhuhr,
      double asr, double noon,
      double maghrib, double isha, double midnight) {
    this.imsak = imsak;
    this.fajr = fajr;
    this.sunrise = sunrise;
    this.dhuhr = dhuhr;
    this.asr = asr;
    this.noon = noon;
    this.maghrib = maghrib;
    this.isha = isha;
    this.midnight = midnight;
  }

  public Time getAsr() {
    // In Java, (int) of NaN is 0, so a NaN time reads as 0:00.
    return Time.fromHours(asr);
  }

  public Time getDhuhr() {
    return Time.fromHours(dhuhr);
  }

  public Time getFajr() {
    return Time.fromHours(fajr);
  }

  public Time getImsak() {
    return Time.fromHours(imsak);
  }

  public Time getIsha() {
    return Time.fromHours(isha);
  }

  public Time getMaghrib() {
    return Time.fromHours(maghrib);
  }

  public Time getMidnight() {
    return Time.fromHours(midnight);
  }

  public Time getSunrise() {
    return Time.fromHours(sunrise);
  }

  public Time getNoon() {
    return Time.fromHours(noon);
  }
}
