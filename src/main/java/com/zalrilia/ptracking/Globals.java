/*
 * Holds one public string constant, RESTART_INTENT, shared across the package.
 */
package com.zalrilia.ptracking;

public class Globals {

    public static final String RESTART_INTENT = "com.zalrilia.ptracking.restarter";

}
