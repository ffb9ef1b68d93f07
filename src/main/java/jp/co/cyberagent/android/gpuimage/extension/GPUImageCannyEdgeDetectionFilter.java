/*
 * Chains five filters in a GPUImageFilterGroup, each pass reading the output of the one before.
 * The order of the addFilter calls is therefore the order of the pipeline.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;

/**
 * Canny edges, white on black: grayscale, Gaussian blur, directional Sobel, non-maximum
 * suppression along the gradient with a strong and a weak threshold, then weak pixels kept
 * where they touch strong ones.
 */
public class GPUImageCannyEdgeDetectionFilter extends GPUImageFilterGroup {
	/** Keeps a gradient only where it is the largest along its direction: 1 strong, 0.5 weak. */
	public static final String DIRECTIONAL_NMS_FRAGMENT_SHADER = ""
			+ "precision mediump float;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform highp float texelWidth;\n"
			+ "uniform highp float texelHeight;\n"
			+ "void main()\n"
			+ "{\n"
			+ "  vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
			+ "  vec2 step2 = (c.gb * 2.0 - 1.0) * vec2(texelWidth, texelHeight);\n"
			+ "  float a = texture2D(inputImageTexture, textureCoordinate + step2).r;\n"
			+ "  float b = texture2D(inputImageTexture, textureCoordinate - step2).r;\n"
			+ "  float m = c.r * step(a, c.r) * step(b, c.r);\n"
			+ "  gl_FragColor = vec4(vec3(step(0.1, m) * 0.5 + step(0.4, m) * 0.5), 1.0);\n"
			+ "}";

	public GPUImageCannyEdgeDetectionFilter() {
		addFilter(new GPUImageGrayscaleFilter());
		addFilter(new GPUImageGaussianBlurFilter());
		addFilter(new GPUImageDirectionalSobelEdgeDetectionFilter());
		// The shader takes green and blue as a direction in 0..1, maps them to -1..1 and scales
		// them by texelWidth and texelHeight into a one-texel step. A value in red smaller than
		// either neighbour along that step becomes 0. Otherwise 0.4 or more gives 1, 0.1 up to 0.4
		// gives 0.5 (so 0.25 gives 0.5), and below 0.1 gives 0.
		addFilter(new GPUImage3x3TextureSamplingFilter(DIRECTIONAL_NMS_FRAGMENT_SHADER));
		addFilter(new GPUImageWeakPixelInclusionFilter());
	}
}
