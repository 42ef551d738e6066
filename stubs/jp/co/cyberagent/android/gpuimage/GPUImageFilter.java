// Small working replacement for GPUImage 1.x's GPUImageFilter, computed on the CPU. This plain filter
// keeps the picture as it is; a colour filter overrides pixel(), one that reads the neighbours filter().
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    // The ARGB pixels of a width x height picture, filtered into a new array.
    protected int[] filter(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            for (int c = 0; c < 3; c++) {
                rgb[c] = channel(pixels[i], c) / 255f;
            }
            pixel(rgb, (i % width + 0.5f) / width, (i / width + 0.5f) / height);
            out[i] = color(pixels[i], rgb[0] * 255, rgb[1] * 255, rgb[2] * 255);
        }
        return out;
    }

    // Changes one pixel's red, green and blue (0..1); x and y are fractions of the width and height.
    protected void pixel(float[] rgb, float x, float y) {
    }

    static int channel(int argb, int c) {
        return (argb >> (16 - 8 * c)) & 0xFF;
    }

    // The alpha of alphaFrom with the given red, green and blue (0..255, clamped).
    static int color(int alphaFrom, double r, double g, double b) {
        return (alphaFrom & 0xFF000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.round(Math.max(0, Math.min(255, v)));
    }

    static float luminance(float[] rgb) {
        return 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
    }

    // Moves rgb towards target by amount (0 keeps it, 1 replaces it).
    static void mix(float[] rgb, float[] target, float amount) {
        for (int c = 0; c < 3; c++) {
            rgb[c] += (target[c] - rgb[c]) * amount;
        }
    }
}
