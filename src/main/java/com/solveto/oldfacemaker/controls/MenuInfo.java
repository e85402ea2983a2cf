/*
 * Immutable pair read directly by the menu adapter: drawable is an image resource id, and name is
 * the label shown.
 */
package com.solveto.oldfacemaker.controls;

/**
 * One item of a menu: its icon and its label.
 */
public class MenuInfo {
    public final int drawable;
    public final String name;

    public MenuInfo(int drawable, String name) {
        this.drawable = drawable;
        this.name = name;
    }
}
