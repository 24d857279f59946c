package de.belrivex.urland.android;

public final class Manifest {
  /**
   * Custom permission that guards delivery of Google Play Services push messages to this package.
   */
  public static final class permission {
    /**
     * Permission to receive remote notifications from Google Play Services
     */
    public static final String C2D_MESSAGE = "de.belrivex.urland.android.permission.C2D_MESSAGE";
  }
}
