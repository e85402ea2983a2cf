/*
 * A single static, mutable array; the swatch count and each swatch's tint come from it by index.
 */
package com.solveto.oldfacemaker.controls;

/**
 * The hair colors the effect offers, the first one being its default.
 */
public class Variables {
    public static int[] listOfSkinColor = {
            0xFF8B4513, 0xFF1C1C1C, 0xFF4B2E1E, 0xFFA0522D, 0xFFB5651D,
            0xFFE6BE8A, 0xFFDCDCDC, 0xFF800020, 0xFFC71585, 0xFF1E3F8F};
}
