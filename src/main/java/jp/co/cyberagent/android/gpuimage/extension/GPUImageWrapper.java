/*
 * Static helpers that turn a bitmap, or an image at a content uri, into a filtered bitmap. Each
 * process method creates its own GPUImage, sets one filter or filter group on it and returns the
 * rendered result, so calls share no state. The Uri overloads first load the image through
 * decodeFile, readStream and getPicFromBytes, which downsample large images and yield null on any
 * read or decode failure; the overloads then return null without filtering. eBlurSize supplies the
 * float blur sizes, and createLoadingDialog builds a rotatable, non-cancelable dialog with an
 * animated image.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.R;

/**
 * Static helpers that apply GPUImage filters to bitmaps and build a loading dialog.
 */
public class GPUImageWrapper {


	/**
	 * to make bitmap to grayscale
	 * @param context
	 * @param originalBmp
	 * @return
	 */
	public static Bitmap processGrayscale(Context context, Bitmap originalBmp)
	{	
		
		// A fresh GPUImage per call keeps filters from leaking between helpers; the input bitmap
		// is rendered through the filter into the returned bitmap.
		GPUImage gpu = new GPUImage(context);
        GPUImageGrayscaleFilter filter = new GPUImageGrayscaleFilter();
        gpu.setFilter(filter);
        return gpu.getBitmapWithFilterApplied(originalBmp);
		
	}
	/**
	 * sharpen
	 * @param context
	 * @param radius
	 * @param originalBmp
	 * @return new bitmap
	 */
	public static Bitmap processSharpen(Context context,float radius, Bitmap originalBmp) 
	{
		GPUImage gpu = new GPUImage(context);
		GPUImageSharpenFilter filter = new GPUImageSharpenFilter(radius);
		gpu.setFilter(filter);
		return gpu.getBitmapWithFilterApplied(originalBmp);
	}
	/**
	 * 局部光照均匀
	 * @param context
	 * @param blurSize 模糊参数
	 * @param originalBmp
	 * @return
	 */
	public static Bitmap processFastAdaptiveThreshold(Context context,eBlurSize blurSize, Bitmap originalBmp)
	{	
		// The enum only supplies the float; blackAndWhiteFilter receives it as its constructor
		// argument before GPUImage renders the bitmap through it.
		blackAndWhiteFilter thresholdFilter = new blackAndWhiteFilter(blurSize.getValue());

        GPUImage gpu = new GPUImage(context);
        gpu.setFilter(thresholdFilter);
        return gpu.getBitmapWithFilterApplied(originalBmp);
		
	}
	public static void domyown(eBlurSize blurSize,Bitmap originalBmp)
	{
        // Three filters are collected and passed, with no response listener, to GPUImage's static
        // multi-filter helper together with the source bitmap.
        List<GPUImageFilter> mlist = new ArrayList<GPUImageFilter>();
        mlist.add(new GPUImageGrayscaleFilter());
        mlist.add(new GPUImageBoxblurAndGrayscaleFilter(blurSize.getValue()));
        mlist.add(new GPUImageAdaptiveThresholdFilter());
        GPUImage.getBitmapForMultipleFilters(originalBmp, mlist, null);
	}
	/**
	 * Decodes the image at the uri and applies the adaptive threshold.
	 * @param context
	 * @param blurSize
	 * @param bmpUri
	 * @return
	 */
	public static Bitmap processFastAdaptiveThreshold(Context context,
			eBlurSize blurSize, Uri bmpUri) {
		// decodeFile returns null when the uri cannot be read or decoded, and then so does this,
		// without filtering.
		Bitmap originalBmp = decodeFile(context, bmpUri);
		return originalBmp == null ? null : processFastAdaptiveThreshold(context, blurSize, originalBmp);
	}
	public static Bitmap processCannyEdgeDetection(Context context,Bitmap originalBmp)
	{	
		GPUImageCannyEdgeDetectionFilter filter = new GPUImageCannyEdgeDetectionFilter();
		GPUImage gpu = new GPUImage(context);
        gpu.setFilter(filter);
        return gpu.getBitmapWithFilterApplied(originalBmp);
	}
	public static Bitmap processCannyEdgeDetection(Context context, Uri bmpUri)
	{
		// Same rule as the other Uri overloads: an unreadable or undecodable uri yields null and
		// no filtering is done.
		Bitmap originalBmp = decodeFile(context, bmpUri);
		return originalBmp == null ? null : processCannyEdgeDetection(context, originalBmp);
	}
   /**
    * 自定义的滤镜，用到boxBlur
    * @param context
    * @param originalBmp
    * @param blurSize
    * @return
    */
	private static Bitmap processBoxblurAndGrayscale(Context context,Bitmap originalBmp,eBlurSize blurSize)
	{ 
		
		GPUImage gpu = new GPUImage(context);
		// The enum's float becomes the box blur size; the group blurs first and then converts to
		// gray.
		GPUImageBoxblurAndGrayscaleFilter bgFilter = new GPUImageBoxblurAndGrayscaleFilter(blurSize.getValue());
		gpu.setFilter(bgFilter);
		return gpu.getBitmapWithFilterApplied(originalBmp);
        
	}
	/**
	 * rgb closing
	 * @param context
	 * @param radius 
	 * @param bmpUri
	 * @return modify image 
	 */
	public static Bitmap processRGBClosing(Context context,int radius,Uri bmpUri)
	{
		Bitmap originalBmp = decodeFile(context, bmpUri);
		return originalBmp == null ? null : processRGBClosing(context, radius, originalBmp);
	}
	public static Bitmap processRGBClosing(Context context,int radius,Bitmap originalBmp)
	{
		GPUImage gpu = new GPUImage(context);
		// radius is handed unchanged to the closing filter's constructor.
		GPUImageRGBClosingFilter filter = new GPUImageRGBClosingFilter(radius);
		gpu.setFilter(filter);
		return gpu.getBitmapWithFilterApplied(originalBmp);
	}
	/**
	 * Each constant only carries a fixed float that getValue returns; callers pass it as a blur
	 * size to the threshold, document and blur-and-grayscale filters, for example BLURSIZE_BASE
	 * gives 6.0F.
	 */
	public enum eBlurSize
	{
		BLURSIZE_2(24.0F),
		BLURSIZE_1(12.0F),
		BLURSIZE_BASE(6.0F),
		BLURSIZE_1M(3.0F),
		BLURSIZE_2M(1.0F),
		BLURSIZE_2Y(120.0F),
		BLURSIZE_1Y(100.0F),
		BLURSIZE_BASEY(80.0F),
		BLURSIZE_1MY(65.0F),
		BLURSIZE_2MY(40.0F);
		private float _value;
		eBlurSize(float value) 
		{
			_value = value;
		}
		public float getValue() 
		{
			return _value;
		}
        
	}
	
	
	
	
	
	
	// for getting bitmap from uri
	private static Bitmap decodeFile(Context context, Uri data) 
	{
        // Any failure while opening or reading the stream is printed and swallowed, leaving
        // mContent null, so getPicFromBytes returns null and callers treat that as an image that
        // cannot be loaded.
        ContentResolver resolver = context.getContentResolver();
        byte[] mContent = null;
		try {
			mContent = readStream(resolver.openInputStream(data));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return getPicFromBytes(mContent);
    }
	private static byte[] readStream(InputStream inStream) throws Exception{  
        // Copies the whole stream into memory in chunks of up to 1024 bytes; read returns -1 only
        // at end of stream, so a short read just writes fewer bytes. Both streams are closed only
        // after a complete copy.
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        while((len = inStream.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);  
        }  
        byte[] data = outStream.toByteArray();  
        outStream.close();  
        inStream.close();  
        return data;  
	}  
	private static Bitmap getPicFromBytes(byte[] bytes) {  
        if (bytes != null){
        	BitmapFactory.Options o = new BitmapFactory.Options();
	        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
	        // scale can be chosen before the real decode.
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeByteArray(bytes, 0, bytes.length,o);

	        int width_tmp = o.outWidth, height_tmp = o.outHeight;
	        int scale = 1;

	        // Halves both sides until half of each is under 1024, so each decoded side stays below
	        // 2048. Example: 4000x3000 halves to 2000x1500 with scale 2; then 1000 and 750 are
	        // both under 1024, so the loop stops and the image decodes at about 2000x1500. A
	        // 1500x1000 image stops at once with scale 1.
	        while (true) {
	            if (width_tmp / 2 < 1024 
	            		&& height_tmp / 2 < 1024) {
	                break;
	            }
	            width_tmp /= 2;
	            height_tmp /= 2;
	            scale *= 2;
	        }

	        // decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        // scale is always a power of two here. If the bytes are not an image, the bounds stay
	        // at -1, which halves to 0, so the loop exits with scale 1 and this decode returns
	        // null.
	        o2.inSampleSize = scale;
	        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,o2);  
        }  
        // Null bytes mean decodeFile could not read the uri.
        return null;  
	}
	
