package com.growingio.android.sdk.instrumentation;

/**
 * Stand-in for GrowingIO's marker annotation on methods its build plugin instrumented.
 */
public @interface Instrumented {
}
