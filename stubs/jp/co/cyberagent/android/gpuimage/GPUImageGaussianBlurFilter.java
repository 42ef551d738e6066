// Small working replacement for GPUImage 1.x's GPUImageGaussianBlurFilter, on the CPU: a Gaussian blur
// whose spread (standard deviation) is twice the blur size in pixels, run across and then down.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private final float blurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        double sigma = Math.max(2 * blurSize, 0.1);
        double[] weights = new double[(int) Math.ceil(3 * sigma) + 1];
        double total = 0;
        for (int k = 0; k < weights.length; k++) {
            weights[k] = Math.exp(-k * k / (2 * sigma * sigma));
            total += k == 0 ? weights[k] : 2 * weights[k];
        }
        return pass(pass(pixels, width, height, weights, total, 1, 0), width, height, weights, total, 0, 1);
    }

    private static int[] pass(int[] pixels, int width, int height, double[] weights, double total, int dx, int dy) {
        int[] out = new int[pixels.length];
        int r = weights.length - 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double[] sum = new double[3];
                for (int k = -r; k <= r; k++) {
                    int px = Math.max(0, Math.min(width - 1, x + k * dx)), py = Math.max(0, Math.min(height - 1, y + k * dy));
                    for (int c = 0; c < 3; c++) {
                        sum[c] += weights[Math.abs(k)] * channel(pixels[py * width + px], c);
                    }
                }
                out[y * width + x] = color(pixels[y * width + x], sum[0] / total, sum[1] / total, sum[2] / total);
            }
        }
        return out;
    }
}
