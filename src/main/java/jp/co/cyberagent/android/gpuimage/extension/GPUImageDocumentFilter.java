package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;

/**
 * Cleans a black and white page: a dark pixel with at most one dark neighbour is a speck and
 * turns white.
 */
public class GPUImageDocumentFilter extends GPUImage3x3TextureSamplingFilter {
	public static final String DOCUMENT_FRAGMENT_SHADER = ""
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
			+ "  float center = texture2D(inputImageTexture, textureCoordinate).r;\n"
			+ "  gl_FragColor = vec4(vec3(max(center, step(6.5, sum))), 1.0);\n"
			+ "}";

	public GPUImageDocumentFilter() {
		super(DOCUMENT_FRAGMENT_SHADER);
	}
}
