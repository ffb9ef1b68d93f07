/*
 * Groups four filters run in order on one image: light grayscale, box blur plus grayscale,
 * adaptive threshold, then the document filter; the no-argument constructor uses BLURSIZE_2M's
 * blur size of 1.0F.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class colorFilter extends GPUImageFilterGroup{
	public colorFilter(float blurSize)
    {
        addFilter(new GPUImageLightGrayscaleFilter());
        addFilter(new GPUImageBoxblurAndGrayscaleFilter(blurSize));
        addFilter(new GPUImageAdaptiveThresholdFilter());
        addFilter(new GPUImageDocumentFilter());
        
        
	}
    public colorFilter ()
    {
    	this(GPUImageWrapper.eBlurSize.BLURSIZE_2M.getValue());
    }
}
