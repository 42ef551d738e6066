// Small working replacement for GPUImage 1.x's GPUImage: OpenGL does not run under Robolectric, so it
// applies its filter to its image's pixels on the CPU and hands back a new bitmap of the image's size.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createBitmap(filter.filter(pixels, w, h), w, h, Bitmap.Config.ARGB_8888);
    }
}
