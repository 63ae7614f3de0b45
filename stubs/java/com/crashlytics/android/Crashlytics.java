package com.crashlytics.android;

/**
 * Stand-in for the crash reporting kit (not served); Fabric.with starts it.
 */
public class Crashlytics {
}
