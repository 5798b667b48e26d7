/*
 * Static helpers that build Angle values, convert between degrees and radians, and wrap hour
 * values into the range 0 to 24.
 */
package app.prayer;

class AstroMath {
  static Angle ofDegrees(double degrees) {
    return new Angle(degrees, false);
  }

  static Angle ofWholeDegrees(int degrees) {
    return ofDegrees(degrees);
  }

  public static Angle ofMinutes(int totalMinutes) {
    return new Angle(totalMinutes, true);
  }

  static double toRadians(double degrees) {
    return degrees * Math.PI / 180.0;
  }

  static double normalizeHours(double hours) {
    double fixedHours = hours % 24.0;
    // Java's % keeps the sign of its operand, so -1 stays -1 and is then lifted to 23.
    fixedHours = fixedHours < 0 ? fixedHours + 24 : fixedHours;
    return fixedHours;
  }

  static double toDegrees(double angle) {
    return angle * 180.0 / Math.PI;
  }
}
