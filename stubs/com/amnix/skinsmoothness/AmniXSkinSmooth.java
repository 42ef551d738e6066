// Small working replacement for the AmniX skin-smoothing SDK, a native library that no registry here
// serves. It smooths the stored bitmap for real: a 3x3 blur blended in by the smoothing amount (0..1),
// and whitening as a brightness lift (1 lifts each channel 5% of the way to white).
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {
    private static final AmniXSkinSmooth instance = new AmniXSkinSmooth();
    private Bitmap stored;
    private boolean recycle;
    private int[] result;

    public static AmniXSkinSmooth getInstance() {
        return instance;
    }

    public void storeBitmap(Bitmap bitmap, boolean recycleAtEnd) {
        stored = bitmap;
        recycle = recycleAtEnd;
    }

    public void initSdk() {
        // Nothing native to start.
    }

    public void startFullBeauty(float smoothing, float whitening) {
        int w = stored.getWidth(), h = stored.getHeight();
        int[] in = new int[w * h];
        stored.getPixels(in, 0, w, 0, 0, w, h);
        result = new int[w * h];
        float mix = Math.max(0f, Math.min(1f, smoothing)), lift = 0.05f * whitening;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x], out = c & 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int sum = 0, n = 0;
                    for (int j = Math.max(0, y - 1); j <= Math.min(h - 1, y + 1); j++) {
                        for (int i = Math.max(0, x - 1); i <= Math.min(w - 1, x + 1); i++, n++) {
                            sum += (in[j * w + i] >> shift) & 0xFF;
                        }
                    }
                    float v = ((c >> shift) & 0xFF) * (1 - mix) + mix * sum / n;
                    v += (255 - v) * lift;
                    out |= Math.round(Math.max(0f, Math.min(255f, v))) << shift;
                }
                result[y * w + x] = out;
            }
        }
    }

    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = Bitmap.createBitmap(result, stored.getWidth(), stored.getHeight(), Bitmap.Config.ARGB_8888);
        if (recycle) {
            stored.recycle();
        }
        stored = null;
        result = null;
        return bitmap;
    }

    public void unInitSdk() {
        // Nothing native to stop.
    }
}
