/*
 * Shows measurement records held as string maps in a list, one row per record, with a 1-based row
 * number, a time, an id text, a measurement-type label and up to four values with unit suffixes.
 * Callers add, remove or clear records directly, and none of these calls notifies the view.
 * getView fills recycled rows through a holder stored in the view tag. setHolder picks each
 * value's suffix from the numeric type together with the current unit fields set by setUnit.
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

/**
 * 
 * @ClassName: DataListAdapter
 * @Description: 测量数据列表的Adapter
 */
public class DataListAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private Activity cx;
	private ArrayList<HashMap<String, String>> dataList;
	/**
	 * Linear suffix; the area and volume suffixes below go with it, and setUnit keeps the three in
	 * step for "m" and "ft".
	 */
	private String unit = "m";
	private String unitArea = "m²";
	private String unitVolume = "m³";

	public DataListAdapter(Activity cx) {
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

	public void removeDataList(int index) {
		this.dataList.remove(index);
	}

	/**
	 * Only "m" and "ft" reset the area and volume suffixes; any other value changes the linear
	 * suffix alone and keeps the previous squared and cubed suffixes. Rows already on screen keep
	 * their text until they are redrawn.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
		if ("m".equals(unit)) {
			unitArea = "m²";
			unitVolume = "m³";
		} else if ("ft".equals(unit)) {
			unitArea = "ft²";
			unitVolume = "ft³";
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflator.inflate(R.layout.data_mea_all_main, null);
			viewHolder = new ViewHolder();
			viewHolder.Delete_id = view.findViewById(R.id.delete_id);
			viewHolder.Name_Type = view.findViewById(R.id.name_type);
			viewHolder.All_Length = view
					.findViewById(R.id.all_length);
			viewHolder.length1 = view.findViewById(R.id.length1);
			viewHolder.length2 = view.findViewById(R.id.length2);
			viewHolder.length3 = view.findViewById(R.id.length3);
			viewHolder.dataTime = view.findViewById(R.id.dataTime);
			viewHolder.count = view.findViewById(R.id.count);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		HashMap<String, String> hashMap = dataList.get(position);
		// Numbering follows position, so it shifts after removeDataList: removing index 0 turns
		// the old row 2 into row 1.
		viewHolder.count.setText(String.valueOf(position + 1));
		viewHolder.dataTime.setText(hashMap.get("data_time"));
		viewHolder.Delete_id.setText(hashMap.get("delete_id"));
		setHolder(viewHolder, hashMap);
		return view;
	}

	public void clear() {
		dataList.clear();
	}

	class ViewHolder {
		TextView Delete_id;
		TextView Name_Type;
		TextView length1;
		TextView length2;
		TextView length3;
		TextView All_Length;
		TextView dataTime;
		TextView count;
	}

	/**
	 * Reads "name_type" as a decimal integer; Integer.parseInt throws if the key is missing or the
	 * text is not numeric. Types 0 to 17 each map to their own label, and any other number maps to
	 * the unknown label.
	 */
	private void setHolder(ViewHolder viewHolder, HashMap<String, String> hashMap) {
		String Name_Type = hashMap.get("name_type");
		String All_Length = hashMap.get("all_length");

		String length_1 = hashMap.get("length1");
		String length_2 = hashMap.get("length2");
		String length_3 = hashMap.get("length3");

		int type = Integer.parseInt(Name_Type);
		int strID = R.string.measure_unknow;
		switch (type) {
		case 0:
			strID = R.string.measure_0;
			break;
		case 1:
			strID = R.string.measure_1;
			break;
		case 2:
			strID = R.string.measure_2;
			break;
		case 3:
			strID = R.string.measure_3;
			break;
		case 4:
			strID = R.string.measure_4;
			break;
		case 5:
			strID = R.string.measure_5;
			break;
		case 6:
			strID = R.string.measure_6;
			break;
		case 7:
			strID = R.string.measure_7;
			break;
		case 8:
			strID = R.string.measure_8;
			break;
		case 9:
			strID = R.string.measure_9;
			break;
		case 10:
			strID = R.string.measure_10;
			break;
		case 11:
			strID = R.string.measure_11;
			break;
		case 12:
			strID = R.string.measure_12;
			break;
		case 13:
			strID = R.string.measure_13;
			break;
		case 14:
			strID = R.string.measure_14;
			break;
		case 15:
			strID = R.string.measure_15;
			break;
		case 16:
			strID = R.string.measure_16;
			break;
		case 17:
			strID = R.string.measure_17;
			break;
		}
		viewHolder.Name_Type.setText(cx.getString(strID));

		// The total gets an area suffix for types 4, 11, 14 and 15, a volume suffix for 5, 16 and
		// 17, and the linear suffix otherwise: type 4 with "12.5" under "m" shows "12.5m²".
		StringBuilder sb = new StringBuilder();
		sb.append(All_Length);
		if (type == 4 || type == 14 || type == 15 || type == 11) {
			sb.append(unitArea);
		} else if (type == 5 || type == 16 || type == 17) {
			sb.append(unitVolume);
		} else {
			sb.append(unit);
		}
		viewHolder.All_Length.setText(sb.toString());

		sb.setLength(0);
		// Appending a missing value writes the text "null", so the indexOf check blanks absent
		// fields; a stored value that contains "null" is blanked as well.
		sb.append(length_1);
		if (sb.indexOf("null") == -1) {
			// Types 6 and 8 show the first value in degrees, so "30" becomes "30°"; types 14 to 17
			// use the area or volume suffix.
			if (type == 14 || type == 15) {
				sb.append(unitArea);
			} else if (type == 16 || type == 17) {
				sb.append(unitVolume);
			} else if (type == 8 || type == 6) {
				sb.append("°");
			} else {
				sb.append(unit);
			}
			viewHolder.length1.setText(sb.toString());
		} else {
			viewHolder.length1.setText("");
		}

		sb.setLength(0);
		sb.append(length_2);
		if (sb.indexOf("null") == -1) {
			// Unlike the first value, type 11 also counts as an area here.
			if (type == 14 || type == 15 || type == 11) {
				sb.append(unitArea);
			} else if (type == 16 || type == 17) {
				sb.append(unitVolume);
			} else {
				sb.append(unit);
			}
			viewHolder.length2.setText(sb.toString());
		} else {
			viewHolder.length2.setText("");
		}

		sb.setLength(0);
		sb.append(length_3);
		if (sb.indexOf("null") == -1) {
			// Types 9 and 10 read the third value as an angle; every other type uses the linear
			// suffix.
			if (type == 9 || type == 10) {
				sb.append("°");
			} else {
				sb.append(unit);
			}
			viewHolder.length3.setText(sb.toString());
		} else {
			viewHolder.length3.setText("");
		}
	}
}
