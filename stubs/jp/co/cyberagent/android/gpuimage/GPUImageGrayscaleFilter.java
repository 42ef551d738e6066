// Small working replacement for GPUImage 1.x's GPUImageGrayscaleFilter, on the CPU: each pixel becomes its grey.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    @Override
    protected void pixel(float[] rgb, float x, float y) {
        float lum = luminance(rgb);
        mix(rgb, new float[]{lum, lum, lum}, 1);
    }
}
