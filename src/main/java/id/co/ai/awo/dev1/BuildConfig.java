package id.co.ai.awo.dev1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
