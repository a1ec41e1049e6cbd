/*
 * Holds a single permission name string under the app's package prefix.
 */
package net.belvezo.eintranetgpstracker;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="net.belvezo.location.permission.C2D_MESSAGE";
  }
}
