/*
 * A single pass with the default vertex shader that keeps alpha. A pale yellow of (1, 1, 0.6)
 * gives (1 + 0.6) / 2 = 0.8, and pure red gives 0.5.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Grayscale by lightness, the mean of the brightest and the darkest channel, so coloured paper
 * stays light.
 */
public class GPUImageLightGrayscaleFilter extends GPUImageFilter {
	public static final String LIGHT_GRAYSCALE_FRAGMENT_SHADER = ""
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "void main()\n"
			+ "{\n"
			+ "  lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "  lowp float l = (max(max(c.r, c.g), c.b) + min(min(c.r, c.g), c.b)) * 0.5;\n"
			+ "  gl_FragColor = vec4(vec3(l), c.a);\n"
			+ "}";

	public GPUImageLightGrayscaleFilter() {
		super(NO_FILTER_VERTEX_SHADER, LIGHT_GRAYSCALE_FRAGMENT_SHADER);
	}
}
