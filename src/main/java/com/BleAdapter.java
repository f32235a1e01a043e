/*
 * Lists discovered Bluetooth devices, appending each new named device as results arrive and
 * showing its name and address in a ble_container row.
 */
package com;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Metrica.Plan.R;

import java.util.List;

public class BleAdapter extends BaseStaggeredGridAdapter<BaseStaggeredGridAdapter.BluetoothDeviceViewHolder, BluetoothDevice> {

    public BleAdapter(Context context, List<BluetoothDevice> list) {
        super(context, list);
    }

    public BluetoothDevice getItem(int position) {
        return this.list.get(position);
    }

    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }

    public void addDevice(BluetoothDevice device) {
        // Devices that report no name are dropped. contains relies on BluetoothDevice equality,
        // which compares addresses, so repeated results for one device add only a single row.
        if (device.getName() == null) return;
        if (!this.list.contains(device)) {
            this.list.add(device);
            notifyItemInserted(this.list.size() - 1);
        }
    }

    @Override
    public BluetoothDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.ble_container, parent, false);
        return new BluetoothDeviceViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(BluetoothDeviceViewHolder holder, int position) {
        BluetoothDevice device = getItem(position);
        if (device == null) return;
        holder.name.setText(device.getName());
        // Covers null or empty names: a device named "" shows the none_name string instead of
        // blank text.
        if (TextUtils.isEmpty(device.getName()))
            holder.name.setText(this.context.getString(R.string.none_name));
        holder.address.setText(device.getAddress());
    }
}
