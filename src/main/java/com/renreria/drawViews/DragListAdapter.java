/*
 * Backs a reorderable list of page thumbnails for the photo editor. getView builds rows from the
 * shared Photo_item list, draws thumbnails from the application's memory cache, and reports select
 * and delete actions to Activity_EditPhoto. update moves an item during a drag and hides its row.
 * updateList then renames the page files so their numbered names follow the new order, and moves
 * the cache entries to the new keys. Each full image is cached under its path, each thumbnail
 * under "photolist" plus the path, and the first page also under "main" plus the path.
 */
package com.renreria.drawViews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.BitmapWorkerTask;
import com.appxy.tools.RecyclingBitmapDrawable;
import com.appxy.tools.Utils;
import com.easyinc.scanner.R;
import com.simpelapp.entity.Photo_item;
import com.renreria.tinyscanfree.Activity_EditPhoto;
import com.renreria.tinyscanfree.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DragListAdapter extends BaseAdapter {  

	/**
	 * Stored by reference, so the adds, removes and path changes made here are seen by whoever
	 * passed the list in.
	 */
	private ArrayList<Photo_item> mlist;
	private Context context;
	private Activity_EditPhoto editPhoto;
	private String photo_path;
	private LayoutInflater inflater;//视图容器 
	private boolean isChanged = false;  
	private boolean showItem = false;  
	/**
	 * Works with isChanged and showItem to hide a row: once update has run, the row at
	 * holdPosition stays invisible unless showDropItem(true) was called.
	 */
	private int holdPosition; 
	MyApplication mapp;
	/**
	 * Scratch space for updateList, holding each item's cached full image and thumbnail by index.
	 */
	private ArrayList<HashMap<String, Object>> mlist2;
	
	public DragListAdapter(Activity_EditPhoto editPhoto, Context context,ArrayList<Photo_item> mlist,String photo_path) {  
		this.context = context;  
		this.mlist = mlist;  
		this.editPhoto = editPhoto;
		this.photo_path  = photo_path;
		inflater = LayoutInflater.from(context); 
		mapp = MyApplication.getApplication(context);
		this.mlist2 = new ArrayList<HashMap<String, Object>>();
	}  
	
	public int getCount() {  
		return mlist.size();  
	}  
	
	@Override  
	public Object getItem(int position) {  
		// Returns null, so items have to be read from the list itself rather than through the
		// adapter.
		return null;  
	}  

	
	@Override  
	public long getItemId(int position) {  
		return position;  
	}  
	
	
	@SuppressLint("ViewHolder") 
	@Override  
	public View getView(final int position, View convertView, ViewGroup parent) { 
		   
		// A fresh row is inflated on every call and convertView is ignored, so no row state
		// carries over between positions.
		final ListItemView listItemView = new ListItemView();
		 //获得容器
		//具体的每个组件的实例对象
		View view = inflater.inflate(R.layout.photo_item, null);   
		listItemView.delete = (ImageView) view.findViewById(R.id.photo_item_delete);
		listItemView.rl = (RelativeLayout) view.findViewById(R.id.photo_item_rl);
		listItemView.rl2 = (RelativeLayout) view.findViewById(R.id.photo_item_rl2);
		listItemView.move = (ImageView) view.findViewById(R.id.photo_item_move);
		listItemView.photo = (ImageView) view.findViewById(R.id.photo_item_photo);
		listItemView.photo2 = (ImageView) view.findViewById(R.id.photo_item_photo2);
		  
		//为容器填入数据项 
		
		view.setTag(position);
		
		Photo_item item = mlist.get(position);
		String path = item.getPath();
		

		if(item.isShow()){
			listItemView.delete.setVisibility(View.VISIBLE);
			listItemView.move.setVisibility(View.VISIBLE);
		}else{
			listItemView.delete.setVisibility(View.INVISIBLE);
			listItemView.move.setVisibility(View.INVISIBLE);
		}
		
		// A thumbnail is decoded at 100 by 100 on a cache miss and stored for later calls. The
		// drawable class depends on whether the platform is Honeycomb or later.
		BitmapDrawable thumbnail  = mapp.getBitmapFromMemCache("photolist"+path);
		if(thumbnail==null){
			Bitmap bitmap = BitmapTools.getPhoto2(path, 100, 100);
			if (Utils.hasHoneycomb()) {
				thumbnail = new BitmapDrawable(context.getResources(),bitmap);
			} else {
				thumbnail = new RecyclingBitmapDrawable(context.getResources(),bitmap);
			}
			mapp.addBitmapToMemoryCache("photolist"+path,thumbnail);
		}
		
		// Thumbnails wider than tall use the photo view; square or portrait ones use photo2. For
		// example, 100x60 goes to photo, while 60x100 or 100x100 goes to photo2.
		if(thumbnail.getBitmap().getWidth()>thumbnail.getBitmap().getHeight()){
			listItemView.photo.setImageDrawable(thumbnail);
			listItemView.photo.setVisibility(View.VISIBLE);
			listItemView.photo2.setVisibility(View.GONE);
		}else{
			listItemView.photo2.setImageDrawable(thumbnail);
			listItemView.photo.setVisibility(View.GONE);
			listItemView.photo2.setVisibility(View.VISIBLE);
		}
		
		if(item.isSelected()){
			listItemView.rl2.setBackgroundColor(Color.rgb(36, 196, 164));
		}else{
			listItemView.rl2.setBackgroundResource(R.drawable.drag_click_selector);
		}
		
		listItemView.rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selection is exclusive: only the tapped position stays selected. The list
				// redraws, and then the editor is told which page to show.
				for(int j=0;j<mlist.size();j++){
					if(j==position){
						mlist.get(j).setSelected(true);
					}else{
						mlist.get(j).setSelected(false);
					}
				}
				notifyDataSetChanged();
				editPhoto.doUpdate(position);
			}
		});
		
		
		
		listItemView.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String m = "Are you sure you want to delete this page ?";
				Dialog alertDialog = new AlertDialog.Builder(context)
				.setMessage(m)
				.setPositiveButton("Yes",
				        new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog,
				                    int which) {
				            	// The reshow path is read before the item is removed, because the
				            	// removal shifts every later position down by one.
				            	String path = editPhoto.getReshowPath(position);
				            	File file = new File(mlist.get(position).getPath());
				                if (file.exists() && file.isFile()) {
				                	
				                	BitmapDrawable drawable  = mapp.getBitmapFromMemCache(file.getPath());
				    				// Cache entries are dropped only when the full image is
				    				// cached.
				    				if(drawable!=null){
				    					mapp.getmMemoryCache().remove(file.getPath());
				    					
				    					if(position==0){
				    						mapp.getmMemoryCache().remove("main"+file.getPath());
				    					}
				    					mapp.getmMemoryCache().remove("photolist"+file.getPath());
				    				}
				                	file.delete();
				                }

				                mlist.remove(position);
				                notifyDataSetChanged();
				                editPhoto.updateDelete(path);
				            	
				                
				            }
				        })
				.setNegativeButton("No",
				        new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            }
				        }).create();
				alertDialog.show();
			}
		});
		
		
		if(isChanged){
			//如果当前的 position等于拖拽的position 则将该item隐藏
			if(position == holdPosition&&!showItem){
				//不可见
				view.setVisibility(View.INVISIBLE);
			}
		}

		  
		return view;  
	}
	
	
	/**
	 * 更新拖拽的position
	 * @param newPosition
	 */
	
	public void update(int oldPosition, int newPosition){
		holdPosition = newPosition;
		Photo_item item = mlist.get(oldPosition);
		// With [A,B,C,D,E], moving 1 to 3 adds B at index 4, giving [A,B,C,D,B,E], then removes
		// index 1, giving [A,C,D,B,E]. Moving 3 to 1 adds D at index 1, giving [A,D,B,C,D,E], then
		// removes index 4, where the old copy has shifted, giving [A,D,B,C,E].
		if(oldPosition < newPosition){
			mlist.add(newPosition+1, item);
			mlist.remove(oldPosition);
		}else{
			mlist.add(newPosition, item);
			mlist.remove(oldPosition+1);
		}
		//当隐藏某个item时 当前该item为不可见
		isChanged = true;
		 
		notifyDataSetChanged();
		
		
		
	}
	
	public void updateList(){
		mlist2.clear();
		String path = mapp.getCurrentPath();
		int currentIndex = 0;
		// Snapshots each item's cached drawables before their cache entries are removed, so they
		// can be stored again under the renamed paths.
		for(int j=0;j<mlist.size();j++){
			BitmapDrawable drawable  = mapp.getBitmapFromMemCache(mlist.get(j).getPath());
			BitmapDrawable thumbnail  = mapp.getBitmapFromMemCache("photolist"+mlist.get(j).getPath());
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("path", drawable);
			hm.put("photopath", thumbnail);
			mlist2.add(hm);
		}
		
		for(int j=0;j<mlist.size();j++){
			File file = new File(mlist.get(j).getPath());
			mapp.getmMemoryCache().remove(mlist.get(j).getPath());
			mapp.getmMemoryCache().remove("photolist"+mlist.get(j).getPath());
			
			if(j==0){
				mapp.getmMemoryCache().remove("main"+mlist.get(j).getPath());
			}
			// Renaming every file to a .temp name first keeps a later rename from landing on a
			// file that still holds another page's old name.
			file.renameTo(new File(mlist.get(j).getPath()+".temp"));
		}
		
		mapp.clearReuseData();
		
		for(int j=0;j<mlist.size();j++){
			File file = new File(mlist.get(j).getPath()+".temp");
			String suffix = "";
			if(j<10){
				suffix = "00"+j;
			}else if(j<100){
				suffix = "0"+j;
			}else{
				suffix = ""+j;
			}
			// The new name keeps the first 15 characters of the old name and adds a three-digit
			// index: j=7 gives 007, j=42 gives 042 and j=123 gives 123. A name shorter than 15
			// characters makes substring throw.
			String rename = file.getName().substring(0, 15)+suffix+".jpg";
			File newfile = new File(photo_path+"/"+rename);
            file.renameTo(newfile);
            // This compares the old path, before setPath below; if no item matches the current
            // path, currentIndex stays 0.
            if(path.equals(mlist.get(j).getPath())){
            	currentIndex = j;
            }
            mlist.get(j).setPath(newfile.getPath());
           
            // Drawables are restored by index under the new keys, with the main key again only for
            // the first page.
            mapp.addBitmapToMemoryCache(mlist.get(j).getPath(),(BitmapDrawable) mlist2.get(j).get("path"));
            mapp.addBitmapToMemoryCache("photolist"+mlist.get(j).getPath(),(BitmapDrawable) mlist2.get(j).get("photopath"));
            if(j==0){
            	mapp.addBitmapToMemoryCache("main"+mlist.get(j).getPath(),(BitmapDrawable) mlist2.get(j).get("path"));
            }
		}
		
		notifyDataSetChanged();
		
		editPhoto.updateMove(currentIndex);
	}
	
	/**
	 * 设置是否显示被拖拽的item
	 */
	public void showDropItem(boolean showItem){
		this.showItem = showItem;
	}

	
	/**list_item控件*/  
	public final class ListItemView{
		public ImageView delete;  
		public RelativeLayout rl;
		public RelativeLayout rl2;
		public ImageView move;  
		public ImageView photo;
		public ImageView photo2;
	}

	public void loadBitmap(String path, ImageView imageView, String key) {
		
		if (key == null || path == null || imageView == null)
			return;
		
		
		// Work starts only when cancelPotentialWork returns true. A white placeholder decoded at
		// 200 by 240 is wrapped in an AsyncDrawable that ties the new task to the image view.
		if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
			// 当没有待执行的线程执行此任务
			// 创建线程，并与imageview关联
			BitmapWorkerTask task = new BitmapWorkerTask(context,imageView, key);
			Bitmap bm = BitmapTools
					.decodeBitmapFromResource(context.getResources(), R.drawable.white,
							200, 240);
			// 将创建的后台线程关联到ImageView
			BitmapWorkerTask.AsyncDrawable  asyncDrawable = new BitmapWorkerTask.AsyncDrawable(context.getResources(), bm, task);
			
			imageView.setImageDrawable(asyncDrawable);

			// 执行后台缩略图请求
			task.execute(path);
		}
	}  

	
	
	
	public void loadBitmap2(ImageView imageView, String path) {
		
		if (path == null || imageView == null)
			return;
		
		// Reads only from the cache; on a miss the drawable is null, which clears the image view.
		BitmapDrawable  bitmap = mapp.getBitmapFromMemCache(path);
		imageView.setImageDrawable(bitmap);
	}
	
}
