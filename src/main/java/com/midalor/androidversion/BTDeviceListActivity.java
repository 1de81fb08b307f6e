package com.midalor.androidversion;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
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
 * 蓝牙设备列表：列出已配对设备；点选后以EXTRA_DEVICE_ADDRESS、EXTRA_DEVICE_NAME返回。
 */
public class BTDeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private BluetoothAdapter mBtAdapter;
    private final List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> pairedAdapter;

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
        ListView pairedListView = (ListView) findViewById(R.id.lvPairedDevices);
        pairedListView.setAdapter(pairedAdapter);
        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choseDevice(pairedDevices.get(position));
            }
        });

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

    private void choseDevice(BluetoothDevice device) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
