/*
 * Lists USB devices in a list view, one row per entry of the given list, with a numbered label and
 * the device's system name. addDevice appends to that same list and refreshes the view.
 */
package ui.adapter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import java.util.List;

/**
 * 显示USB设备列表的适配器 内部类UsbViewHolder
 */
public class UsbDeviceAdapter extends BaseAdapter {
    private List<UsbDevice> devices;
    private Context context;

    public UsbDeviceAdapter(Context context, List<UsbDevice> devices) {
        this.devices = devices;
        this.context = context;
    }

    /**
     * Appends without checking for duplicates, so a device added twice gets two rows;
     * notifyDataSetChanged makes the list read getCount again and rebind its rows.
     */
    public void addDevice(UsbDevice device) {
        devices.add(device);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UsbViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.device_detail_item, null);
            holder = new UsbViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_device_address);
            convertView.setTag(holder);
        } else {
            holder = (UsbViewHolder) convertView.getTag();
        }
        // The label is the usb_device string followed by the 1-based row number, so position 0
        // shows that string with "1" appended; it numbers rows, not devices.
        holder.nameView.setText(context.getString(R.string.usb_device) + (position + 1));
        holder.addressView.setText(devices.get(position).getDeviceName());
        return convertView;
    }


    static class UsbViewHolder {
        public TextView nameView;
        public TextView addressView;
    }


}
