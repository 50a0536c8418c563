/*
 * Holds this app's cloud-to-device messaging permission name as a string constant.
 */
package ltd.pte.houdini.driven;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ltd.pte.houdini.driven.permission.C2D_MESSAGE";
  }
}
