/*
 * Builds two stages: the library's RGB dilation, then an erosion made from the same dilation
 * shaders with max turned into min. The erosion runs as two passes of the same shader pair.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoPassTextureSamplingFilter;

/**
 * RGB closing: a dilation then an erosion of the same radius (1 to 4), which fills small dark
 * gaps such as text on the page.
 */
public class GPUImageRGBClosingFilter extends GPUImageFilterGroup {
	private static final String[] VERTEX_SHADERS = { GPUImageRGBDilationFilter.VERTEX_SHADER_1,
			GPUImageRGBDilationFilter.VERTEX_SHADER_2, GPUImageRGBDilationFilter.VERTEX_SHADER_3,
			GPUImageRGBDilationFilter.VERTEX_SHADER_4 };
	private static final String[] FRAGMENT_SHADERS = { GPUImageRGBDilationFilter.FRAGMENT_SHADER_1,
			GPUImageRGBDilationFilter.FRAGMENT_SHADER_2, GPUImageRGBDilationFilter.FRAGMENT_SHADER_3,
			GPUImageRGBDilationFilter.FRAGMENT_SHADER_4 };

	public GPUImageRGBClosingFilter(int radius) {
		// Only the shader choice is clamped to 1..4: a radius of 7 takes index 3, the fourth pair,
		// while the dilation is still given 7.
		int i = Math.max(1, Math.min(radius, 4)) - 1;
		addFilter(new GPUImageRGBDilationFilter(radius));
		// The erosion is the dilation's shader taking the minimum in place of the maximum.
		String fragment = FRAGMENT_SHADERS[i].replace("max", "min");
		addFilter(new GPUImageTwoPassTextureSamplingFilter(VERTEX_SHADERS[i], fragment,
				VERTEX_SHADERS[i], fragment));
	}
}
