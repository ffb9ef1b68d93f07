/*
 * Adds nothing to GPUImageFastAdaptiveThresholdFilter; blurSize is passed on unchanged.
 */
package jp.co.cyberagent.android.gpuimage.extension;

/**
 * The black and white page: the fast adaptive threshold with the given blur size.
 */
public class blackAndWhiteFilter extends GPUImageFastAdaptiveThresholdFilter {
	public blackAndWhiteFilter(float blurSize) {
		super(blurSize);
	}
}
