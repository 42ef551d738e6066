// Small working replacement for GPUImage 1.x's GPUImageKuwaharaFilter, on the CPU: each pixel becomes the
// mean colour of the least varied of the four (radius+1)x(radius+1) squares that meet at it, which gives
// the flat strokes of an oil painting. Summed-area tables keep it as fast for any radius.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    private int radius = 3;

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        int stride = width + 1;
        // sums[c] of channel c and sums[3 + c] of its square, over the rectangle from 0,0 up to (not with) x,y
        long[][] sums = new long[6][stride * (height + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int c = 0; c < 6; c++) {
                    long v = channel(pixels[y * width + x], c % 3);
                    long[] s = sums[c];
                    s[(y + 1) * stride + x + 1] = (c < 3 ? v : v * v) + s[y * stride + x + 1] + s[(y + 1) * stride + x] - s[y * stride + x];
                }
            }
        }
        int[] out = new int[pixels.length];
        double[] mean = new double[3], best = new double[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double least = Double.MAX_VALUE;
                for (int q = 0; q < 4; q++) {
                    int x0 = q % 2 == 0 ? Math.max(0, x - radius) : x, x1 = q % 2 == 0 ? x : Math.min(width - 1, x + radius);
                    int y0 = q < 2 ? Math.max(0, y - radius) : y, y1 = q < 2 ? y : Math.min(height - 1, y + radius);
                    double n = (x1 - x0 + 1) * (y1 - y0 + 1), variance = 0;
                    for (int c = 0; c < 3; c++) {
                        mean[c] = area(sums[c], stride, x0, y0, x1, y1) / n;
                        variance += area(sums[3 + c], stride, x0, y0, x1, y1) / n - mean[c] * mean[c];
                    }
                    if (variance < least) {
                        least = variance;
                        System.arraycopy(mean, 0, best, 0, 3);
                    }
                }
                out[y * width + x] = color(pixels[y * width + x], best[0], best[1], best[2]);
            }
        }
        return out;
    }

    private static long area(long[] s, int stride, int x0, int y0, int x1, int y1) {
        return s[(y1 + 1) * stride + x1 + 1] - s[y0 * stride + x1 + 1] - s[(y1 + 1) * stride + x0] + s[y0 * stride + x0];
    }
}
