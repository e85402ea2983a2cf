/*
 * Stand-in for GPUImage's soft light blend filter (GPUImage needs OpenGL, which is not to be had
 * here): the standard soft light formula on the CPU, the image as base, the filter's bitmap as the
 * blend layer.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageSoftLightBlendFilter {
    private Bitmap blend;

    public void setBitmap(Bitmap bitmap) {
        blend = bitmap;
    }

    public Bitmap apply(Bitmap base) {
        int width = base.getWidth(), height = base.getHeight();
        int[] b = new int[width * height], s = new int[width * height];
        base.getPixels(b, 0, width, 0, 0, width, height);
        // The blend bitmap must be at least as large as the base, or getPixels throws; GPUImage
        // instead stretches the blend as a texture.
        blend.getPixels(s, 0, width, 0, 0, width, height);
        for (int i = 0; i < b.length; i++) {
            int pixel = b[i] & 0xFF000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                pixel |= Math.round(255 * softLight(((b[i] >> shift) & 255) / 255F, ((s[i] >> shift) & 255) / 255F)) << shift;
            }
            b[i] = pixel;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(b, 0, width, 0, 0, width, height);
        return result;
    }

    private static float softLight(float b, float s) {
        if (s <= 0.5F) {
            return b - (1 - 2 * s) * b * (1 - b);
        }
        float d = b <= 0.25F ? ((16 * b - 12) * b + 4) * b : (float) Math.sqrt(b);
        return b + (2 * s - 1) * (d - b);
    }
}
