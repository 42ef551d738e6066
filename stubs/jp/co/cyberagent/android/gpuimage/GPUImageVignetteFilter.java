// Small working replacement for GPUImage 1.x's GPUImageVignetteFilter, on the CPU: from start to end
// (distance from the centre, in fractions of the picture) the colour fades smoothly into the given one.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private final PointF center;
    private final float[] color;
    private final float start, end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    @Override
    protected void pixel(float[] rgb, float x, float y) {
        float t = Math.max(0, Math.min(1, ((float) Math.hypot(x - center.x, y - center.y) - start) / (end - start)));
        mix(rgb, color, t * t * (3 - 2 * t));
    }
}
