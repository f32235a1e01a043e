/*
 * Lists measurement records stored as string maps, one row each, showing an id, a name, a
 * description, an angle and a length. Records are added, replaced by index, removed or cleared
 * directly on the backing list, and none of these calls notifies the view. Rows are recycled
 * through a holder stored in the view tag.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Metrica.Plan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasureListAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private Activity cx;
	private ArrayList<HashMap<String, String>> dataList;

	public MeasureListAdapter(Activity cx) {
		this.cx = cx;
		mInflator = this.cx.getLayoutInflater();
		dataList = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	public void addDataList(HashMap<String, String> hashMap) {
		this.dataList.add(hashMap);
	}
	
	/**
	 * Replaces the record at index, which must already exist, because ArrayList.set does not
	 * append.
	 */
	public void updateDataListIndex(HashMap<String, String> hashMap,int index){
		this.dataList.set(index, hashMap);
	}

	public void removeDataList(int index) {
		this.dataList.remove(index);
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	public HashMap<String, String> getHashMap(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.measure_data, null);
			viewHolder = new ViewHolder();
			viewHolder.sketch_id = convertView
					.findViewById(R.id.sketch_id);
			viewHolder.name = convertView.findViewById(R.id.measure_name);
			viewHolder.length = convertView.findViewById(R.id.length);
			viewHolder.gradient = convertView.findViewById(R.id.gradient);
			viewHolder.description = convertView.findViewById(R.id.description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> row = dataList.get(position);
		viewHolder.sketch_id.setText(row.get("sketch_id"));
		viewHolder.name.setText(row.get("measure_name"));
		viewHolder.description.setText(row.get("description"));
		// The angle is read from the "inlince" key. A missing or blank value leaves the field
		// empty; otherwise a degree sign is appended, so "12.5" shows as "12.5°".
		String gradientStr = row.get("inlince");
		if(gradientStr==null||"".equals(gradientStr.trim())){
			viewHolder.gradient.setText("");
		}else{
			viewHolder.gradient.setText(gradientStr+"°");
		}
		String lengthStr = row.get("measure_data");
		// A missing value or "0" shows as "0.000m"; any other value is shown as stored, with no
		// unit added.
		if(lengthStr==null||"0".equals(lengthStr.trim())){
			viewHolder.length.setText("0.000m");
		}else{
			viewHolder.length.setText(""+row.get("measure_data"));
		}
		return convertView;
	}

	public void clear() {
		dataList.clear();
	}

	class ViewHolder {
		TextView sketch_id,name,length,gradient,description;
	}

}
