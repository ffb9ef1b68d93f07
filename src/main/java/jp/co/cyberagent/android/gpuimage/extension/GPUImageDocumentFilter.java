/*
 * Reads the neighbours through the shared head of GPUImageAdaptiveThresholdFilter. With 0/1
 * pixels, sum >= 6.5 means at least seven white neighbours, so a dark pixel with two dark
 * neighbours (sum 6) stays dark.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;

/**
 * Cleans a black and white page: a dark pixel with at most one dark neighbour is a speck and
 * turns white.
 */
public class GPUImageDocumentFilter extends GPUImage3x3TextureSamplingFilter {
	public static final String DOCUMENT_FRAGMENT_SHADER = GPUImageAdaptiveThresholdFilter.NEIGHBOURS_SHADER_HEAD
			+ "  gl_FragColor = vec4(vec3(max(center, step(6.5, sum))), 1.0);\n"
			+ "}";

	public GPUImageDocumentFilter() {
		super(DOCUMENT_FRAGMENT_SHADER);
	}
}
