// Small working replacement for GPUImage 1.x's GPUImageGrayscaleFilter, on the CPU: each pixel becomes its grey,
// which is the saturation filter at saturation 0.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageSaturationFilter {
    public GPUImageGrayscaleFilter() {
        super(0);
    }
}
