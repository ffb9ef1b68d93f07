/*
 * Three passes in order: grayscale, the box blur built with blurSize, then
 * GPUImageAdaptiveThresholdFilter, whose shader reads only red and so needs the gray input these
 * passes give it.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * Adaptive threshold in one filter: grayscale, box blur of blurSize, then the threshold against
 * the surroundings.
 */
public class GPUImageFastAdaptiveThresholdFilter extends GPUImageFilterGroup {
	public GPUImageFastAdaptiveThresholdFilter(float blurSize) {
		addFilter(new GPUImageGrayscaleFilter());
		addFilter(new GPUImageBoxblurAndGrayscaleFilter(blurSize));
		addFilter(new GPUImageAdaptiveThresholdFilter());
	}
}
