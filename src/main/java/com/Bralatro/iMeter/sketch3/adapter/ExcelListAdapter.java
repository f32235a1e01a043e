/*
 * Holds a grid of titled bitmaps, each with a selection flag, and draws a check icon that the user
 * can toggle per item. Two lists, pictures and checkList, are kept index-aligned: every add,
 * delete and rebuild touches both in the same order, and getView reads both by the same position.
 * Tapping the icon updates only the flag and the bound icon, while checkChangeState also asks the
 * view to redraw.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.RoundAngleImageView;
import com.Bralatro.iMeter.sketch3.util.SingleSketchView;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class ExcelListAdapter extends BaseAdapter{
	RelativeLayout.LayoutParams lp = null;
	private LayoutInflater inflater;
	private List<SingleSketchView> pictures = new ArrayList<SingleSketchView>();
	/**
	 * Runs parallel to pictures: entry i is the selected state of picture i, and it starts as
	 * false when the picture is added.
	 */
	ArrayList<Boolean> checkList = new ArrayList<Boolean>();
	
	
	public ExcelListAdapter(Context context){
		inflater=LayoutInflater.from(context);
	}
	
	/**
	 * Reads titles by the image index, so title needs at least as many entries as image; extra
	 * titles are ignored.
	 */
	public ExcelListAdapter(ArrayList<String> title,ArrayList<Bitmap> image, Context context){
		inflater = LayoutInflater.from(context);
		for(int count=0;count < image.size();count++){
		    SingleSketchView view = new SingleSketchView(title.get(count), image.get(count));
		    pictures.add(view);
		    checkList.add(false);
		}
	}
	//添加一条数据
	public void AddItem(SingleSketchView singleSketchView){
		pictures.add(singleSketchView);
		checkList.add(false);
	}
	
	public void AddItem(String title,Bitmap image){
		SingleSketchView view = new SingleSketchView(title, image);
		pictures.add(view);
		checkList.add(false);
	}

	//删除一条数据
	public void DeleteItem(int position){
		// Removing from both lists keeps later items aligned with their flags, and every index
		// after position drops by one.
		pictures.remove(position);
		checkList.remove(position);
	}
	//获取为选中的数据
	public ArrayList<Boolean> getSelectItem(){
		// Returns the live list, so later toggles show up in it without another call.
		return checkList;
	}
	
	@Override
	public int getCount() {
		
		if(pictures != null){
			return pictures.size();
		}
		return 1;
	}

	@Override
	public Object getItem(int position) {
		if( position >= pictures.size())
			return null;
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    Trace.i("getView!!!");
	    final ViewHolders viewHolder;
		if( convertView == null ){
		    Trace.i("convertView is null!!!");
		    convertView = inflater.inflate(R.layout.sketch_view_item, null);
			viewHolder = new ViewHolders();
			viewHolder.title = convertView.findViewById(R.id.ItemText);
			viewHolder.image = convertView.findViewById(R.id.ItemImage);
			viewHolder.checkImage = convertView.findViewById(R.id.ItemCheck);
			
			convertView.setTag(viewHolder);
		}else{
			Trace.i("convertView is ok!!!");
		    viewHolder = (ViewHolders) convertView.getTag();
		}
		// A recycled row is rebound fully here, with title, bitmap and icon, so nothing from its
		// previous item stays on screen.
		viewHolder.title.setText(pictures.get(position).getTitle());
		viewHolder.image.setImageBitmap(pictures.get(position).getImage());
        viewHolder.checkImage.setVisibility(View.VISIBLE);
        
		if(checkList.get(position)){
			viewHolder.checkImage.setImageResource(R.drawable.icon_check);
		}else{
			viewHolder.checkImage.setImageResource(R.drawable.icon_unchecked);
		}
		// A new listener is set on each bind and captures this position, so a recycled row toggles
		// the item it now shows. The tap updates only this row's icon and does not call
		// notifyDataSetChanged.
		viewHolder.checkImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(checkList.get(position)){
					checkList.set(position,false);
					viewHolder.checkImage.setImageResource(R.drawable.icon_unchecked);
				}else{
					checkList.set(position,true);
					viewHolder.checkImage.setImageResource(R.drawable.icon_check);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Flips the flag and redraws every row: a false flag at position 2 becomes true and its icon
	 * turns to the check.
	 */
	public void checkChangeState(int position){
		checkList.set(position, !checkList.get(position));
		notifyDataSetChanged();
	}

	/**
	 * Replaces both lists and resets every selection to false. A list taken earlier from
	 * getSelectItem no longer tracks the adapter. Does not notify.
	 */
	public void updateData(ArrayList<String> title,ArrayList<Bitmap> image){
		pictures = new ArrayList<SingleSketchView>();
		checkList = new ArrayList<Boolean>();
		for(int count=0;count < image.size();count++){
		    SingleSketchView view = new SingleSketchView(title.get(count), image.get(count));
		    pictures.add(view);
		    checkList.add(false);
		}
	}
}
