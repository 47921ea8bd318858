/*
 * Compile-time constants for this build's identity, version and per-service environment names.
 * Being static final constants, they are inlined by the Java compiler into any code that reads
 * them.
 */
package cn.com.evsano;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.evsano";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appchina";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final String API_ENV = "production";
  public static final String IM_ENV = "production";
  /**
   * Each service has its own environment name, so push and H5 can point at "test" while the rest
   * use "production".
   */
  public static final String PUSH_ENV = "test";
  public static final String STATS_ENV = "production";
  public static final String H5_ENV = "test";
  public static final String LOG_ENV = "production";
}
