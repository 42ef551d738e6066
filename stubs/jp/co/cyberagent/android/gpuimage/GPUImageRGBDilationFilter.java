// Small working replacement for GPUImage 1.x's GPUImageRGBDilationFilter, on the CPU: each channel takes
// its largest value among the pixel and its eight neighbours.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBDilationFilter extends GPUImageFilter {
    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] max = new int[3];
                for (int j = Math.max(0, y - 1); j <= Math.min(height - 1, y + 1); j++) {
                    for (int i = Math.max(0, x - 1); i <= Math.min(width - 1, x + 1); i++) {
                        for (int c = 0; c < 3; c++) {
                            max[c] = Math.max(max[c], channel(pixels[j * width + i], c));
                        }
                    }
                }
                out[y * width + x] = color(pixels[y * width + x], max[0], max[1], max[2]);
            }
        }
        return out;
    }
}
