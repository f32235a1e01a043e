/*
 * Generic RecyclerView adapter base that holds a context, an item list and an item-click listener,
 * while subclasses create and bind the holders. Holders built on BaseViewHolder wire a click on
 * the whole item view to that listener. They report the holder's adapter position as read at click
 * time.
 */
package com;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Metrica.Plan.R;

import java.util.List;

public abstract class BaseStaggeredGridAdapter<VH extends BaseStaggeredGridAdapter.BaseViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected List<T> list;
    protected OnItemClickListener onItemClickListener;

    public BaseStaggeredGridAdapter(Context context, @NonNull List<T> list) {
        this.context = context;
        setData(list);
    }

    /**
     * The caller's list is kept by reference and observers are not notified, so replacing data
     * after the adapter is attached needs a separate notify call.
     */
    public void setData(List<T> list) {
        this.list = list;
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class BluetoothDeviceViewHolder extends BaseViewHolder {
        public TextView name, address;

        public BluetoothDeviceViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            name = itemView.findViewById(R.id.ble_name);
            address = itemView.findViewById(R.id.ble_address);
        }
    }

    abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView, final OnItemClickListener onItemClickListener) {
            super(itemView);
            // The listener is captured when the holder is built, so setOnItemClickListener must
            // run before holders are created. Holders made while it was null never respond to
            // clicks.
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClickListener(itemView, getAdapterPosition());
                    }
                });
            }
        }

    }

    /**
     * RecyclerView item监听器.
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int index);
    }
}
