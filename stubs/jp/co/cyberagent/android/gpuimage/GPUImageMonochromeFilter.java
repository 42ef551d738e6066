// Small working replacement for GPUImage 1.x's GPUImageMonochromeFilter, on the CPU: mixes in the pixel's
// grey tinted by the colour (red, green, blue, alpha) by intensity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] color;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    protected void pixel(float[] rgb, float x, float y) {
        float lum = luminance(rgb);
        mix(rgb, new float[]{lum * color[0], lum * color[1], lum * color[2]}, intensity);
    }
}
