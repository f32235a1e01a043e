/*
 * Fills a Gallery with fixed-size image views whose pictures come from the "product_photo" URLs of
 * a JSON array, each loaded through AsyncPictureLoader. Each new view is tagged with its URL, so
 * the asynchronous callback can find the view again through the parent and set the picture once it
 * arrives.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.Bralatro.iMeter.sketch3.bean.AsyncPictureLoader;
import com.Bralatro.iMeter.sketch3.util.Trace;
import com.LandaRex.McRoom.R;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryAdapter extends BaseAdapter {
	private int mGalleryBackground;
	private Context cx;
	private int mWidth;
	private int mHeight;
	private JSONArray imgArray;
	private AsyncPictureLoader pictureLoader;

	public GalleryAdapter(Context c, JSONArray array, int width, int height) {
		cx = c;
		imgArray = array;
		mWidth = width;
		mHeight = height;
		TypedArray a = cx.obtainStyledAttributes(R.styleable.Gallery);
		// Resource id of the first attribute of the Gallery styleable, or 0 when it is unset, in
		// which case setBackgroundResource clears the background.
		mGalleryBackground = a.getResourceId(0, 0);
		a.recycle();
		pictureLoader = new AsyncPictureLoader();
	}

	@Override
	public int getCount() {
		return imgArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(cx);
			String url = "";
			// 加载URL图片
			Drawable drawable = null;
			try {
				url = imgArray.getJSONObject(position).getString("product_photo");
				// The tag must be set before loading, because the callback looks the view up by
				// this URL; if no view in the parent still carries it, the result is dropped.
				imageView.setTag(url);

				drawable = pictureLoader.loadDrawable(url, cx, false,
						new AsyncPictureLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = parent
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									} else {
										imageViewByTag
												.setImageResource(com.Metrica.Plan.R.drawable.photo_empty);
									}
								}
							}
						});
				// A null return means there is no picture yet, so the loading image shows until
				// the callback replaces it with the picture or with the empty photo.
				if (drawable == null) {
					imageView.setImageResource(com.Metrica.Plan.R.drawable.photo_load);
				} else {
					imageView.setImageDrawable(drawable);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Trace.e("XX1异常+++++" + e.getMessage());
				// A missing "product_photo" field or an index outside the array lands here and
				// shows the empty icon.
				imageView.setImageResource(com.Metrica.Plan.R.drawable.icon_empty);
			}

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Size, scaling and background are set once, when the view is created.
			imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
			imageView.setBackgroundResource(mGalleryBackground);
		}
		return imageView;
	}
}
