/*
 * Fills a grid of folder and document cells from Photo_info entries. Each getView picks a folder
 * or file layout by isFolder, sizes the cell from the application's display width, its isPad flag
 * and the screen orientation, then sets the selection overlays from isCheck and the isse flag.
 * File cells also show a thumbnail of their first image. It comes straight from the MyApplication
 * memory cache when present; otherwise loadBitmap decodes it through a BitmapWorkerTask. The
 * adapter shares display metrics and that bitmap cache with the rest of the app through mapp.
 */
package com.renreria.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.BitmapWorkerTask;
import com.easyinc.scanner.R;
import com.simpelapp.entity.Photo_info;
import com.renreria.tinyscanfree.MyApplication;

import java.io.File;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Context context;
    private List<Photo_info> mlist2;
    private LayoutInflater inflater;

    /**
     * Display width captured once at construction; getView asks mapp for the width again on every
     * call.
     */
    private int screenWidth;
    private MyApplication mapp;
    /**
     * Selection mode. When true, every cell built afterwards shows beijing4, and unchecked cells
     * also show beijing3; cells already on screen change only when rebuilt.
     */
    public boolean isse = false;

    public GridAdapter(Context context, List<Photo_info> mlist) {
        this.context = context;
        this.mlist2 = mlist;
        this.inflater = LayoutInflater.from(context);//加载布局
        mapp = MyApplication.getApplication(context);
        this.screenWidth = mapp.getDisplaywidth();//得到屏幕宽度
    }

    @Override
    public int getCount() {   //返回条目的个数
        return mlist2.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {	//返回应用程序中指定条目的ID
        // The ID is the position itself.
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // minfo stays null when the list holds null at this position.
        Photo_info minfo = null;
        if (mlist2.get(position) != null) {
            minfo = mlist2.get(position);
        }
        // A fresh holder and a fresh inflated layout are made per call; convertView is not reused,
        // so any view not touched below keeps its layout default.
        ListItemView listItemView = new ListItemView();
        // Folder cells get a folder icon and a document count, while file cells get a creation
        // time and a page count. Both share image, the three beijing overlays and folder_name.
        if (minfo.isFolder()) {
            convertView = inflater.inflate(R.layout.griditem3_grid_folder_item, null);
            listItemView.gridview_folder_relativelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_folder_relativelayout);

            listItemView.grid_item3_folderimage = (ImageView) convertView.findViewById(R.id.grid_item3_folderimage);
            listItemView.image = (ImageView) convertView.findViewById(R.id.grid_item3_image1);
            listItemView.beijing2 = (ImageView) convertView.findViewById(R.id.griditem3_image2);
            listItemView.beijing4 = (ImageView) convertView.findViewById(R.id.griditem3_image3);
            listItemView.beijing3 = (ImageView) convertView.findViewById(R.id.griditem3_image4);
            listItemView.folder_name = (TextView) convertView.findViewById(R.id.griditem3_folder);
            listItemView.doc_num = (TextView) convertView.findViewById(R.id.griditem3_folder_textcount);
        } else {
            convertView = inflater.inflate(R.layout.griditem3_file_item, null);
            listItemView.gridview_file_relativelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_file_relativelayout);
            listItemView.image = (ImageView) convertView.findViewById(R.id.grid_item3_image1);
            listItemView.beijing2 = (ImageView) convertView.findViewById(R.id.griditem3_image2);
            listItemView.beijing4 = (ImageView) convertView.findViewById(R.id.griditem3_image3);
            listItemView.beijing3 = (ImageView) convertView.findViewById(R.id.griditem3_image4);
            listItemView.folder_name = (TextView) convertView.findViewById(R.id.griditem3_folder);
            listItemView.creat_time = (TextView) convertView.findViewById(R.id.griditem3_time);
            listItemView.page_num = (TextView) convertView.findViewById(R.id.griditem3_text);
        }

        if (minfo != null) {
            if (minfo.isFolder()) {
                // Pads use 3 columns less 80dp in portrait or 5 columns less 120dp in landscape;
                // phones use 2 columns less 45dp. Only the portrait and landscape branches assign
                // params on a pad. Phone example at 1080px and density 3: dip2px(45)=135, so the
                // width is (1080-135)/2=472. The height is (int)(472*1.2)+dip2px(48), which is
                // 566+144=710.
                LinearLayout.LayoutParams params = null;
                if(mapp.isPad()){
                	if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
                		params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()- dip2px(80))/3, (int)(((mapp.getDisplaywidth()- dip2px(80))/3)*1.2)+dip2px(56));
                	}else if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
                		params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()- dip2px(120))/5, (int)(((mapp.getDisplaywidth()- dip2px(120))/5)*1.2)+dip2px(56));                		   		
                	}
                }else{
                	params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()-dip2px(45))/2, (int)(((mapp.getDisplaywidth()-dip2px(45))/2)*1.2)+dip2px(48));
                }
                listItemView.gridview_folder_relativelayout.setLayoutParams(params);
                int num = minfo.getImage_num();
                listItemView.folder_name.setText(minfo.getShowname());
                listItemView.doc_num.setText("" + num);
                listItemView.grid_item3_folderimage.setVisibility(View.VISIBLE);
                // A checked cell shows beijing2 and hides beijing3. An unchecked cell hides
                // beijing2 and shows beijing3 only in isse mode, otherwise keeping the layout's
                // default.
                if (minfo.isCheck()) {
                    listItemView.beijing2.setVisibility(View.VISIBLE);
                    listItemView.beijing3.setVisibility(View.INVISIBLE);
                } else {
                    listItemView.beijing2.setVisibility(View.INVISIBLE);
                    if (isse) {
                        listItemView.beijing3.setVisibility(View.VISIBLE);
                    }
                }
                if (isse) {
                    listItemView.beijing4.setVisibility(View.VISIBLE);
                }

            } else {
                LinearLayout.LayoutParams params = null;
                if(mapp.isPad()){
                	if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
                		// The same sizing as folder cells, but each file cell is 2px wider;
                		// heights match.
                		params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()- dip2px(80))/3+2, (int)(((mapp.getDisplaywidth()- dip2px(80))/3)*1.2)+dip2px(56));
                	}else if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
                		params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()- dip2px(120))/5+2, (int)(((mapp.getDisplaywidth()- dip2px(120))/5)*1.2)+dip2px(56));                		   		
                	}
                }else{
                	params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()-dip2px(45))/2+2, (int)(((mapp.getDisplaywidth()-dip2px(45))/2)*1.2)+dip2px(48));
                }
                listItemView.gridview_file_relativelayout.setLayoutParams(params);
                // Needs at least one entry in getImage_name(), since get(0) throws on an empty
                // list. The "main" prefix keeps grid thumbnails apart from the full page images
                // that MyPageAdapter caches under the bare path.
                String image_Path = minfo.getImage_name().get(0);
                String cacheKey = "main" + image_Path;
                int num = minfo.getImage_num();
                if (minfo.isCheck()) {
                    listItemView.beijing2.setVisibility(View.VISIBLE);
                    listItemView.beijing3.setVisibility(View.INVISIBLE);
                } else {
                    listItemView.beijing2.setVisibility(View.INVISIBLE);
                    if (isse) {
                        listItemView.beijing3.setVisibility(View.VISIBLE);
                    }
                }
                if (isse) {
                    listItemView.beijing4.setVisibility(View.VISIBLE);
                }
                String name = minfo.getName();
                // On a cache hit the drawable is set at once; on a miss loadBitmap starts an
                // asynchronous decode of the file.
                if (mapp.getBitmapFromMemCache(cacheKey) != null) {
                    loadBitmap2(listItemView.image,cacheKey);
                } else {
                    loadBitmap(image_Path, listItemView.image,cacheKey);

                }
                listItemView.page_num.setText("" + num);
                listItemView.folder_name.setText(minfo.getShowname());
                listItemView.creat_time.setText(minfo.getTime());

            }
        }
        return convertView;
    }


    public final class ListItemView {
        public RelativeLayout gridview_folder_relativelayout;
        public RelativeLayout gridview_file_relativelayout;
        public ImageView image;
        public ImageView beijing2;
        public ImageView image2;
        public ImageView image2_k;
        public ImageView grid_item3_folderimage;
        public ImageView image4;
        public ImageView image3;
        public ImageView image4_k;
        public ImageView image3_k;
        public ImageView beijing3;
        public ImageView beijing4;
        public TextView page_num;
        public TextView doc_num;
        public TextView folder_name;
        public TextView creat_time;
    }



    /**
     * Returns early, leaving the layout's own image, when any argument is null or the file at path
     * does not exist. A task starts only when BitmapWorkerTask.cancelPotentialWork returns true. A
     * white placeholder decoded at 200x240, wrapped in an AsyncDrawable with the task, goes on the
     * view before task.execute(path). The task receives name, the cacheKey, at construction.
     */
    public void loadBitmap(String path, ImageView imageView,String name) {
        if(name ==null || path ==null || imageView ==null){
            return;
        }
        if(!new File(path).exists()){
            return;
        }
        if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView,name);
            Bitmap bm = BitmapTools.decodeBitmapFromResource(context.getResources(), R.drawable.white, 200,240);
            final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(context.getResources(), bm, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(path);
        }
    }

    /**
     * Reads the cache again, so if the entry was evicted after getView's check, the view is given
     * a null drawable.
     */
    public void loadBitmap2(ImageView imageView,String name) {
        if(name ==null  || imageView ==null){
            return;
        }
        BitmapDrawable bitmap = mapp.getBitmapFromMemCache(name);
        imageView.setImageDrawable(bitmap);
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 45dp at density 1.5 gives
        // 67.5+0.5=68.0, so 68px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    private int px2dip(float pxValue) {
        // The inverse conversion with the same rounding: 135px at density 3.0 gives 45+0.5=45.5,
        // which truncates to 45dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


}
