package com.Bralatro.iMeter.sketch3.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.RoundAngleImageView;

/**
 * The views of one sketch_view_item tile, kept in the tile's tag.
 */
class ViewHolder {
    TextView title;
    RoundAngleImageView image;
    ImageView checkImage;
}
