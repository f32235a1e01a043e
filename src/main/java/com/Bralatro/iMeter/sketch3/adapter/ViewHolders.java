package com.Bralatro.iMeter.sketch3.adapter;

/**
 * The views of one project tile (sketch_view_item), kept in the tile's tag.
 */
class ViewHolders extends ViewHolder {
}
