/*
 * Pages through Photo_item images in zoomable ImageViewTouch views. Each page is inflated when the
 * pager instantiates it, tagged with its item, and given a drawable. The drawable comes from the
 * application's memory cache keyed by the item's path, or is decoded from the file at a 300x400
 * bound, rotated in batch mode, then cached. instantiateItem returns the page view itself as the
 * key object, which is why isViewFromObject compares identity and destroyItem removes that same
 * view.
 */
package com.renreria.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.RecyclingBitmapDrawable;
import com.appxy.tools.Utils;
import com.easyinc.scanner.R;
import com.simpelapp.entity.Photo_item;
import com.renreria.tinyscanfree.MyApplication;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.List;

public class MyPageAdapter extends PagerAdapter {
	Context context;
	public List<Photo_item> mlist;
	
	/**
	 * When true, freshly decoded bitmaps are rotated before caching. Because the cache key is only
	 * the path, an image cached under one isbatch value is reused unchanged under the other.
	 */
	public boolean isbatch = false;
	MyApplication mapp;
	
	public MyPageAdapter(Context context, List<Photo_item> mlist) {
		this.context = context;
		this.mlist = mlist;
		this.mapp = MyApplication.getApplication(context);
	}
	// 返回视图集合的总大小
	@Override
	public int getCount() {
		return mlist.size();
	}
	@SuppressLint("InflateParams")
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.myviewpager_item_photo, null);
		// 显示图片
		if (mlist.get(position) !=null) {
			// The page view carries its Photo_item as its tag.
			view.setTag(mlist.get(position));
			ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.photo);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			// The white background is all that shows when the drawable ends up null.
			imageView.setBackgroundResource(R.drawable.white);
			BitmapDrawable drawable = mapp.getBitmapFromMemCache(mlist.get(position).getPath());
            // Decodes only when nothing is cached and the file exists. If neither holds, drawable
            // stays null and the page shows only the white background.
            if(drawable==null&&new File(mlist.get(position).getPath()).exists()){
                //对图片进行处理 使之适用于各种手机
                Bitmap bitmap = BitmapTools.getPhoto2(mlist.get(position).getPath(), 300, 400);
	            if(isbatch){
	    			if(mapp.isPad()){
	    				// Pad front case: orientation 1 or 3 rotates by -(o*90)-180, so 1 gives
	    				// -270 and 3 gives -450. Other values rotate by -(o*90), so 0 gives 0 and
	    				// 2 gives -180.
	    				if(mapp.isFront()){
	    					Matrix matrix = new Matrix();
	    					if(mapp.getOritation()==1||mapp.getOritation()==3){
	    						matrix.postRotate(-mapp.getOritation()*90-180);
	    					}else{
	    						matrix.postRotate(-mapp.getOritation()*90);
	    					}
	    					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
	    				}else{
	    					Matrix matrix = new Matrix();
	    					matrix.postRotate(-mapp.getOritation()*90);
	    					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
	    				}
	    			}else{
	    				// On phones only bitmaps wider than tall are rotated, and by
	    				// getOritation() degrees directly, with no multiplication by 90.
	    				if(bitmap!=null&&bitmap.getWidth()>bitmap.getHeight()){
	    					Matrix matrix = new Matrix();
	    					matrix.postRotate(mapp.getOritation());
	    					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
	    				}
	    			}
	            }
                // Utils.hasHoneycomb chooses between a plain BitmapDrawable and a
                // RecyclingBitmapDrawable. Either one is cached under the item's path for later
                // pages.
                if (Utils.hasHoneycomb()) {
                    drawable = new BitmapDrawable(context.getResources(),bitmap);
                } else {
                    drawable = new RecyclingBitmapDrawable(context.getResources(),bitmap);
                }
                mapp.addBitmapToMemoryCache(mlist.get(position).getPath(),drawable);
            }
            // Passes the view's current display matrix along with the drawable.
            imageView.setImageDrawable(drawable,imageView.getDisplayMatrix(), -1f, -1f);
		}
		// 添加视图
		container.addView(view);
		return view;
	}
	// 销毁视图
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
