/*
 * Chains a box blur of the given size and a grayscale conversion into one filter group, so an
 * image is blurred first and then turned to gray.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

public class GPUImageBoxblurAndGrayscaleFilter extends GPUImageFilterGroup {
    
    
    public GPUImageBoxblurAndGrayscaleFilter(float blurSize)
    {
        GPUImageBoxBlurFilter boxBlurFilter = new GPUImageBoxBlurFilter(blurSize);
       
        addFilter(boxBlurFilter);
        addFilter(new GPUImageGrayscaleFilter());


	}
}
