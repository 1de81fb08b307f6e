package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import java.util.ArrayList;

public class MoveFromStockActivity1 extends Activity
{
	private CrashApplication publicValues;
	private ProgressDialog pd;// 进度对话条
	private int billType;

	private String currWareID = "0";

	private boolean code = false;

	private String getWareInfosFromSrvString = "";
	ArrayList<String> wareIds = new ArrayList<String>();;
	@SuppressLint("HandlerLeak")
	Handler getWareInfoshandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				pd.cancel();

				String[] szWareInfoArry = getWareInfosFromSrvString.split("\\,");

				if (billType == 5) {//要货申请
					try {
						// Field 13 of the comma-split reply is read as server time in
						// milliseconds; a missing or non-numeric field throws and ends in the
						// catch below.
						long sTime = Long.valueOf(szWareInfoArry[13]);// 服务器端时间

						long nTime = System.currentTimeMillis();// 本地系统当前时间

						// When code is true, the zero-time and staleness checks are both skipped.
						// Stale means older than 30*60*1000 = 1,800,000 ms, half an hour.
						if ((sTime == 0 && !code))//未查询到要货库房，则不添加要货申请
						{
							ToastUtil.showShort(MoveFromStockActivity1.this,"未获取要货库房库存不能添加要货申请");
						} 
						else if (nTime - sTime > 30 * 60 * 1000 && !code) {
							// Only a nonzero edit ware type asks before using stale stock;
							// answering No adds nothing.
							if (publicValues.getEditWareType() != 0) {

								new AlertDialog.Builder(MoveFromStockActivity1.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
										.setMessage("主库房库存为半小时前数据，可能会出现要货失败，是否继续")
										.setTitle("温馨提示!").setPositiveButton("是", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 已在列表中的商品传 false
												if (wareIds.indexOf(currWareID)>= 0)
												checkWares(szWareInfoArry, false);
												else checkWares(szWareInfoArry, true);

											}
										}).setNegativeButton("否", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 取消按钮事件
											}
										}).create().show();
							} else {
								if (wareIds.indexOf(currWareID)>= 0)
								checkWares(szWareInfoArry, false);
								else checkWares(szWareInfoArry, true);
							}
						} else {
							if (wareIds.indexOf(currWareID)>= 0)
							checkWares(szWareInfoArry, false);
							else checkWares(szWareInfoArry, true);
						}

					} catch (Exception ex) {
						ToastUtil.showShort(MoveFromStockActivity1.this, "获取商品信息失败，请退出重试");
					}
				}
				else 
					{
					// Passes false when currWareID is already in wareIds.
					if (wareIds.indexOf(currWareID)>= 0)
					checkWares(szWareInfoArry, false);
					else checkWares(szWareInfoArry, true);
				}

				break;

			case 1:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
