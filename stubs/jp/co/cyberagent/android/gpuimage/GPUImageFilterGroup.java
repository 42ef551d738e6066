// Small working replacement for GPUImage 1.x's GPUImageFilterGroup: applies its filters in order, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        for (GPUImageFilter f : filters) {
            pixels = f.filter(pixels, width, height);
        }
        return pixels;
    }
}
