// Small working replacement for GPUImage 1.x's GPUImageHazeFilter, on the CPU: a white veil whose strength
// is distance + slope * height down the picture; a negative strength adds haze, a positive one removes it.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHazeFilter extends GPUImageFilter {
    private float distance, slope;

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setSlope(float slope) {
        this.slope = slope;
    }

    @Override
    protected void pixel(float[] rgb, float x, float y) {
        float d = distance + slope * y;
        for (int c = 0; c < 3; c++) {
            rgb[c] = (rgb[c] - d) / (1 - d);
        }
    }
}
