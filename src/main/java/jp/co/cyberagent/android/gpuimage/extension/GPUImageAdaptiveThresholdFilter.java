/*
 * Runs as a GPUImage 3x3 texture sampling filter. The shader reads only the red channel, so it
 * expects gray input, which the grayscale pass before it in GPUImageFastAdaptiveThresholdFilter
 * provides.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;

/**
 * Thresholds a grayscale image against its surroundings: a pixel turns black when it is darker
 * than the mean of the eight pixels four steps around it by more than 0.05, white otherwise, so
 * uneven light does not blacken a page.
 */
public class GPUImageAdaptiveThresholdFilter extends GPUImage3x3TextureSamplingFilter {
	// the shader's start: the pixel (center) and the sum of its eight neighbours (sum)
	static final String NEIGHBOURS_SHADER_HEAD = ""
			+ "precision mediump float;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "varying vec2 leftTextureCoordinate;\n"
			+ "varying vec2 rightTextureCoordinate;\n"
			+ "varying vec2 topTextureCoordinate;\n"
			+ "varying vec2 topLeftTextureCoordinate;\n"
			+ "varying vec2 topRightTextureCoordinate;\n"
			+ "varying vec2 bottomTextureCoordinate;\n"
			+ "varying vec2 bottomLeftTextureCoordinate;\n"
			+ "varying vec2 bottomRightTextureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "void main()\n"
			+ "{\n"
			+ "  float sum = texture2D(inputImageTexture, leftTextureCoordinate).r\n"
			+ "      + texture2D(inputImageTexture, rightTextureCoordinate).r\n"
			+ "      + texture2D(inputImageTexture, topTextureCoordinate).r\n"
			+ "      + texture2D(inputImageTexture, topLeftTextureCoordinate).r\n"
			+ "      + texture2D(inputImageTexture, topRightTextureCoordinate).r\n"
			+ "      + texture2D(inputImageTexture, bottomTextureCoordinate).r\n"
			+ "      + texture2D(inputImageTexture, bottomLeftTextureCoordinate).r\n"
			+ "      + texture2D(inputImageTexture, bottomRightTextureCoordinate).r;\n"
			+ "  float center = texture2D(inputImageTexture, textureCoordinate).r;\n";

	/**
	 * step(edge, x) is 0 below edge and 1 from edge on, so a pixel turns white when center >= mean
	 * - 0.05. With a neighbour mean of 0.8, a center of 0.76 turns white and 0.7 turns black. The
	 * head ends inside main, so this line and the closing brace complete it.
	 */
	public static final String ADAPTIVE_THRESHOLD_FRAGMENT_SHADER = NEIGHBOURS_SHADER_HEAD
			+ "  gl_FragColor = vec4(vec3(step(sum / 8.0 - 0.05, center)), 1.0);\n"
			+ "}";

	public GPUImageAdaptiveThresholdFilter() {
		super(ADAPTIVE_THRESHOLD_FRAGMENT_SHADER);
		// Widens the neighbour offsets; a larger value compares each pixel with a wider ring
		// around it.
		setLineSize(4.0f);
	}
}
