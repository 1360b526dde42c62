/*
 * Exposes one permission name string as a constant, nested under a permission holder class.
 */
package tw.com.renneno.ctms.entrust;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="tw.com.renneno.ctms.entrust.permission.C2D_MESSAGE";
  }
}
