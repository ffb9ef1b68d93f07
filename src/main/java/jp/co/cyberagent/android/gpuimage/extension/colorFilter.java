package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class colorFilter extends GPUImageFilterGroup{
	public colorFilter(float blurSize)
    {
		// Filters are added in this order: light grayscale, box blur, adaptive threshold, then the
		// document filter.
		GPUImageLightGrayscaleFilter in1 = new GPUImageLightGrayscaleFilter(); 
        addFilter(in1);
        GPUImageBoxblurAndGrayscaleFilter in2 = new GPUImageBoxblurAndGrayscaleFilter(blurSize);
        addFilter(in2);
        GPUImageAdaptiveThresholdFilter in3 = new GPUImageAdaptiveThresholdFilter();
        addFilter(in3);
        GPUImageDocumentFilter in5 = new GPUImageDocumentFilter();
        addFilter(in5);
        
        
	}
    public colorFilter ()
    {
    	// The default blur size is 1.0, the same value as BLURSIZE_2M.
    	this((float)1.0);
    }
}
