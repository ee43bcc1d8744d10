/*
 * Backs the scan dialog's device list: each row is bound to one BluetoothDevice, and its button
 * calls back into MainActivity's connectBle or bleDisConnectDevice depending on the state read
 * when the row was built. Because the adapter holds the activity, a rebuilt row always reflects
 * that activity's current device and characteristic.
 */
package com.ixvavo.desktopcar1;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * 设备列表适配器：每行显示设备名称、地址和连接/断开按钮。
 * It wraps the list it is given, so clear() empties MainActivity's device list.
 */
public class device extends ArrayAdapter<BluetoothDevice> {
    /**
     * The activity serves both as the Context passed to super and as the source of the connection
     * state each row shows.
     */
    private final MainActivity mainActivity;

    public device(List<BluetoothDevice> bluetoothDeviceList, MainActivity mainActivity) {
        super(mainActivity, R.layout.item_device, bluetoothDeviceList);
        this.mainActivity = mainActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; its name, address, label and click handler are all
        // rewritten below, so nothing from the previous device carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_device, parent, false);
        }
        final BluetoothDevice bluetoothDevice = getItem(position);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(bluetoothDevice.getName());
        ((TextView) convertView.findViewById(R.id.device_address)).setText(bluetoothDevice.getAddress());

        // 当前已连接的设备显示断开，其余显示连接
        final boolean connected = bluetoothDevice.equals(mainActivity.getmBluetoothDevice())
                && mainActivity.getCharacteristic() != null;
        // The button needs both a matching device and a non-null characteristic to read
        // disconnect, so a device whose link has no characteristic yet still offers connect.
        Button connect = convertView.findViewById(R.id.device_connect);
        connect.setText(connected ? "断开" : "连接");
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // connected is captured when the row is drawn, so a row not redrawn after the link
                // changes still acts on the old state.
                if (connected) {
                    mainActivity.bleDisConnectDevice(bluetoothDevice);
                } else {
                    mainActivity.connectBle(bluetoothDevice);
                }
            }
        });
        return convertView;
    }
}
