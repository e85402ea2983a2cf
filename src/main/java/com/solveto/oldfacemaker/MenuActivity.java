/*
 * A single static field shared by the whole process; tests reset it after each run.
 */
package com.solveto.oldfacemaker;

/**
 * Holds the ad-free flag. The purchase that would set it lies outside this code, so it stays
 * false unless a test sets it.
 */
public class MenuActivity {
    public static boolean b;
}
