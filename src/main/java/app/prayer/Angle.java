/*
 * Immutable value read as degrees, or as minutes when inMinutes is set; getDegrees returns the raw
 * number in both cases.
 */
package app.prayer;

public class Angle {
  private final double degrees;
  private final boolean inMinutes;

  Angle(double degrees, boolean inMinutes) {
    this.degrees = degrees;
    this.inMinutes = inMinutes;
  }

  public double getDegrees() {
    return degrees;
  }

  boolean isInMinutes() {
    return inMinutes;
  }

}
