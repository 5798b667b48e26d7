package app.prayer;

/**
 * The sun angles of a calculation method: fajr and isha below the horizon, maghrib as an angle
 * or as minutes after sunset, and how midnight is counted.
 */
public enum CalculationMethod {
  TEHRAN(AstroMath.ofDegrees(17.7), AstroMath.ofDegrees(4.5), AstroMath.ofDegrees(14), MidnightMethod.Jafari),
  JAFARI(AstroMath.ofDegrees(16), AstroMath.ofDegrees(4), AstroMath.ofDegrees(14), MidnightMethod.Jafari),
  MWL(AstroMath.ofDegrees(18), AstroMath.ofMinutes(0), AstroMath.ofDegrees(17), MidnightMethod.Standard);

  public enum Madhab { Standard, Hanafi }

  public enum HighLatitudeRule { None, NightMiddle, OneSeventh, AngleBased }

  public enum MidnightMethod { Standard, Jafari }

  private final Angle fajr;
  private final Angle maghrib;
  private final Angle isha;
  private final MidnightMethod midnight;

  CalculationMethod(Angle fajr, Angle maghrib, Angle isha, MidnightMethod midnight) {
    this.fajr = fajr;
    this.maghrib = maghrib;
    this.isha = isha;
    this.midnight = midnight;
  }

  public Angle getFajr() {
    return fajr;
  }

  public Angle getMaghrib() {
    return maghrib;
  }

  public Angle getIsha() {
    return isha;
  }

  public MidnightMethod getMidnight() {
    return midnight;
  }
}
