// Small working replacement for GPUImage 1.x's GPUImageSaturationFilter, on the CPU: moves each colour
// away from (saturation above 1) or towards (below 1) its grey.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void pixel(float[] rgb, float x, float y) {
        float lum = luminance(rgb);
        mix(rgb, new float[]{lum, lum, lum}, 1 - saturation);
    }
}
