/*
 * Lists Photo_info entries by their show name, building every row from the group_item2 layout on
 * each getView call. The last row is special: it hides the first image and shows the second, which
 * gets the moveout_yichu drawable when isout was true at construction.
 */
package com.renreria.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easyinc.scanner.R;
import com.simpelapp.entity.Photo_info;

import java.util.ArrayList;
import java.util.HashMap;

public class CopyAdapter extends BaseAdapter {
    Context context;
    ArrayList<Photo_info> mlist;
    LayoutInflater inflater;
    boolean isout;
    HashMap<String,Object> hm;
    public CopyAdapter(Context context, ArrayList<Photo_info> mlist,boolean isout) {
        this.context = context;
        this.mlist = mlist;
        this.isout = isout;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mlist.size();
    }
    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row ID is just the position, so IDs shift when the list changes.
        return position;
    }
    @SuppressLint("ViewHolder")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = new ListItemView();
        // Inflates a new row on every call rather than reusing convertView, so the holder tag set
        // below is not read back by this method.
        convertView = inflater.inflate(R.layout.group_item2, null);
        listItemView.text = (TextView) convertView.findViewById(R.id.group_item2_text);
        listItemView.image = (ImageView) convertView.findViewById(R.id.group_item2_image);
        listItemView.image2 = (ImageView)convertView.findViewById(R.id.group_item2_image2);
        convertView.setTag(listItemView);
        listItemView.text.setText(mlist.get(position).getShowname());
        
        // Only the final position takes this branch: with 4 items, only position 3 shows image2
        // and hides image.
        if(position == mlist.size()-1){
        	listItemView.image.setVisibility(View.INVISIBLE);
        	// When isout is false, image2 keeps whatever drawable the layout gives it.
        	if(isout){
            	listItemView.image2.setImageResource(R.drawable.moveout_yichu);
            }
        	listItemView.image2.setVisibility(View.VISIBLE);
        }else{
        	listItemView.image.setVisibility(View.VISIBLE);
        	listItemView.image2.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    public final class ListItemView {
        public ImageView image;
        public ImageView image2;
        public TextView text;

    }
}
