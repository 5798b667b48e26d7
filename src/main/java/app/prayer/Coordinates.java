/*
 * Immutable observer position. The calculator divides longitude by 15 to get an hour shift and
 * takes the square root of elevation, so a negative elevation produces NaN.
 */
package app.prayer;

public class Coordinates {
  private final double latitude;
  private final double longitude;
  private final double elevation;

  public Coordinates(double latitude, double longitude, double elevation) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.elevation = elevation;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public double getElevation() {
    return elevation;
  }

}
