package com.rentelin.puzzleblast;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
