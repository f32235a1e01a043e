/*
 * Backs a sketch grid whose first cell is a create tile and whose other cells show one scene each.
 * Each scene cell has a thumbnail that Glide loads from a jpg file, and a check icon that marks
 * the scene for deletion. Grid positions are one ahead of list indices, so position p shows list
 * entry p - 1. The mark lives in each scene's delete field on the list object the caller passed
 * in, so the caller can read the marks there.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.RoundAngleImageView;
import com.Bralatro.iMeter.sketch3.SketchGridViewActivity1;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.luo.loAndroid.drawingboard.Mc_Scene;

import java.util.List;

public class SketchViewAdapter1 extends BaseAdapter{
	private List<Mc_Scene> list;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Casts the context, so the adapter must be built with a SketchGridViewActivity1; getView
	 * calls this for every scene cell.
	 */
	public SketchGridViewActivity1 getSketchGridViewActivity1(){
		return (SketchGridViewActivity1) context;
	}
	
	public SketchViewAdapter1(Context context,List<Mc_Scene> list){
		this.context = context;
		this.list = list;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// One extra cell holds the create tile at position 0.
		return list.size()+1;
	}

	@Override
	public Mc_Scene getItem(int position) {
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final View tempView;
		if( convertView == null ){
			convertView = inflater.inflate(R.layout.sketch_view_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = convertView.findViewById(R.id.ItemText);
			viewHolder.image = convertView.findViewById(R.id.ItemImage);
			viewHolder.checkImage = convertView.findViewById(R.id.ItemCheck);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		tempView = convertView;
		
		if(position == 0){
			// The create tile hides the check icon, since it has no scene to mark.
			viewHolder.checkImage.setVisibility(View.GONE);
			viewHolder.title.setText(context.getString(R.string.create));
			viewHolder.image.setImageResource(R.drawable.new_add);
		}else{
			final Mc_Scene mc_scene = list.get(position-1);
			viewHolder.title.setText(mc_scene.getS_name());
			int gHighSelectIndex = getSketchGridViewActivity1().gHighSelectIndex;
			String signatureKey = "";
			// The highlighted scene, list index gHighSelectIndex, gets a random signature, so
			// Glide treats its thumbnail as a new key and reloads the file. The other scenes share
			// an empty key and can come from Glide's cache. With gHighSelectIndex 2, position 3
			// reloads.
			if(gHighSelectIndex+1==position){
				signatureKey += Math.random();
			}else{
				signatureKey += "";
			}
			Glide.with(context)
				.load(Constant.SDCARD.concat("ListShot/").concat(mc_scene.getImageFileName()).concat(".jpg"))
				.signature(new StringSignature(signatureKey))//更新图片，用此生效
				.crossFade()
				.placeholder(R.drawable.placeholder)
				.into(viewHolder.image);
	        viewHolder.checkImage.setVisibility(View.VISIBLE);
			viewHolder.checkImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the scene's own flag and mirrors it on the row view under the
					// adapter_state key.
					mc_scene.delete = (!mc_scene.delete);
					tempView.setTag(R.id.adapter_state,mc_scene.delete);
					viewHolder.checkImage.setImageResource(mc_scene.delete?R.drawable.icon_check:R.drawable.icon_unchecked);
				}
			});
			// The icon is set from the scene's flag on every bind, so a recycled cell shows the
			// state of the scene it now holds.
			viewHolder.checkImage.setImageResource(mc_scene.delete?R.drawable.icon_check:R.drawable.icon_unchecked);
		}
		return tempView;
	}

}