	/**
	 * 根据需求的图像大小和原图的大小，计算inSampleSize的大小<br>
	 * 
	 * @param context
	 * @param inWidth
	 * @param inHeight
	 * @param outWidth
	 * @param outHeight
	 * @return
	 */
	private static int getFitnessImageSize(Context context, int inWidth, int inHeight,
			int outWidth, int outHeight) {
		int inSampleSize = 1;
		return inSampleSize;
	}
	
	public static Bitmap processTestFitler(Context context,int radius,Uri bmpUri)
	{	
		// Decoding happens before the filter is built; a null result skips rendering and returns
		// null.
		Bitmap originalBmp = decodeFile(context, bmpUri);
		
		GPUImageGrayscaleFilter filter = new GPUImageGrayscaleFilter();
		GPUImage gpu = new GPUImage(context);
        gpu.setFilter(filter);
        return originalBmp == null ? null : gpu.getBitmapWithFilterApplied(originalBmp);
	}
	/**
	 * light grayscale
	 * @param context
	 * @param originalBmp
	 * @return
	 */
	public static Bitmap processLightGrayscale(Context context, Bitmap originalBmp)
	{	
		
		GPUImage gpu = new GPUImage(context);
        GPUImageLightGrayscaleFilter filter = new GPUImageLightGrayscaleFilter();
        gpu.setFilter(filter);
        return gpu.getBitmapWithFilterApplied(originalBmp);
		
	}
	/**
	 * FastDocument 黑白文字
	 * @param context
	 * @param blurSize
	 * @param bmpUri
	 * @return
	 */
	public static Bitmap processFastDocument(Context context,
			eBlurSize blurSize, Uri bmpUri) {
		Bitmap originalBmp = decodeFile(context, bmpUri);
		return originalBmp == null ? null : processFastDocument(context, blurSize, originalBmp);
	}
	public static Bitmap processFastDocument(Context context,
			eBlurSize blurSize, Bitmap originalBmp) {
		// The enum's float sets the blur size of colorFilter's blur-and-grayscale stage.
		colorFilter thresholdFilter = new colorFilter(blurSize.getValue());

        GPUImage gpu = new GPUImage(context);
        gpu.setFilter(thresholdFilter);
        return gpu.getBitmapWithFilterApplied(originalBmp);
		
	}
	
