package com.midalor.androidversion;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表：列出已配对设备，可搜索附近设备；点选后以EXTRA_DEVICE_ADDRESS、EXTRA_DEVICE_NAME返回。
 */
public class BTDeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private BluetoothAdapter mBtAdapter;
    private final List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
    private final List<BluetoothDevice> newDevices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> pairedAdapter, newAdapter;
    private Button scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_bt_device_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);
        // 用户退出时返回取消
        setResult(Activity.RESULT_CANCELED);

        ((TextView) findViewById(R.id.header_text)).setText("选择蓝牙设备");
        ((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        newAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView pairedListView = (ListView) findViewById(R.id.lvPairedDevices);
        ListView newListView = (ListView) findViewById(R.id.lvNewDevices);
        pairedListView.setAdapter(pairedAdapter);
        newListView.setAdapter(newAdapter);
        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choseDevice(pairedDevices.get(position));
            }
        });
        newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choseDevice(newDevices.get(position));
            }
        });
        scanButton = (Button) findViewById(R.id.btnScanDevices);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            ToastUtil.showShort(this, "本机没有蓝牙设备");
            return;
        }
        if (mBtAdapter.getBondedDevices() != null) {
            for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
                pairedDevices.add(device);
                pairedAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
        if (pairedDevices.isEmpty()) {
            ToastUtil.showShort(this, "没有已配对的设备");
        }
    }

    // 搜索附近的设备
    private void doDiscovery() {
        if (mBtAdapter == null) {
            return;
        }
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        newDevices.clear();
        newAdapter.clear();
        scanButton.setText("正在搜索...");
        mBtAdapter.startDiscovery();
    }

    private void choseDevice(BluetoothDevice device) {
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 已配对的在上面列表中
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED
                        && !newDevices.contains(device)) {
                    newDevices.add(device);
                    newAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanButton.setText("搜索设备");
                if (newDevices.isEmpty()) {
                    ToastUtil.showShort(BTDeviceListActivity.this, "没有发现新设备");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
    }
}
