/*
 * Bound service that keeps one RFCOMM socket to a Bluetooth printer and writes bill text to it.
 * onCreate loads the saved printer name and address from the "config" preferences and starts
 * connect on the thread pool; activities reach the instance through BluetoothBinder. printBill
 * checks the bill text, the saved address and the adapter state, then sends at once if connected,
 * or first connects on a pool worker and sends there. getResultBluetooth and getBluetoothInfo take
 * a device picked in BTDeviceListActivity, drop any open connection and reconnect. isConnection,
 * bluetoothSocket and outputStream are shared by callers and pool threads, and connection attempts
 * synchronize on the service instance.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.midalor.androidversion.utils.LogUtil;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BluetoothService extends Service {

    private String btName;
    /**
     * An empty string means no printer has been chosen; printBill refuses to print in that case.
     */
    private String btAdr;

    public BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice bluetoothDevice = null;


    private CrashApplication publicValues;

    /**
     * Static, so the socket is shared by every instance of the service.
     */
    private static BluetoothSocket bluetoothSocket;

    /**
     * Set true only after connect and getOutputStream both succeed. Cleared on a send failure, on
     * choosing a new device, or when printBill finds the adapter off.
     */
    private boolean isConnection = false;

    /**
     * Null until the first successful connection.
     */
    private OutputStream outputStream = null;


    @Override
    public IBinder onBind(Intent arg0) {
        LogUtil.e("绑定服务");
        return new BluetoothBinder();
    }

    /**
     * Returns the service object itself, so bound activities call its public methods directly.
     */
    public class BluetoothBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        publicValues = (CrashApplication) getApplication();
        SharedPreferences mySharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        btName = mySharedPreferences.getString("bluetoothname", "");
        btAdr = mySharedPreferences.getString("bluetoothaddress", "");

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LogUtil.e("开启服务");
        connect();
    }


    /**
     * The prompt appears only when the adapter is off, the "blooth" flag (default true) is still
     * set and the activity is not finishing. "忽略" stores false, so the prompt is never shown
     * again.
     */
    public void showOpenBlue(final Activity activity) {
        SharedPreferences sp = getSharedPreferences("blooth", MODE_PRIVATE);
        if (!mBluetoothAdapter.isEnabled() && sp.getBoolean("blooth", true) && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle("温馨提示!")
                    .setMessage("蓝牙未连接，是否连接").setPositiveButton("连接", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openBluetooth(activity);
                }
            }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = getSharedPreferences("blooth", MODE_PRIVATE);
                    sp.edit().putBoolean("blooth", false).commit();
                }
            }).create().show();
        }
    }

    /**
     * If data is null, only connect runs, with the previous address. The name is reset to ""
     * first, so a missing name extra clears the old one.
     */
    public void getResultBluetooth(Intent data) {
        String address = "";
        if (data != null) {
            if (data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_ADDRESS) != null)
                address = data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_ADDRESS);
            btName = "";
            if (data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_NAME) != null)
                btName = data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_NAME);
            btAdr = address;
            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
            // The old link is dropped here because connect does nothing while isConnection is
            // true; without this the new device would never be used.
            if (isConnection) {
                disconnect();
                isConnection = false;
            }
        }
        connect();
    }

    public void openBluetooth(Activity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1; the answer comes back to the activity's onActivityResult, not to this
        // service.
        activity.startActivityForResult(enableBtIntent, 1);
    }

    /**
     * Locking on the service keeps this attempt and printBill's connect worker from opening two
     * sockets at once. If already connected, nothing happens. If the saved address cannot be
     * resolved, the attempt ends silently.
     */
    public void connect() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BluetoothService.this) {
                    if (!isConnection) {
                        try {
                            if (mBluetoothAdapter.isEnabled()) {
                                try {
                                    bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
                                } catch (Exception e) {
                                    return;
                                }
                            }
                            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
                            // 连接打印机
                            bluetoothSocket.connect();
                            // 打开输出流，用来向打印机发送字节流
                            outputStream = bluetoothSocket.getOutputStream();

                            isConnection = true;
                            if (mBluetoothAdapter.isDiscovering()) {
                                mBluetoothAdapter.cancelDiscovery();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            closeSocket();
                        }
                    }
                }
            }
        });
    }

    private void closeSocket() {
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers reset isConnection themselves after this returns.
     */
    public void disconnect() {
        try {
            bluetoothSocket.close();
            if (outputStream != null) {
                outputStream.close();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The socket is closed only when a connection was made.
        if (isConnection) {
            disconnect();
        }
        LogUtil.e("服务已销毁");
    }

    /**
     * Runs on the caller's thread, which is the main thread when printBill finds a live connection
     * and a pool worker otherwise. A copy count of zero or less sends nothing. Each copy writes
     * the GBK text, the cut bytes only when getIsRunPaper is true, then the chop image if its path
     * is set and the file exists, otherwise feed bytes; then it flushes.
     */
    public void send(final Activity activity, final String billDetail) {
        int intNum = publicValues.getBillCopiesInteger();

        for (int n = 0; n < intNum; n++) {
            try {
                // UnsupportedEncodingException is an IOException, so an encoding failure goes to
                // the same catch block as a write failure.
                byte[] SendByte = billDetail.getBytes("gbk");
                outputStream.write(SendByte, 0, SendByte.length);
                if (publicValues.getIsRunPaper()) {
                    byte[] cutbyte = new byte[]{0x1b, 0x40, 0x1d, 0x56, 0x42, (byte) 0x00};
                    outputStream.write(cutbyte, 0, cutbyte.length);
                }
                // 打印公章
                String ChopPath = publicValues.getCompanyChopPath();
                // A non-empty path whose file is missing writes neither the chop nor the feed
                // bytes.
                if (ChopPath.length() > 0) {
                    File file = new File(ChopPath);
                    if (file.exists()) {
                        Bitmap bt = BitmapFactory.decodeFile(ChopPath);
                        // The bitmap is compressed and turned into printer bytes by pubUtils, then
                        // written between the two short command arrays.
                        bt = pubUtils.compressBitmap(bt);
                        byte[] chopData = pubUtils.draw2PxPoint(bt);
                        byte[] chhBytes = new byte[]{0x1b, 0x33, 0x00};
                        byte[] chopByte = new byte[]{
                                0x1b, 0x32, 0x0a, 0x0a, 0x0a,};
                        outputStream.write(chhBytes, 0, chhBytes.length);
                        outputStream.write(chopData, 0, chopData.length);
                        outputStream.write(chopByte, 0, chopByte.length);
                    }
                } else {
                    byte[] feedByte = new byte[]{0x1b, 0x32, 0x0a, 0x0a, 0x0a,};
                    outputStream.write(feedByte, 0, feedByte.length);
                }
                outputStream.flush();
            } catch (IOException e) {
                // Marking the link closed makes the next printBill reconnect instead of writing to
                // the dead stream.
                closeSocket();
                isConnection = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "发送失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public void printBill(final Activity activity, final String billDetail) {
        if (billDetail == null) {
            ToastUtil.showShort(activity, "获取单据信息失败，请重试");
            return;
        }
        // An empty address is the default read from preferences when no printer was ever chosen.
        if ("".equals(btAdr)) {
            Toast.makeText(activity, "还没有设定蓝牙打印机！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mBluetoothAdapter.isEnabled()) {
            try {
                bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity,
                        "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Already connected: send runs synchronously on this thread.
            if (isConnection) {
                send(activity, billDetail);
            } else {
                // isConnection is checked again under the lock because connect from onCreate or
                // another print may finish while this worker waits. send runs after the lock is
                // released.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (BluetoothService.this) {
                            if (!isConnection) {
                                try {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, "正在连接设备...", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(declare.uuid);
                                    // 连接打印机
                                    bluetoothSocket.connect();
                                    // 打开输出流，用来向打印机发送字节流
                                    outputStream = bluetoothSocket.getOutputStream();

                                    isConnection = true;
                                    if (mBluetoothAdapter.isDiscovering()) {
                                        mBluetoothAdapter.cancelDiscovery();
                                    }
                                } catch (final Exception e) {
                                    closeSocket();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, "连接蓝牙打印机失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // Returning here skips send, so a failed connection prints
                                    // nothing.
                                    return;
                                }
                            }
                        }
                        send(activity, billDetail);
                    }
                });
            }
        } else {
            // With the adapter off, this call only asks the user to enable Bluetooth and resolves
            // the device; it sends nothing, so the print must be requested again.
            isConnection = false;
            openBluetooth(activity);
            try {
                bluetoothDevice = mBluetoothAdapter.getRemoteDevice(btAdr);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity,
                        "蓝牙打印机地址错误,打印失败！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Same steps as getResultBluetooth: take the picked address and name, drop any live link, then
     * reconnect.
     */
    public void getBluetoothInfo(Intent data) {
        String address = "";
        if (data != null) {
            if (data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_ADDRESS) != null)
                address = data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_ADDRESS);
            btName = "";
            if (data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_NAME) != null)
                btName = data.getExtras().getString(BTDeviceListActivity.EXTRA_DEVICE_NAME);
            btAdr = address;
            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
            if (isConnection) {
                disconnect();
                isConnection = false;
            }
        }
        connect();
    }
}
