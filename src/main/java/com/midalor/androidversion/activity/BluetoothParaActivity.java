/*
 * Lets the user pick, connect to and test a Bluetooth printer, and keeps the chosen device between
 * visits. The device address comes either from the device-list activity, returned under
 * REQUEST_CONNECT_DEVICE, or from the address LoadData restores. connect opens an RFCOMM socket on
 * an IO thread while a progress dialog runs on the main thread. The socket and its output stream
 * are static, so they outlive this instance and disconnect needs no instance; isConnection gates
 * both send and connect. Turning Bluetooth on goes through a system request whose answer arrives
 * in onActivityResult, and connectAfterEnable records whether a connect should follow.
 */
package com.midalor.androidversion.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.BTDeviceListActivity;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.utils.BluetoothUtil;
import com.midalor.androidversion.utils.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BluetoothParaActivity extends Activity {
    private BluetoothAdapter mBluetoothAdapter = null;
    private String tag = "BluetoothParaFragment";

    private Button btnChange;
    private Spinner spPrintMode;
    private EditText btNameEditText;
    private EditText btAdrEditText;
    private EditText btStateEditText;
    private Button searchBTButton;
    private Button prnTestButton;

    private BluetoothDevice bluetoothDevice = null;
    /**
     * Static so the open socket survives across instances of this activity; connect writes it and
     * disconnect closes it.
     */
    private static BluetoothSocket bluetoothSocket = null;
    private static OutputStream outputStream = null;

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord in connect.
     */
    private static final UUID uuid = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set true on the IO thread inside connect once the socket is open and its stream is taken. It
     * is cleared by the change button, by the search path and by a failed write in send.
     */
    private boolean isConnection = false;
    private Context context = this;

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    private Subscription subscribe;
    /**
     * Set only by SrhBTDevices when it must ask for Bluetooth to be turned on. It tells the
     * REQUEST_ENABLE_BT result to connect afterwards to the address in the field.
     */
    private boolean connectAfterEnable = false;
    private CrashApplication publicValues;// 全局 系统变量


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.framebtpara);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        findViewById(R.id.header_right_tv).setVisibility(View.INVISIBLE);
        Button backButton = (Button) this.findViewById(R.id.header_left_tv);
        TextView titleTextView = (TextView) this.findViewById(R.id.header_text);
        titleTextView.setText("蓝牙打印");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        publicValues = (CrashApplication) getApplication();

        spPrintMode = (Spinner) findViewById(R.id.spBluetoothMode);
        // Restores the stored print mode as the spinner position, so the spinner positions and the
        // mode numbers share one range.
        spPrintMode.setSelection(publicValues.getPrintMode(), true);

        btnChange = (Button) this.findViewById(R.id.btn_change);
        btnChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An open connection is closed and the fields are cleared before the picker opens,
                // because connect returns early while isConnection is still true.
                if (isConnection) {
                    disconnect();
                    btStateEditText.setText("未连接");
                    btNameEditText.setText("");
                    btAdrEditText.setText("");
                    isConnection = false;
                }
                Intent serverIntent = new Intent(context,
                        BTDeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }

        });

        spPrintMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 stores mode 0 and every other position stores 1, so a third spinner
                // entry would also map to 1.
                if (position == 0) {
                    publicValues.setPrintMode(0);
                } else {
                    publicValues.setPrintMode(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        btNameEditText = (EditText) findViewById(R.id.etBluetoothName);
        btAdrEditText = (EditText) findViewById(R.id.etBluetoothAdr);
        btStateEditText = (EditText) findViewById(R.id.etBluetoothState);
        searchBTButton = (Button) findViewById(R.id.btnSrhBT);
        searchBTButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SrhBTDevices();

            }
        });

        prnTestButton = (Button) findViewById(R.id.btnTestPrn);
        prnTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test print runs only when BluetoothUtil.isBlueTooth returns true for this
                // context.
                if (BluetoothUtil.isBlueTooth(context)) {
                    PrnTest();
                }
            }
        });

        // Fills the name and address fields from the "config" preferences before any click, so the
        // search button can reconnect to the saved address without opening the picker.
        LoadData();// 载入原先的数据

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, "蓝牙设备不可用,无法打印!",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        // A disabled adapter triggers the system enable request on every start. connectAfterEnable
        // stays false on this path, so the answer to this request never starts a connect.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            openBluetooth(BluetoothParaActivity.this);
        }
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // The picker returns the address and name as extras, and the address is turned
                // into a device and connected at once.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String address = data.getExtras().getString(
                            BTDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String name = data.getExtras().getString(
                            BTDeviceListActivity.EXTRA_DEVICE_NAME);
                    btNameEditText.setText(name);
                    btAdrEditText.setText(address);
                    bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
                    connect();
                }
                break;
            case REQUEST_ENABLE_BT:
                // The flag is read and cleared before the result is checked, so a refused request
                // cannot leave it set for a later answer.
                boolean reconnect = connectAfterEnable;
                connectAfterEnable = false;
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Fetches the adapter again after the user has agreed to turn Bluetooth on.
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (reconnect) {
                        try {
                            // getRemoteDevice throws IllegalArgumentException for a malformed
                            // address typed or saved in the field; the catch turns that into the
                            // not-connected state.
                            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdrEditText.getText().toString());
                            connect();
                        } catch (Exception ex) {
                            btStateEditText.setText("未连接");
                        }
                    }
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(context, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        // Saves the trimmed name and address on every pause, including the empty strings left
        // after a disconnect.
        SaveData();//保存数据
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the connect chain so that its main-thread callback does not touch this activity's
        // dialog and views after destruction.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        if (isConnection) {
            disconnect();
        }
    }

    /**
     * Chooses among four cases. An empty address opens the device picker, and a missing adapter
     * only shows not connected. An enabled adapter connects straight to the typed or saved
     * address. Otherwise Bluetooth is requested first and the connect is deferred to
     * onActivityResult.
     */
    private void SrhBTDevices() {
        if ("".equals(btAdrEditText.getText().toString())) {
            if (isConnection) {
                disconnect();
                btStateEditText.setText("未连接");
                btNameEditText.setText("");
                btAdrEditText.setText("");
                isConnection = false;
            }
            Intent serverIntent = new Intent(context, BTDeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            return;
        }
        if (mBluetoothAdapter == null) {
            btStateEditText.setText("未连接");
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            try {
                bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdrEditText.getText().toString());
                connect();
            } catch (Exception ex) {
                btStateEditText.setText("未连接");
            }
            return;
        }
        try {
            // The enable request does not block, so connect() runs from onActivityResult once
            // the user has switched Bluetooth on.
            openBluetooth(BluetoothParaActivity.this);
            connectAfterEnable = true;
        } catch (Exception ex) {
            btStateEditText.setText("未连接");
        }
    }

    /**
     * 打开蓝牙
     *
     * @param activity
     */
    public void openBluetooth(Activity activity) {
        // The answer comes back through onActivityResult under REQUEST_ENABLE_BT.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    /**
     * Opens the socket on an IO thread and reports the outcome on the main thread. It does nothing
     * while isConnection is true, so a caller that wants another device must disconnect first. It
     * uses bluetoothDevice as the caller set it just before the call.
     */
    public void connect() {
        if (isConnection) {
            return;
        }
        final ProgressDialog pd = new ProgressDialog(BluetoothParaActivity.this,
                ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The empty string is only a trigger. The first step shows the non-cancelable dialog on
        // the main thread, the map then runs the blocking socket.connect on an IO thread, and the
        // Boolean comes back on the main thread.
        subscribe = Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        pd.setMessage("正在连接设备...");
                        pd.setCancelable(false);
                        pd.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        try {
                            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                            bluetoothSocket.connect();
                            // The connection only counts once the stream is taken, so isConnection
                            // stays false if connect or getOutputStream throws.
                            outputStream = bluetoothSocket.getOutputStream();
                            isConnection = true;
                            if (mBluetoothAdapter.isDiscovering()) {
                                mBluetoothAdapter.cancelDiscovery();
                            }
                        } catch (Exception ex) {
                            // Any failure closes the half-open socket and yields false instead of
                            // an error, so the subscriber only ever sees a success flag.
                            if (bluetoothSocket != null) {
                                try {
                                    bluetoothSocket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        pd.dismiss();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        pd.cancel();
                        if (subscribe != null && subscribe.isUnsubscribed()) {
                            subscribe.unsubscribe();
                        }
                        if (result) {
                            Toast.makeText(context, bluetoothDevice.getName() + "连接成功！", Toast.LENGTH_SHORT).show();
                            btStateEditText.setText("已连接");
                        } else {
                            Toast.makeText(context, "连接失败！", Toast.LENGTH_SHORT).show();
                            btStateEditText.setText("未连接");
                        }

                    }
                });

    }

    /**
     * Static so it works on the shared socket and stream. It does not change isConnection, so
     * callers reset that themselves.
     */
    public static void disconnect() {
        try {
            bluetoothSocket.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the test text from the soft mode, then sends it once per bill copy. With a copy count
     * of 2, send runs twice, each time with its own write, optional trailing bytes and flush. With
     * a count of 0 or less, nothing is sent.
     */
    private void PrnTest() {
        String testContent;
        if (publicValues.getSoftMode() == 1) {
            testContent = StringUtil.getTestString(context);
        } else {
            // Five trailing newlines follow the device name and address lines.
            testContent = "设备名称：" + btNameEditText.getText().toString()
                    + "\n设备地址：" + btAdrEditText.getText().toString()
                    + "\n打印测试成功！\n\n\n\n\n";
        }

        if (testContent != null) {
            for (int i = 0; i < publicValues.getBillCopiesInteger(); i++) {
                send(testContent);
            }
        }
    }

    /**
     * Writes the text and, when the run-paper setting is on, a fixed byte sequence after it, then
     * flushes. Any IOException marks the link as lost, closes it and tells the user to reconnect.
     * When no connection is open, only the toast is shown.
     */
    public void send(String content) {
        if (isConnection) {
            try {
                // Encoded as GBK so Chinese text arrives as GBK bytes. An unknown charset would
                // surface as an IOException and be handled by the catch below.
                byte[] send = content.getBytes("gbk");
                outputStream.write(send, 0, send.length);
                if (publicValues.getIsRunPaper()) {
                    byte[] buf = new byte[]{0x1B, 0x40, 0x1D, 0x56, 0x42, 0x00};
                    outputStream.write(buf, 0, buf.length);
                }
                outputStream.flush();
            } catch (IOException ex) {
                isConnection = false;
                disconnect();
                btStateEditText.setText("未连接");
                Toast.makeText(context, "设备未连接，请重新连接！", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(context, "设备未连接，请重新连接！", Toast.LENGTH_SHORT)
                    .show();
        }

    }


    // 载入数据
    private void LoadData() {
        // The "config" file name and the "bluetoothname" and "bluetoothaddress" keys must match
        // SaveData; missing keys give empty fields.
        SharedPreferences user = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        btNameEditText.setText(user.getString("bluetoothname", ""));
        btAdrEditText.setText(user.getString("bluetoothaddress", ""));
    }

    // 保存数据
    private void SaveData() {
        String bluetoothname = btNameEditText.getText().toString().trim();
        String bluetoothaddress = btAdrEditText.getText().toString().trim();

        SharedPreferences user = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putString("bluetoothname", bluetoothname);
        editor.putString("bluetoothaddress", bluetoothaddress);
        // apply writes asynchronously, so onPause does not block on disk.
        editor.apply();
    }
}
