package com.crashlytics.android;

/**
 * Stand-in for Crashlytics, the crash-reporting kit handed to Fabric.with. It reports nothing.
 */
public class Crashlytics {
}
