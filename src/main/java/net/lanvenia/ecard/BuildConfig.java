package net.lanvenia.ecard;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
