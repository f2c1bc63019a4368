package de.galrira.mammutsafetyapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
