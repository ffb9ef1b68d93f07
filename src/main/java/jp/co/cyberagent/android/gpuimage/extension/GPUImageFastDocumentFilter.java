/*
 * Adds nothing to colorFilter; blurSize is passed on unchanged.
 */
package jp.co.cyberagent.android.gpuimage.extension;

/**
 * The document filter chain (colorFilter) with the given blur size.
 */
public class GPUImageFastDocumentFilter extends colorFilter {
	public GPUImageFastDocumentFilter(float blurSize) {
		super(blurSize);
	}
}
