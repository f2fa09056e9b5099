package cn.garrotro.quanjia;

public final class BuildConfig {
    /** Whether the build type is debug or not. */
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.garrotro.quanjia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "quanjia-normal-1";
    public static final int VERSION_CODE = 5914;
    public static final String VERSION_NAME = "3.0";
}
