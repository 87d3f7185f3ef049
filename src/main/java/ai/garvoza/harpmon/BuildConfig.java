package ai.garvoza.harpmon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ai.garvoza.harpmon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.1.1";
  public static final String API_URL = "https://xxx.xxx.xxx";
  public static final String BASE_URL = "https://xxx.xxx.xxx";
}
