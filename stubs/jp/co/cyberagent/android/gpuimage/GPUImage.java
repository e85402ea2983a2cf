/*
 * Stand-in for GPUImage, a GPU renderer that needs OpenGL, which is not to be had here. It applies
 * its one filter on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;

public class GPUImage {
    private Bitmap image;
    private GPUImageSoftLightBlendFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageSoftLightBlendFilter filter) {
        this.filter = filter;
    }

    /** Returns a new mutable bitmap: the image with the filter applied. */
    public Bitmap getBitmapWithFilterApplied() {
        // This throws if setFilter was never called, while GPUImage starts with a pass-through
        // filter.
        return filter.apply(image);
    }
}
