/*
 * Tutorial screen that pages through five drawable images, with a row of dot indicators below
 * them. onCreate builds one dot and one page view per image. The pager adapter adds and removes
 * those same page views by position. The page-change listener stores currentIndex and highlights
 * the matching dot. The touch listener reads currentIndex, so a left swipe on the last page sets
 * result 1 and closes the screen.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.util.DealImage;

public class MainTeacher extends Activity implements View.OnTouchListener {
	private ViewPager viewPager;
	private ViewGroup main;
	private ViewGroup group;
	private ImageView imageViewCurr;
	/**
	 * The length of this array sets the number of pages and dots.
	 */
	private int[] imageArray;
	private ImageView[] imageViewTip;
	private ImageView[] imageView;
	private TextView backView;
	/**
	 * X coordinate of the last ACTION_DOWN, used to measure swipe distance on move.
	 */
	private int lastX = 0;
	private int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, which runs at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		main = (ViewGroup) getLayoutInflater().inflate(R.layout.tutortial_list,
				null);

		group = main.findViewById(R.id.viewGroup);
		viewPager = main.findViewById(R.id.guidePages);
		backView = main.findViewById(R.id.backId);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager.setOnTouchListener(this);

		// 加载要显示教程的图片
		imageArray = new int[] { R.drawable.tech1, R.drawable.tech2,
				R.drawable.tech7, R.drawable.tech4, R.drawable.tech5 };
		imageViewTip = new ImageView[imageArray.length];
		imageView = new ImageView[imageArray.length];

		for (int i = 0; i < imageArray.length; i++) {
			imageViewCurr = new ImageView(this);

			// Each dot is 12 by 12 pixels, with a 10-pixel gap on its right.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					12, 12);
			layoutParams.setMargins(0, 0, 10, 0);
			imageViewCurr.setLayoutParams(layoutParams);
			imageViewCurr.setScaleType(ImageView.ScaleType.FIT_CENTER);

			imageViewTip[i] = imageViewCurr;
			if (i == 0) {
				// 默认选中第一张图片
				imageViewTip[i].setBackgroundResource(R.drawable.page_now);
			} else {
				imageViewTip[i].setBackgroundResource(R.drawable.page);
			}
			group.addView(imageViewTip[i]);
		}

		for (int i = 0; i < imageArray.length; i++) {
			imageViewCurr = new ImageView(this);

			imageView[i] = imageViewCurr;
			imageViewCurr.setImageBitmap(DealImage.readBitMaps(this,
					imageArray[i]));
			imageViewCurr.setScaleType(ImageView.ScaleType.CENTER);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, 0);
			layoutParams.setMargins(0, 0, 0, 0);
			imageViewCurr.setLayoutParams(layoutParams);
		}

		setContentView(main);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 滑动页面时调用；在最后一页向左滑动时结束
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:// 记录按下时的坐标
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = event.getX();
			// The move case falls through to default, which only breaks.
			if (lastX - currentX > 100) {
				if (currentIndex == imageArray.length - 1) {
					setResult(1);
					finish();
				}
			}
		default:
			break;
		}
		return false;
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageArray.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * getCount equals imageView.length, so the modulo leaves the position unchanged. Each
		 * position maps to one fixed, reused ImageView.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageView[position
					% imageView.length]);
		}

		/**
		 * Returns the view itself as the page key, which matches the identity test in
		 * isViewFromObject.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(
					imageView[position % imageView.length], 0);
			return imageView[position % imageView.length];
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			position = position % imageView.length;
			setImageBackground(position);

		}

		/**
		 * Besides updating the dots, this sets the currentIndex that onTouch checks against the
		 * last page.
		 */
		private void setImageBackground(int selectItems) {
			currentIndex = selectItems;
			for (int i = 0; i < imageViewTip.length; i++) {
				if (i == selectItems) {
					imageViewTip[i].setBackgroundResource(R.drawable.page_now);
				} else {
					imageViewTip[i].setBackgroundResource(R.drawable.page);
				}
			}
		}
	}
}
