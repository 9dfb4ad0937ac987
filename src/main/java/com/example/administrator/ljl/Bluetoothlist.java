/*
 * Lists the phone's paired Bluetooth devices, then adds each device that discovery reports, and
 * starts a connection through the shared Bluetooth instance when a row is tapped. onCreate fills
 * the list and starts discovery, and the receiver feeds add. A tap stores the device on
 * Bluetooth.bluetooththis, calls blue_conn and starts waitconn, which polls that instance's state
 * every half second on the main thread. onDestroy stops the polling, the receiver and discovery.
 */
package com.example.administrator.ljl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth device list used when not logged in: paired and discovered devices; a tap hands the
 * device to Bluetooth and connects. Bluetooth closes this screen and its dialog once an LE link
 * has notifications on; a classic link closes it here when Bluetooth reports it connected.
 */
public class Bluetoothlist extends BaseActivity {
    public static Bluetoothlist bluetoothlistthis;
    public LoadingAlertDialog dialog;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Kept parallel to names: add appends to both in the same order, so row i of the list is
     * devices.get(i).
     */
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> names;
    /**
     * Number of waitconn polls since the last tap; each tap resets it to 0.
     */
    private int waits;
    /**
     * Created with the activity on the main thread, so waitconn runs there and may touch the
     * dialog and finish the screen.
     */
    Handler handler = new Handler();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Found devices go through add, which skips duplicates such as a device that is
                // already listed as paired.
                add(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    };

    //等待连接结果，最多30秒
    private final Runnable waitconn = new Runnable() {
        @Override
        public void run() {
            Bluetooth bluetooth = Bluetooth.bluetooththis;
            // Only a connected non-LE link ends the wait here. Trace: the first poll runs 500 ms
            // after the tap, each miss raises waits, and the 60th miss, about 30 s in, gives up
            // with a toast; an LE link keeps polling until then unless the screen closes first.
            if (bluetooth.blueconnstat && bluetooth.devicetype != BluetoothDevice.DEVICE_TYPE_LE) {
                dialog.dismiss();
                finish();
            } else if (++waits < 60) {
                handler.postDelayed(this, 500);
            } else {
                dialog.dismiss();
                Toast.makeText(Bluetoothlist.this, "连接失败请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_list);
        bluetoothlistthis = this;
        dialog = new LoadingAlertDialog(this);
        findViewById(R.id.blueListBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = findViewById(R.id.blueList);
        names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                // Discovery is stopped first, since a running scan slows a new connection.
                mBluetoothAdapter.cancelDiscovery();
                Bluetooth bluetooth = Bluetooth.bluetooththis;
                // Device and type are stored on the shared instance before blue_conn is called,
                // and waitconn later reads devicetype from the same instance.
                bluetooth.device = device;
                bluetooth.devicetype = device.getType();
                dialog.show("正在连接...");
                bluetooth.blue_conn();
                waits = 0;
                // Removing any earlier poll keeps a second tap from running two pollers on one
                // shared counter.
                handler.removeCallbacks(waitconn);
                handler.postDelayed(waitconn, 500);
            }
        });
        // A missing adapter or permission throws somewhere in this block and ends in the toast;
        // the list keeps whatever was added before the failure.
        try {
            mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
                add(device);
            }
            // The receiver is registered before discovery starts so no early result is lost.
            registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            mBluetoothAdapter.startDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "本地蓝牙初始化失败,请检查权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void add(BluetoothDevice device) {
        // BluetoothDevice compares by address, so one device is listed once even when it is both
        // paired and found.
        if (device == null || devices.contains(device)) {
            return;
        }
        String name = null;
        // Reading the name can throw SecurityException without the Bluetooth permission; the row
        // then shows the unknown-device label with the address.
        try {
            name = device.getName();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        devices.add(device);
        names.add((name == null ? "未知设备" : name) + "\n" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        // Stops polling so waitconn never touches a finished screen.
        handler.removeCallbacks(waitconn);
        dialog.dismiss();
        // unregisterReceiver throws if onCreate failed before registering, and mBluetoothAdapter
        // may then be null; both cases end in the catch.
        try {
            unregisterReceiver(receiver);
            mBluetoothAdapter.cancelDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
