/*
 * Converts packed ARGB pixels in place between straight and premultiplied alpha, over len entries
 * starting at offset.
 */
package com.solveto.oldfacemaker;

public class ImageMath {

    public static void premultiply(int[] p, int offset, int len) {
        int end = offset + len;
        while (offset < end) {
            int argb = p[offset];
            // 0.003921569 is 1/255, which maps alpha to 0..1. For example, alpha 128 and red 200
            // give 0.502 × 200 = 100.4, truncated to 100. The alpha byte itself is kept.
            float alpha = ((argb >> 24) & 255) * 0.003921569f;
            p[offset] = (((int) ((argb & 255) * alpha)) & 255) | ((((int) (((argb >> 16) & 255) * alpha)) & 255) << 16) | ((-16777216 & argb) | ((((int) (((argb >> 8) & 255) * alpha)) & 255) << 8));
            offset++;
        }
    }

    public static void unpremultiply(int[] p, int offset, int len) {
        int end = offset + len;
        while (offset < end) {
            int argb = p[offset];
            int alpha = (argb >> 24) & 255;
            int red = (argb >> 16) & 255;
            int green = (argb >> 8) & 255;
            int blue = argb & 255;
            // Alpha 0 is skipped to avoid dividing by zero, and alpha 255 would not change the
            // pixel. For example, alpha 128 and red 100 give 100 × 1.992 = 199, and results above
            // 255 are clamped.
            if (!(alpha == 0 || alpha == 255)) {
                float f = 255.0f / alpha;
                red = (int) (red * f);
                green = (int) (green * f);
                blue = (int) (blue * f);
                if (red > 255) {
                    red = 255;
                }
                if (green > 255) {
                    green = 255;
                }
                if (blue > 255) {
                    blue = 255;
                }
                p[offset] = (((red << 16) | (alpha << 24)) | (green << 8)) | blue;
            }
            offset++;
        }
    }
}
