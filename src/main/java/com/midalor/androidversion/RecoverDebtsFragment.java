package com.midalor.androidversion;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.midalor.androidversion.utils.DatabaseManager;

/**
 * 综合销售的收欠款页：客户的欠款可按总额结算（本页输入收款金额），或按单结算（RecoverDebtDependBill
 * 中选择单据）。收款行以billtype 3写入tmp_possale，随销售单一起保存。
 */
public class RecoverDebtsFragment extends Fragment {
	private View fragmentRecoverDebtsView;
	private TextView ctmDebtTextView, rcvMoneyTotalTextView;
	private RadioButton balanceAllRadioButton, balanceBillRadioButton;
	private EditText rcvMoneyEditText;
	private ListView balanceBillsListView;
	private SimpleCursorAdapter adapter;
	private SQLiteDatabase db;
	private CrashApplication publicValues;
	private String ctmIDString, ctmNameString;
	private String chosebillno = "";
	private double ctmDebt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentRecoverDebtsView = getActivity().getLayoutInflater().inflate(
				R.layout.recoverdebts,
				(ViewGroup) getActivity().findViewById(R.id.mo_viewpager),
				false);
		publicValues = (CrashApplication) getActivity().getApplication();
		if (savedInstanceState != null) {
			ctmIDString = savedInstanceState.getString("ctmid");
			ctmNameString = savedInstanceState.getString("ctmname");
		} else {
			try {
				// 保存按钮的tag中存放"客户id,客户名称,..."
				String[] ctmStrings = getActivity().findViewById(R.id.header_right_tv).getTag().toString().split("\\,");
				ctmIDString = ctmStrings[0];
				ctmNameString = ctmStrings[1];
			} catch (Exception e) {
				new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("温馨提示!").setMessage("获取客户信息失败，请返回重试!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().finish();
							}
						}).setCancelable(false).create().show();
			}
		}
		if (getActivity() instanceof MultiOperActivity21) {
			chosebillno = ((MultiOperActivity21) getActivity()).getChoseBillNo();
		}
		db = DatabaseManager.getInstance().openDatabase();

		ctmDebtTextView = (TextView) fragmentRecoverDebtsView.findViewById(R.id.tvCtmDebt);
		rcvMoneyTotalTextView = (TextView) fragmentRecoverDebtsView.findViewById(R.id.tvRcvMoneyTotal);
		rcvMoneyEditText = (EditText) fragmentRecoverDebtsView.findViewById(R.id.etRcvMoney);
		balanceAllRadioButton = (RadioButton) fragmentRecoverDebtsView.findViewById(R.id.rbBalanceAll);
		balanceBillRadioButton = (RadioButton) fragmentRecoverDebtsView.findViewById(R.id.rbBalanceBill);
		balanceBillsListView = (ListView) fragmentRecoverDebtsView.findViewById(R.id.lvBalanceBills);

		// 按单结算：到单据列表中选择要还款的单据
		balanceBillRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RecoverDebtDependBill.class);
				intent.putExtra("ctmid", ctmIDString);
				intent.putExtra("ctmname", ctmNameString);
				intent.putExtra("chosebillno", chosebillno);
				startActivity(intent);
			}
		});
		// 总额结算：确定输入的收款金额
		((Button) fragmentRecoverDebtsView.findViewById(R.id.btnRcvConfirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTotalBalance();
			}
		});
		// 查看欠款明细
		fragmentRecoverDebtsView.findViewById(R.id.tvDebtDetail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), QueryDebtBillActivity.class);
				intent.putExtra("ctmid", ctmIDString);
				intent.putExtra("ctmname", ctmNameString);
				startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) fragmentRecoverDebtsView.getParent();
		if (parent != null) {
			parent.removeView(fragmentRecoverDebtsView);
		}
		return fragmentRecoverDebtsView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * 总额结算：收款金额须大于0且不超过客户欠款，替换已录入的收欠款行
	 */
	private void saveTotalBalance() {
		double money = pubUtils.getdouble(rcvMoneyEditText.getText().toString().trim());
		if (money <= 0) {
			ToastUtil.showShort(getActivity(), "请输入收款金额");
			return;
		}
		if (money > pubUtils.round(ctmDebt, 2)) {
			ToastUtil.showShort(getActivity(), "输入金额超出还款金额");
			return;
		}
		db.delete("tmp_possale", "billtype=?", new String[]{"3"});
		ContentValues cv = new ContentValues();
		cv.put("storehouseid", publicValues.getLocalStoreID());
		cv.put("buyer", publicValues.getBuyerID());
		cv.put("customerid", ctmIDString);
		cv.put("customername", ctmNameString);
		cv.put("flowno", publicValues.getFlowNo());
		cv.put("machineno", publicValues.getTerminalNo());
		cv.put("wareid", 0);
		cv.put("warecode", "ALL");
		cv.put("warename", "总额结算");
		cv.put("warespec", "" + pubUtils.round(ctmDebt, 2));// 欠款总额
		cv.put("totalsale", money);// 收款金额
		cv.put("billtype", 3);
		cv.put("chosebillno", chosebillno);
		if (db.insert("tmp_possale", null, cv) <= 0) {
			ToastUtil.showShort(getActivity(), "写入数据失败！");
		}
		rcvMoneyEditText.setText("");
		refreshData();
	}

	private void refreshData() {
		// 客户未结清的欠款
		Cursor c = db.rawQuery("select ifnull(sum(ifnull(billmoney,0)-ifnull(paidmoney,0)-ifnull(deductmoney,0)),0) from customer_allbill"
				+ " where customerid=? and usestate='01' and lendmark='01'", new String[]{String.valueOf(ctmIDString)});
		ctmDebt = c.moveToFirst() ? c.getDouble(0) : 0;
		c.close();
		ctmDebtTextView.setText(String.valueOf(pubUtils.round(ctmDebt, 2)));

		Cursor rows = db.query("tmp_possale", null, "billtype=?", new String[]{"3"}, null, null, "_id", null);
		double total = 0;
		boolean isAll = false;
		while (rows.moveToNext()) {
			total += rows.getDouble(rows.getColumnIndex("totalsale"));
			isAll = "ALL".equals(rows.getString(rows.getColumnIndex("warecode")));
		}
		if (rows.getCount() > 0) {
			balanceAllRadioButton.setChecked(isAll);
			balanceBillRadioButton.setChecked(!isAll);
		}
		rcvMoneyTotalTextView.setText(String.valueOf(pubUtils.round(total, 2)));
		if (adapter == null) {
			adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_debtbilldetail, rows,
					new String[]{"warename", "warespec", "totalsale"},
					new int[]{R.id.tvBillNo, R.id.tvBillMoney, R.id.tvRemainMoney}, 0);
			balanceBillsListView.setAdapter(adapter);
		} else {
			adapter.changeCursor(rows);
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		DatabaseManager.getInstance().closeDatabase();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ctmid", ctmIDString);
		outState.putString("ctmname", ctmNameString);
	}
}
