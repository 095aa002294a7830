package ru.pelvivan.rabbits;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
