package ltd.pte.houdini.driven;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ltd.pte.houdini.driven";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 1063;
  public static final String VERSION_NAME = "1.6.3";
  public static final Integer REALM_SCHEMA_VERS = 1;
}
