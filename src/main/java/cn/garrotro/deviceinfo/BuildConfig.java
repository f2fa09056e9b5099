package cn.garrotro.deviceinfo;

public final class BuildConfig {
    /** Whether the build type is debug or not. */
    public static final boolean DEBUG = true;
}