	/**
	 * used for test the processFastAdaptiveThreshold
	 * @param context
	 * @param blurSize
	 * @param originalBmp
	 * @return
	 */
	public static Bitmap testprocessFastAdaptiveThreshold(Context context,float blurSize, Bitmap originalBmp)
	{
		// Takes a raw float instead of eBlurSize, so any blur size can be tried directly.
		GPUImageFastAdaptiveThresholdFilter filter = new GPUImageFastAdaptiveThresholdFilter(blurSize);
		GPUImage gpu = new GPUImage(context);
		gpu.setFilter(filter);
		return gpu.getBitmapWithFilterApplied(originalBmp);
		
	}
	public static Bitmap testprocessFastDocument(Context context,float blurSize, Bitmap originalBmp)
	{
		// Same as above, but with the document filter and a raw float blur size.
		GPUImageFastDocumentFilter filter = new GPUImageFastDocumentFilter(blurSize);
		GPUImage gpu = new GPUImage(context);
		gpu.setFilter(filter);
		return gpu.getBitmapWithFilterApplied(originalBmp);
		
	}
	public static Dialog createLoadingDialog(final Context context,String msg)
	{
		// Delegates with 0 degrees, so the dialog is not rotated.
		return createLoadingDialog(context, 0);
	}
	public static Dialog createLoadingDialog(final Context context,int degree)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// The dialog's content is the dialog_view layout found inside the inflated view, not the
		// whole inflated view.
		View v = inflater.inflate(R.layout.loading_dialog, null);
		RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.dialog_view);
		ImageView loadingImage = (ImageView)v.findViewById(R.id.img);
        Animation loadingAnimation = AnimationUtils.loadAnimation(context,R.anim.loading_animation);
        // The animation is started on the image before the dialog exists or is shown.
        loadingImage.startAnimation(loadingAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// degree rotates the whole dialog layout, in degrees as View.setRotation takes them.
		layout.setRotation(degree);
		// Not cancelable, so the back key does not dismiss it; the caller must dismiss it when the
		// work ends.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
