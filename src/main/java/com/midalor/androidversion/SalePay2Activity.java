package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.UpSpecifyData;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

import org.json.JSONArray;

/**
 * 收款界面：综合销售(MultiOperActivity21)、销售退货(RtnSaleActivity)、预收货款(FirstMoveFromStockActivity)
 * 录完单据后进入。显示应收金额，录入抵预收、优惠和按支付方式(PayRcvMode)的实收金额，
 * 确定后单据从tmp_possale转存为本地单据(bill_possale_*)并放入上传表，随后上传(SALES)。
 */
public class SalePay2Activity extends Activity {
	/** PayRcvMode中现金的id */
	private static final int CASH_PAYRCV_ID = 6;

	private CrashApplication publicValues;
	private TextView billMoneyTextView, arrearMoneyTextView, advBalanceTextView;
	private EditText advPayEditText, agioMoneyEditText, factPayEditText;
	private RadioGroup payModeRadioGroup;
	private Button saveButton;
	private ProgressDialog pd;

	private int billType;
	private double billMoney;// 应收金额
	private double advCharge;// 退货转预收
	private double ctmAdv;// 客户预收余额
	private double prefundMoney;// 预收商品(billtype 21)金额
	private int customerID;
	private String customerName, storeName, buyerName, billMemo, mobileCode, billNo, id;
	private int billid;
	private String fromActivity;
	private String upDataRtnString = "";
	private JSONArray saleJsonArray;
	private boolean isSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.salepay2);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) getApplication();

		Intent intent = getIntent();
		billType = intent.getIntExtra("billtype", 0);
		billMoney = pubUtils.round(intent.getDoubleExtra("billmoney", 0), 2);
		advCharge = intent.getDoubleExtra("advcharge", 0);
		ctmAdv = intent.getDoubleExtra("adv", 0);
		customerID = intent.getIntExtra("customerid", 0);
		customerName = intent.getStringExtra("customername");
		storeName = intent.getStringExtra("storename") == null ? publicValues.getLocalStoreName()
				: intent.getStringExtra("storename");
		buyerName = intent.getStringExtra("buyername") == null ? publicValues.getBuyerName()
				: intent.getStringExtra("buyername");
		billMemo = intent.getStringExtra("billmemo") == null ? "" : intent.getStringExtra("billmemo");
		mobileCode = intent.getStringExtra("mobilecode");
		billid = intent.getIntExtra("billid", 0);
		billNo = intent.getStringExtra("billno") == null ? "" : intent.getStringExtra("billno");
		// 综合销售传入记录的_id(文本)，退货传0表示新增
		Object idExtra = intent.getExtras() == null ? null : intent.getExtras().get("_id");
		id = idExtra instanceof String ? (String) idExtra : "";
		fromActivity = intent.getStringExtra("activity");

		((TextView) findViewById(R.id.header_text)).setText("收款");
		((Button) findViewById(R.id.header_left_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton = (Button) findViewById(R.id.header_right_tv);
		saveButton.setText("确定");
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSaved) {
					saveBill();
				}
			}
		});

		billMoneyTextView = (TextView) findViewById(R.id.tvBillMoney);
		arrearMoneyTextView = (TextView) findViewById(R.id.tvArrearMoney);
		advBalanceTextView = (TextView) findViewById(R.id.tvAdvBalance);
		advPayEditText = (EditText) findViewById(R.id.etAdvPay);
		agioMoneyEditText = (EditText) findViewById(R.id.etAgioMoney);
		factPayEditText = (EditText) findViewById(R.id.etFactPay);
		payModeRadioGroup = (RadioGroup) findViewById(R.id.rgPayMode);

		// 预收商品的金额由预收款抵扣
		prefundMoney = pubUtils.round(pubUtils.sltGetFieldAsDouble(this, "tmp_possale",
				"ifnull(sum(totalsale),0)", "billtype = ?", new String[]{"21"}), 2);
		billMoneyTextView.setText(String.valueOf(billMoney));
		advBalanceTextView.setText(String.valueOf(pubUtils.round(ctmAdv, 2)));
		advPayEditText.setText(String.valueOf(prefundMoney));
		advPayEditText.setEnabled(ctmAdv > 0);
		agioMoneyEditText.setText("0");
		factPayEditText.setText(String.valueOf(pubUtils.round(billMoney + advCharge - prefundMoney, 2)));
		initPayModes();

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showArrear();
			}
		};
		advPayEditText.addTextChangedListener(watcher);
		agioMoneyEditText.addTextChangedListener(watcher);
		factPayEditText.addTextChangedListener(watcher);
		showArrear();
	}

	/**
	 * 支付方式取自下载的PayRcvMode，默认选中现金；没有支付方式时按现金收款
	 */
	private void initPayModes() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select id,name from payrcvmode order by id", null);
			while (c.moveToNext()) {
				RadioButton rb = new RadioButton(this);
				rb.setId(View.generateViewId());
				rb.setTag(c.getInt(0));
				rb.setText(c.getString(1));
				payModeRadioGroup.addView(rb);
				if (c.getInt(0) == CASH_PAYRCV_ID || payModeRadioGroup.getChildCount() == 1) {
					payModeRadioGroup.check(rb.getId());
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	private int getPayModeID() {
		View checked = payModeRadioGroup.findViewById(payModeRadioGroup.getCheckedRadioButtonId());
		return checked == null ? CASH_PAYRCV_ID : (Integer) checked.getTag();
	}

	private double getMoney(EditText et) {
		return pubUtils.round(pubUtils.getdouble(et.getText().toString().trim()), 2);
	}

	// 欠款 = 应收 + 退货转预收 - 抵预收 - 优惠 - 实收（退货转预收的金额记入预收款，不冲抵本单收款）
	private double getArrear() {
		return pubUtils.round(billMoney + advCharge - getMoney(advPayEditText) - getMoney(agioMoneyEditText)
				- getMoney(factPayEditText), 2);
	}

	private void showArrear() {
		arrearMoneyTextView.setText(String.valueOf(getArrear()));
	}

	private void saveBill() {
		double advPay = getMoney(advPayEditText);
		double agioMoney = getMoney(agioMoneyEditText);
		double factPay = getMoney(factPayEditText);
		if (advPay < 0 || agioMoney < 0) {
			ToastUtil.showShort(this, "金额不能为负数");
			return;
		}
		if (advPay > prefundMoney && advPay > pubUtils.round(ctmAdv, 2)) {
			ToastUtil.showShort(this, "抵预收金额超出预收余额");
			return;
		}
		if (billMoney + advCharge >= 0 && getArrear() < 0) {
			ToastUtil.showShort(this, "收款金额超出应收金额");
			return;
		}
		isSaved = true;
		// 现金科目记收款，所选支付方式记实收，现金收款一行记应收与欠款；抵预收、退货转预收分别记入预收款
		int saleID = pubUtils.sqlite_tmp_possaleToPossale(getApplicationContext(), billType, 0, 0,
				publicValues.getCashSubjectID(), getPayModeID(), agioMoney, factPay, 0d, billMoney, 0d,
				customerName, storeName, buyerName, billMemo,
				publicValues.getOperatorCode(), publicValues.getOperatorName(), publicValues.getTerminalNo(),
				publicValues.getOperatorID(), billid, billNo, id, advPay, advCharge, mobileCode, null,
				"0", "0", "" + advPay, "0", "" + advCharge, publicValues.getLocalStoreID());
		if (saleID > 0) {
			Toast.makeText(this, "数据已保存到本地", Toast.LENGTH_SHORT).show();
			upDataToServer();
		} else {
			isSaved = false;
			pubUtils.errDialog("保存数据失败！", this);
		}
	}

	private void upDataToServer() {
		saleJsonArray = NetworkUtils.getIsInterNet() ? pubUtils.getSalesArray(this, 0, 0) : null;
		if (saleJsonArray == null) {
			finishPay();
			return;
		}
		pd = new ProgressDialog(this);
		pd.setTitle("上传数据");
		pd.setMessage("正在上传数据到服务器，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				String haveVdrInfo = pubUtils.isHaveVdrInfo(SalePay2Activity.this, publicValues, db);
				DatabaseManager.getInstance().closeDatabase();
				if ("OK".equals(haveVdrInfo)) {
					upDataRtnString = httpConn.upDataToServer("SALES", saleJsonArray.toString(), publicValues.getSrvUrl());
				} else {
					upDataRtnString = "ERRO";
				}
				handler.sendEmptyMessage(0);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && !isFinishing()) {
				pd.cancel();
			}
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			// 失败的单据留在队列中待下次上传
			if (upDataRtnString != null && !UpSpecifyData.clearUploadedSales(db, upDataRtnString)) {
				Toast.makeText(getApplicationContext(), "上传数据失败(" + upDataRtnString.split("\\:")[0] + ")!", Toast.LENGTH_SHORT).show();
			} else if ("OK".equals(upDataRtnString)) {
				Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
			}
			DatabaseManager.getInstance().closeDatabase();
			finishPay();
		}
	};

	/**
	 * 单据已保存：预收货款界面以"successed"结果关闭；综合销售、退货界面随本界面一起关闭
	 */
	private void finishPay() {
		Intent data = new Intent();
		data.putExtra("rtnresult", "successed");
		setResult(RESULT_OK, data);
		if ("MultiOperActivity21".equals(fromActivity) && MultiOperActivity21.activityMultiOper != null) {
			MultiOperActivity21.activityMultiOper.finish();
		} else if ("RtnSaleActivity".equals(fromActivity) && RtnSaleActivity.activityRtnSale != null) {
			RtnSaleActivity.activityRtnSale.finish();
		}
		finish();
	}
}
