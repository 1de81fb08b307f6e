package com.midalor.androidversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;

public class RepeatMoveFromStockActivity extends Activity {
	private CrashApplication publicValues;

	private String currWareKindID ="0";//当前条码类型或是编码
	private String currWareID = "0";// 当前商品id
	private String currWareStockNum = "0";
	private int billType;

	private String ctmIDString;// 客户ID
	private String ctmNameString;// 客户名称

	private String SSCANCODE = "-98";
	private String getWareInfosFromSrvString = "";

	private String productdate = "";
	private String smlStore = "0";
	private int inStorehouseID = 0;
	private String inStoreName = "";
	private int outStorehouseID = 0;
	private String outStoreName = "";
	private ProgressDialog pd;
	private boolean code = false;
	@SuppressLint("HandlerLeak")
	Handler getWareInfoshandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 成功
				pd.cancel();
				// Needs at least 13 comma-separated fields, since ss[12] is read outside any try;
				// bill type 5 also reads ss[13].
				String[] ss = getWareInfosFromSrvString.split("\\,");

				Intent intent = new Intent(getApplicationContext(),
						EditRepeatWareActivity.class);
				// Path 6 is sent only when the current kind equals SSCANCODE ("-98").
				if (currWareKindID.equals(SSCANCODE)) {
					intent.putExtra("path", 6);
				}

				intent.putExtra("wareid", currWareID);
				intent.putExtra("warecode", ss[0]);
				intent.putExtra("warebarcode", ss[2]);
				intent.putExtra("warename", ss[1]);
				intent.putExtra("warespec", ss[3]);
				intent.putExtra("fstpackgene", pubUtils.getdouble(ss[4]));
				intent.putExtra("sndpackgene", pubUtils.getdouble(ss[5]));
				intent.putExtra("normalsmlsale", pubUtils.getdouble(ss[12]));
				intent.putExtra("fstsale", pubUtils.getdouble(ss[9]));
				// 单据类型51时优先使用客户商品价格
        double buyerwaresale = 0;
        // Only bill type 51 looks up a customer-specific price; a result of 0 counts as none and
        // falls back to ss[11].
        if(billType == 51) {
          buyerwaresale = pubUtils.sltGetFieldAsDouble(RepeatMoveFromStockActivity.this, "DWM_BUYER_WARE_TRACE", "DWM_PRICE",
              "WAREID=? and BUYERID=?", new String[]{currWareID + "", publicValues.getBuyerID() + ""});}
				if (buyerwaresale != 0.0) {
					intent.putExtra("smlsale", buyerwaresale);
				}else{
					intent.putExtra("smlsale", pubUtils.getdouble(ss[11]));
				}
				intent.putExtra("fstnumber", "0.0.0");
				intent.putExtra("totalsale", 0.0);
				intent.putExtra("detailmemo", "");
				intent.putExtra("chosebillno", "");
				intent.putExtra("smlunit", ss[8]);
				intent.putExtra("fstunit", ss[6]);
				intent.putExtra("sndunit", ss[7]);

				intent.putExtra("wareids", currWareID);
				intent.putExtra("productdate", productdate);
				intent.putExtra("giftproductdate", "");
				intent.putExtra("billtype", billType);
				intent.putExtra("ctmid", ctmIDString);

				intent.putExtra("ctmname", ctmNameString);
				intent.putExtra("stocknum", currWareStockNum);
				intent.putExtra("giftfstnumber", "0.0.0");
				intent.putExtra("smlstore", smlStore);
				intent.putExtra("outstoreid", outStorehouseID);
				intent.putExtra("outstorename", outStoreName);
				intent.putExtra("instoreid", inStorehouseID);
				intent.putExtra("instorename", inStoreName);
				intent.putExtra("isNew", true);
				if(billType == 5) {
					try {
						// A non-numeric or missing ss[13] throws here, so the catch shows a toast
						// and the edit screen is not opened.
						long updatetime = Long.valueOf(ss[13]);
						long systime = System.currentTimeMillis();
						// An update time of 0 means stock was never fetched; this blocks the
						// request unless code is true.
						if (updatetime == 0 && !code) {
							ToastUtil.showShort(RepeatMoveFromStockActivity.this, "未获取要货库房库存不能添加要货申请");
							return;
						}

						// The limit is 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes. Older data
						// asks for confirmation, and "否" closes the dialog without opening the
						// screen.
						if (systime - updatetime > 1000 * 60 * 30 && !code) {
							new AlertDialog.Builder(RepeatMoveFromStockActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setMessage("主库房库存为半小时前数据，可能会出现要货失败，是否继续")
									.setTitle("温馨提示!")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											startActivity(intent);
										}})
									.setNegativeButton("否", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {

										}})
									.create()
									.show();
						} else {
							startActivity(intent);
						}
					} catch (Exception e) {
						ToastUtil.showShort(RepeatMoveFromStockActivity.this, "获取商品库存信息异常，请重试!");
						return;
					}
				} else {
					startActivity(intent);
				}
				break;
			case 1:// 失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取接口数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:// 失败
				pd.cancel();
				Toast.makeText(getApplicationContext(), "获取服务器数据失败！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};
	};
}
