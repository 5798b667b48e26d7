/*
 * Computes one day's prayer times for a position from a simple solar model. computePrayerTimes
 * turns the date into a Julian day shifted by longitude. It then finds solar noon and the hour
 * angles at which the sun reaches each required altitude, and moves the results onto the zone
 * clock. Finally it clamps night-bound times for high latitudes and applies offsets given in
 * minutes. The imsak offset, madhab and high-latitude rule are fixed here; fajr, maghrib, isha and
 * the midnight rule come from the method.
 */
package app.prayer;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PrayerTimeCalculator {
    private static final Angle imsakOffset = AstroMath.ofMinutes(10);
    private static final Angle dhuhrOffset = AstroMath.ofMinutes(0);
    private static final CalculationMethod.Madhab madhab = CalculationMethod.Madhab.Standard;
    private static final CalculationMethod.HighLatitudeRule highLatitudeRule = CalculationMethod.HighLatitudeRule.NightMiddle;

    private static double adjust(double time, double base, double angle, double night) {
        return adjustTime(time, base, angle, night, false);
    }

    /**
     * Limits a time to portion hours from base: before base when ccw is set, after it otherwise. A
     * NaN time also takes the limit. For example, with sunrise at 6.0 and a portion of 5, a fajr
     * at 0.5 becomes 1.0.
     */
    private static double adjustTime(double time, double base, double angle, double night, boolean ccw) {
        double portion = computeMaxDeviation(angle, night);
        double timeDiff = ccw ? diffHours(time, base) : diffHours(base, time);
        if (Double.isNaN(time) || timeDiff > portion) {
            time = base + (ccw ? -portion : portion);
        }
        return time;
    }

    private static SunPosition computeSunPosition(double julianDate) {
        double D = julianDate - 2451545.0;
        double g = 357.529 + 0.98560028 * D;
        g = g % 360.0;
        double q = 280.459 + 0.98564736 * D;
        q = q % 360.0;
        double L = q + 1.915 * Math.sin(AstroMath.toRadians(g)) + 0.020 * Math.sin(AstroMath.toRadians(2 * g));
        L = L % 360.0;
        double e = 23.439 - 0.00000036 * D;
        double rightAscension = AstroMath.toDegrees(Math.atan2(
                Math.cos(AstroMath.toRadians(e)) * Math.sin(AstroMath.toRadians(L)),
                Math.cos(AstroMath.toRadians(L)))) / 15.0;
        // The equation of time is in hours, because both terms are degrees divided by 15. The
        // declination below stays in radians for the callers' trigonometry.
        double eqnOfTime = q / 15.0 - AstroMath.normalizeHours(rightAscension);
        double declination = Math
                .asin(Math.sin(AstroMath.toRadians(e)) * Math.sin(AstroMath.toRadians(L)));
        return new SunPosition(declination, eqnOfTime);
    }

    private static double diffHours(double h1, double h2) {
        return AstroMath.normalizeHours(h2 - h1);
    }

    private static class SunPosition {
        private final double declination;
        private final double equationOfTime;

        SunPosition(double declination, double equationOfTime) {
            this.declination = declination;
            this.equationOfTime = equationOfTime;
        }

        double getDeclination() {
            return declination;
        }

        double getEquationOfTime() {
            return equationOfTime;
        }
    }

    private static double asrFactor() {
        if (madhab == CalculationMethod.Madhab.Hanafi)
            return 2.0;
        return 1.0;

    }

    private static Angle computeHorizonAngle(Coordinates coordinates) {
        // An elevation of 100 gives 0.0347 * 10 + 0.833 = 1.18 degrees.
        double angle = 0.0347
                * Math.sqrt(coordinates.getElevation()) + 0.833;
        return AstroMath.ofDegrees(angle);
    }

    private static double computeMaxDeviation(double angle, double night) {
        // The allowed deviation is a share of the night: angle/60 under AngleBased, 1/7 under
        // OneSeventh, and half otherwise. Under the configured NightMiddle rule, a 10-hour night
        // allows 5 hours.
        double portion = highLatitudeRule == CalculationMethod.HighLatitudeRule.AngleBased
                ? 1.0 / 60.0 * angle
                : 1.0 / 2.0;
        if (highLatitudeRule == CalculationMethod.HighLatitudeRule.OneSeventh) {
            portion = 1.0 / 7.0;
        }
        return night * portion;
    }

    private static double computeTime(double julianDate, Angle angle, double time, boolean ccw,
            Coordinates coordinates) {
        double decl = computeSunPosition(julianDate + time).getDeclination();
        double noon = AstroMath.toRadians(computeNoon(julianDate, time));
        // The angle is read as a depression below the horizon. Noon is turned into radians so that
        // adding the arc over 15 and converting back gives noon plus degrees/15 hours. Arguments
        // outside -1 to 1 make acos return NaN, which adjustTime later replaces.
        double t = Math.acos((-Math.sin(AstroMath.toRadians(angle.getDegrees())) -
                Math.sin(decl) * Math.sin(AstroMath.toRadians(coordinates.getLatitude())))
                / (Math.cos(decl) * Math.cos(AstroMath.toRadians(coordinates.getLatitude())))) / 15.0;
        return AstroMath.toDegrees(noon + (ccw ? -t : t));
    }

    private static double computeAfterTime(double julianDate, Angle angle, double time, Coordinates coordinates) {
        return computeTime(julianDate, angle, time, false, coordinates);
    }

    private static double computeAsrTime(double julianDate, double factor, double time, Coordinates coordinates) {
        double decl = computeSunPosition(julianDate + time).getDeclination();
        // This is the altitude at which a shadow equals factor times the object plus its noon
        // shadow. It is negated because computeTime treats the angle as a depression.
        double angle = -Math.atan(1.0 / (factor + Math.tan(Math.abs(coordinates.getLatitude() * Math.PI / 180 - decl))));
        angle = AstroMath.toDegrees(angle);
        return computeAfterTime(julianDate, AstroMath.ofDegrees(angle), time, coordinates);
    }

    private static double computeNoon(double julianDate, double time) {
        double eqt = computeSunPosition(julianDate + time).getEquationOfTime();
        double noon = 12 - eqt;
        return AstroMath.normalizeHours(noon);
    }

    private static double toJulianDay(int y, int M, int d) {
        // January and February are counted as months 13 and 14 of the previous year.
        if (M <= 2) {
            y -= 1;
            M += 12;
        }
        double A = Math.floor(y / 100.0);
        double B = 2 - A + Math.floor(A / 4.0);

        double dc = d;
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (M + 1)) + dc + B - 1524.5;
    }

    private static double getTimeZoneOffset(Date date) {
        int tzOffset = TimeZone.getDefault().getRawOffset();
        return tzOffset / (60.0 * 60 * 1000);
    }

    private static boolean inDaylightTime2(Date date) {
        TimeZone tz = TimeZone.getDefault();
        return tz.inDaylightTime(date);
    }

    public static DailyPrayerTimes getPrayerTimes(CalculationMethod method, Date date, Coordinates coordinates) {
        return computePrayerTimes(method, date, coordinates, null, null);
    }

    public static DailyPrayerTimes computePrayerTimes(CalculationMethod method, Date date, Coordinates coordinates,
            Double tzOffset, Boolean dst) {
        // A null tzOffset or dst falls back to the JVM default zone, and daylight saving adds
        // exactly one hour to the raw offset.
        double timezone = tzOffset != null ? tzOffset : getTimeZoneOffset(date);
        boolean dstOffset = dst != null ? dst : inDaylightTime2(date);
        if (dstOffset)
            timezone += 1;
        // Calendar.getInstance uses the default zone, so the year, month and day are read in that
        // zone.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int Y = c.get(Calendar.YEAR);
        int M = c.get(Calendar.MONTH) + 1;
        int D = c.get(Calendar.DAY_OF_MONTH);
        double gDate = (double) toJulianDay(Y, M, D);

        double longitude = coordinates.getLongitude();
        // Each degree of longitude is 1/360 of a day, so a longitude of 90 subtracts 0.25.
        double jDate = gDate - longitude / (360.0);
        double imsak = computeTime(jDate, imsakOffset, 5.0 / 24.0, true, coordinates);
        double fajr = computeTime(jDate, method.getFajr(), 5.0 / 24.0, true, coordinates);
        double sunrise = computeTime(jDate, computeHorizonAngle(coordinates), 6.0 / 24.0, true, coordinates);
        double dhuhr = computeNoon(jDate, 12.0 / 24.0);
        double asr = computeAsrTime(jDate, asrFactor(), 13.0 / 24.0, coordinates);
        double sunset = computeAfterTime(jDate, computeHorizonAngle(coordinates), 18.0 / 24.0, coordinates);
        double maghrib = computeAfterTime(jDate, method.getMaghrib(), 18.0 / 24.0, coordinates);
        double isha = computeAfterTime(jDate, method.getIsha(), 18.0 / 24.0, coordinates);

        // The times so far are local solar times. For example, zone 3 at longitude 45 gives a
        // shift of 3 - 3 = 0.
        double dtz = timezone - longitude / 15.0;
        imsak += dtz;
        fajr += dtz;
        sunrise += dtz;
        dhuhr += dtz;
        asr += dtz;
        sunset += dtz;
        maghrib += dtz;
        isha += dtz;
        if (highLatitudeRule != CalculationMethod.HighLatitudeRule.None) {
            // Sunset at 18.0 and sunrise at 6.0 give a 12-hour night across midnight.
            double night = diffHours(sunset, sunrise);
            imsak = adjustTime(imsak, sunrise, imsakOffset.getDegrees(), night, true);
            fajr = adjustTime(fajr, sunrise, method.getFajr().getDegrees(), night, true);
            isha = adjust(isha, sunset, method.getIsha().getDegrees(), night);
            maghrib = adjust(maghrib, sunset, method.getMaghrib().getDegrees(), night);
        }
        // Offsets given in minutes replace the clamped values. Isha in minutes is counted from the
        // final maghrib, so maghrib is set first. The 10-minute imsak offset puts imsak 10 minutes
        // before fajr.
        imsak = imsakOffset.isInMinutes() ? fajr - (imsakOffset.getDegrees() / 60.0) : imsak;
        maghrib = method.getMaghrib().isInMinutes() ? sunset + (method.getMaghrib().getDegrees() / 60.0)
                : maghrib;
        isha = method.getIsha().isInMinutes() ? maghrib + (method.getIsha().getDegrees() / 60.0) : isha;
        double noon = dhuhr;
        dhuhr = (dhuhr + dhuhrOffset.getDegrees() / 60.0);

        // For example, sunset at 18 and sunrise at 6 give a midnight of 18 + 6 = 24, which Time
        // wraps to 0:00.
        double midnight = method.getMidnight() == CalculationMethod.MidnightMethod.Jafari
                ? diffHours(sunset, fajr)
                : diffHours(sunset, sunrise);

        return new DailyPrayerTimes(imsak, fajr, sunrise, dhuhr, asr, noon, maghrib, isha, sunset + midnight / 2);
    }
}
