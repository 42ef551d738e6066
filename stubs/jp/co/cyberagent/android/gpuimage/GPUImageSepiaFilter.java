// Small working replacement for GPUImage 1.x's GPUImageSepiaFilter, on the CPU: mixes in the sepia-toned
// colour by intensity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
    private final float intensity;

    public GPUImageSepiaFilter(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected void pixel(float[] rgb, float x, float y) {
        float r = rgb[0], g = rgb[1], b = rgb[2];
        mix(rgb, new float[]{0.393f * r + 0.769f * g + 0.189f * b,
                0.349f * r + 0.686f * g + 0.168f * b,
                0.272f * r + 0.534f * g + 0.131f * b}, intensity);
    }
}
