package com.midalor.androidversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;

public class AboutUsActivity extends Activity {

	private CrashApplication publicValues;
	private TextView version_num, qqTextView, phoneTextView, softNameTextView,
			companyNameTextView, companyAdrTextView, copyRight_ChnTextView,
			copyRight_En1TextView;
	private ImageView imageView1;
	private String qqString, phoneString, softNameString, companyNameString,
			companyAdrString, copyRightChnString, copyRightEnString;
	private TextView titleTextView;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.aboutsoft);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_onlyleft);
		MobileApplication.getInstance().addActivity(this);
		publicValues = (CrashApplication) this.getApplication();
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText("版本信息");
		String version = pubUtils.getAppVersionName(AboutUsActivity.this);
		if (version.length() > 0) {
			version = "V" + version;
		}
		if (publicValues.getAboutUsInteger() == 0) {
			qqString = "100000001";
			phoneString = "0311-55550100 4000-555-010";
			softNameString = "示例分销" + version;
			companyNameString = "示例软件科技有限公司";
			companyAdrString = "示例市示例路1号";
			copyRightChnString = "示例公司 版权所有";
			copyRightEnString = "Copyright @2013-2016 ExampleSoft.";
		} else if (publicValues.getAboutUsInteger() == 1) {
			qqString = "100000002";
			phoneString = "13800000002";
			softNameString = "样例分销" + version;
			companyNameString = "样例科技有限公司";
			companyAdrString = "示例市样例路2号";
			copyRightChnString = "样例公司 版权所有";
			copyRightEnString = "Copyright @2013-2016 SampleSoft.";
		} else if (publicValues.getAboutUsInteger() == 2) {
			qqString = "100000003";
			phoneString = "13800000003";
			softNameString = "样例分销" + version;
			companyNameString = "演示科技有限公司";
			companyAdrString = "示例市演示路3号";
			copyRightChnString = "演示公司 版权所有";
			copyRightEnString = "Copyright @2013-2016 DemoSoft.";
		}

		version_num = (TextView) findViewById(R.id.tv_about_versionnum);
		qqTextView = (TextView) findViewById(R.id.tvQQ);
		phoneTextView = (TextView) findViewById(R.id.tvPhoneNum);
		softNameTextView = (TextView) findViewById(R.id.tvSoftName);
		companyNameTextView = (TextView) findViewById(R.id.tvCompanyName);
		companyAdrTextView = (TextView) findViewById(R.id.tvCompanyAdr);
		copyRight_ChnTextView = (TextView) findViewById(R.id.tvCopyRight_Chn);
		copyRight_En1TextView = (TextView) findViewById(R.id.tvCopyRight_En1);
		imageView1 = (ImageView) findViewById(R.id.imageView1);

		softNameTextView.setText(softNameString);
		companyNameTextView.setText(companyNameString);
		companyAdrTextView.setText(companyAdrString);
		copyRight_ChnTextView.setText(copyRightChnString);
		copyRight_En1TextView.setText(copyRightEnString);
		version_num
				.setText(Html
						.fromHtml("<u>" + version + " (Builder20191217)</u>"));
		qqTextView.setText(Html.fromHtml("<u>" + qqString + "</u>"));
		phoneTextView.setText(Html.fromHtml("<u>" + phoneString + "</u>"));

		// 添加QQ通话监听
		qqTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					String uri = "mqqwpa://im/chat?chat_type=wpa&uin="
							+ qqString;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(uri)));
				} catch (Exception e) {
					ToastUtil.showShort(AboutUsActivity.this, "没有发现QQ软件");
				}
			}
		});
		// 添加打电话的事件监听
		phoneTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (phoneString.indexOf("400") > 0) {
					final String[] items = new String[] { "0311-55550100",
							"4000-555-010" };
					new AlertDialog.Builder(AboutUsActivity.this,
							AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle("选择电话:")
							.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int num) {
											if (num == 0) {
												Intent phoneIntent = new Intent(
														Intent.ACTION_CALL, Uri
																.parse("tel:0311-55550100")); // "tel:110"格式
												AboutUsActivity.this
														.startActivity(phoneIntent);
											} else {
												Intent phoneIntent = new Intent(
														Intent.ACTION_CALL, Uri
																.parse("tel:4000555010")); // "tel:110"格式
												AboutUsActivity.this
														.startActivity(phoneIntent);
											}
										}
									}).create().show();
				} else {
					Intent phoneIntent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:" + phoneString)); // "tel:110"格式
					AboutUsActivity.this.startActivity(phoneIntent);
				}
			}
		});

		imageView1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(AboutUsActivity.this,
						InputSeeUserPasswordActivity.class);
				AboutUsActivity.this.startActivityForResult(it, 0);
			}
		});

		version_num.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (NetworkUtils.isConnected()) {
					// ping 与取版本号会阻塞，放到后台线程执行，结果回到界面线程显示
					ThreadPoolManager.getInstance().execute(new Runnable() {
						public void run() {
							final boolean pingOk = NetworkUtils.isAvailableByPing();
							final String result = pingOk ? httpConn.getAppVer(publicValues
									.getSrvUrl()) : null;
							runOnUiThread(new Runnable() {
								public void run() {
									if (isFinishing()) {// 界面已关闭，不再弹出对话框
										return;
									}
									if (pingOk) {
										if (result != null) {
											double srvver = pubUtils.getdouble(result);
											double scrver = pubUtils.getdouble(pubUtils
													.getAppVersionName(AboutUsActivity.this));
											if (scrver > srvver || scrver == srvver) {
												new AlertDialog.Builder(AboutUsActivity.this)
														.setTitle("温馨提示!")
														.setMessage("已是最新版本，无需更新")
														.setPositiveButton(
																"确定",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																	}
																}).create().show();
												return;
											}
											String downUrl = "http://downloads.example/olddown/app.apk";
											UpdateDialog upd = new UpdateDialog(
													AboutUsActivity.this, downUrl, publicValues);
											upd.updatedialog();
										}
									} else {
										new AlertDialog.Builder(AboutUsActivity.this)
												.setTitle("温馨提示!").setMessage("获取版本信息失败!")
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
															}
														}).create().show();
									}
								}
							});
						}
					});
				} else {
					new AlertDialog.Builder(AboutUsActivity.this)
							.setTitle("温馨提示!").setMessage("获取版本信息失败!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create().show();
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		if (it != null) {
			Object success = it.getStringExtra("result");
			if ("OK".equals(success)) {
				Intent it2 = new Intent(this, RegUserListActivity.class);
				this.startActivity(it2);
			}
		}
		super.onActivityResult(requestCode, resultCode, it);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void help(View view) {
		Intent it = new Intent(this, HelpAndRtActivity.class);
		this.startActivity(it);
	}
}
