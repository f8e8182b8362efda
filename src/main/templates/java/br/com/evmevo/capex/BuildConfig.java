package br.com.evmevo.capex;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.abi.capex360";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "3.0";
  public static final String MOUTS_SERVER_URL = "${mouts.server.url}";
  public static final String SERVER_URL = "${server.url}";
  public static final String STORE_URL = "https://install.appcenter.ms/orgs/example-org/apps/example-app/distribution_groups/launch";
}
