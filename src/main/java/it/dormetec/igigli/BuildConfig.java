package it.dormetec.igigli;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
