/*
 * Lets the user take photos for one customer and picture type, lists this session's photos in a
 * grid, records them in two local SQLite tables, then may upload the pending rows before returning
 * to the caller. A photo goes Camera → onActivityResult → dealPhotoFile → handler → getDataSource.
 * A save goes saveClike → upPicSync → upPicSyncRunnable → returnToShop. The pstate tag in each
 * file name ties the grid to this session. picturePath and tpicturename carry the capture target
 * from Camera to onActivityResult. The location listener fills address, longitude and latitude,
 * which are later passed to the compressor and stored in each inserted row.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.midalor.androidversion.entity.PhotoInfo;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.ImageUtil;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.SPUtil;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The anonymous Handler and Runnable fields hold a reference to the activity, and this annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class StorePhotoActivity extends Activity {
	private RelativeLayout rly;
	private TextView tv_close;
	private Button backButton;
	public Button saveButton;
	private GridView gv_photo;
	private TextView iv_camera;
	private TextView titleTextView;// 显示标题文字
	/**
	 * Millisecond timestamp text appended to every photo name taken here; getimagesPath keeps only
	 * files whose names contain it.
	 */
	private String pstate;// 用于区分本次拍摄的图片
	private CrashApplication publicValues;
	private Cursor tmpSalesmanPicCursor;
	private SQLiteDatabase sqliteDB;
	/**
	 * getDataSource replaces this list rather than changing it in place, so the adapter's pathlist
	 * has to be reassigned after each reload.
	 */
	private ArrayList<PhotoInfo> imagesPath = new ArrayList<PhotoInfo>();
	private PhotoAdapter photoAdapter;
	/**
	 * Used both as the camera's output folder and as the folder that the grid scan and the upload
	 * read from.
	 */
	public String pictureSaveDir = null;
	private ProgressDialog upPicSyncDialog;
	private ProgressDialog pd;
	private RotateAnimation animation;
	/**
	 * Comma-joined _id values of every pending row; split into tmpSalesmanPicStrings, which stays
	 * null when no row was ever found.
	 */
	private String tmpSalesmanPic_IDsString;
	private String[] tmpSalesmanPicStrings;
	/**
	 * Bound to the HandlerThread started in upPicSync; upPicSyncRunnable reposts itself through
	 * it.
	 */
	private Handler upPicSyncHandler;

	// 定义全局变量
	public ArrayList<String> state = new ArrayList<String>();
	/**
	 * Set on a pool thread before saveClike is posted to the UI thread; only the value "OK" leads
	 * to an upload.
	 */
	protected String haveVdrInfo;
	private File photoFile;
	/**
	 * Replaced in getData by the application's setting; "系统相机" selects the system camera intent,
	 * and any other value selects MyCameraActivity.
	 */
	private String takePhotoType = "系统相机";
	private int customerid;
	private String customerCode;
	private String customerName;
	private String pictureType;
	private String picTypeMark;
	/**
	 * Set by Camera before the camera opens and checked in onActivityResult; saved in the bundle
	 * because the activity can be recreated while the camera is in front.
	 */
	private String picturePath = null;
	private String tpicturename = null;
	private String mobilecode;
	private LocationClient mLocationClient;
	/**
	 * Written by MyLocationListener on each fix; until the first fix the coordinates are 0 and
	 * address is empty.
	 */
	private double longitude;// 拍照时的经度值
	private double latitude; // 拍照时的纬度值
	private String address = "";
	private String img_zoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the folder must exist before getimagesPath scans it, and the loading
		// dialog must be shown before initView, because the first getDataSource call dismisses it.
		super.onCreate(savedInstanceState);
		pstate = "" + System.currentTimeMillis();
		pictureSaveDir = Environment.getExternalStorageDirectory()
				+ "/midalor";
		File TxtFile = new File(pictureSaveDir);
		if (!TxtFile.exists()) {
			TxtFile.mkdirs();
		}

		sqliteDB = DatabaseManager.getInstance().openDatabase();
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_store_photo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title01);
		upPicSyncDialog = new ProgressDialog(StorePhotoActivity.this);
		upPicSyncDialog.setCancelable(false);
		upPicSyncDialog.setMessage("正在加载...");
		upPicSyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		upPicSyncDialog.show();
		pd = new ProgressDialog(this);
		pd.setTitle("保存照片");
		pd.setMessage("正在保存，请稍候...");
		// Must come before getData, which reads the take-photo type from the application object.
		publicValues = ((CrashApplication) getApplication());
		getData();
		initView();
		initLisener();// 设置监听事件
		getSetImgWidthHeight();// 获取当前设置图片的宽与高

		// The restore runs after initView, so the saved list and pstate replace the ones just
		// built, and the grid shows the earlier session's photos again.
		if (savedInstanceState != null) {
			picturePath = savedInstanceState.getString("picturePath");
			tpicturename = savedInstanceState.getString("tpicturename");
			pictureSaveDir = savedInstanceState.getString("pictureSaveDir");
			pstate = savedInstanceState.getString("pstate");
			imagesPath = savedInstanceState.getParcelableArrayList("data");
			if (photoAdapter != null) {
				photoAdapter.pathlist = imagesPath;
				photoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取当前设置的图片的宽与高
	 */
	private void getSetImgWidthHeight() {
		// Reads the "img_zoom" preference as a string, with an empty string as the default.
		img_zoom = (String) SPUtil.get(this, "img_zoom", "");
	}

	/**
	 * 当横竖屏切换时保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Keeps the pending capture target, so a result that arrives after recreation can still
		// find its file.
		outstate.putString("picturePath", picturePath);
		outstate.putString("tpicturename", tpicturename);
		outstate.putString("pictureSaveDir", pictureSaveDir);
		outstate.putString("pstate", pstate);
		outstate.putParcelableArrayList("data", imagesPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * 获取启动本页面时传入的数据
	 */
	private void getData() {
		Intent intent = getIntent(); // 获取用于启动本Activity的Intent
		// A missing extra gives 0; the value is used in the mobilecode query and stored in each
		// inserted row.
		customerid = intent.getIntExtra("customerid", 0);
		customerCode = intent.getStringExtra("customercode");
		customerName = intent.getStringExtra("customername");
		pictureType = intent.getStringExtra("picturetype");
		picTypeMark = intent.getStringExtra("typemark");

		// Passes table Vdr_ctm_info, column mobilecode and the filter id = customerid; the result
		// is stored with each saved photo.
		mobilecode = pubUtils.sltGetFieldAsString(this, "Vdr_ctm_info",
				"mobilecode", "id=?", new String[] { "" + customerid });
		takePhotoType = publicValues.getTakePhotoType();
	}

	private void initView() {
		rly = (RelativeLayout) findViewById(R.id.rly_snackbar);
		tv_close = (TextView) findViewById(R.id.tv_close);
		backButton = (Button) findViewById(R.id.header_left_tv);
		saveButton = (Button) findViewById(R.id.header_right_tv);
		saveButton.setText("保存");
		titleTextView = (TextView) findViewById(R.id.header_text);
		titleTextView.setText(pictureType);
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		iv_camera = (TextView) findViewById(R.id.iv_camera);
		// GridView中的图片数据加载部分
		getDataSource();
		// 通过适配器加载数据
		photoAdapter = new PhotoAdapter(this, imagesPath);
		gv_photo.setAdapter(photoAdapter);
		// 位置
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		// The client is started in onStart and stopped in onDestroy.
		mLocationClient.registerLocationListener(new MyLocationListener()); // 注册监听函数
	}

	/**
	 * 加载GriadView中的图片数据
	 */
	private void getDataSource() {
		// getimagesPath returns null when the folder cannot be listed, and sorting is skipped in
		// that case.
		imagesPath = this.getimagesPath();
		if (imagesPath != null) {
			Collections.sort(imagesPath, new SortComparator());
		}
		// 通过适配器加载数据
		if (photoAdapter != null) {
			photoAdapter.pathlist = imagesPath;
			photoAdapter.notifyDataSetChanged();
		} else {
			upPicSyncDialog.dismiss();
		}
	}

	private void initLisener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 有该权限时要求联网才能拍照
				if (pubUtils.getPermission(StorePhotoActivity.this, "150",
						publicValues) && !NetworkUtils.getIsInterNet()) {
					ToastUtil.showShort(StorePhotoActivity.this,
							"网络不通,请联网后重试");
					return;
				}
				Camera(StorePhotoActivity.this);

			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The save runs only when the button text is no longer "保存", the text initView
				// sets; otherwise a toast reports that no picture is chosen.
				if (saveButton.getText().toString().equals("保存")) {
					ToastUtil.showShort(StorePhotoActivity.this, "还未选择图片！");
				} else {
					// Blocks repeat saves; saveClike re-enables the button only when the insert
					// fails.
					saveButton.setEnabled(false);// 保存期间不能再次保存
					// 上传客户资料会阻塞，放到后台线程执行，保存回到界面线程
					ThreadPoolManager.getInstance().execute(new Runnable() {
						public void run() {
							// Runs off the UI thread; the result is assigned before saveClike is
							// posted, so saveClike reads the value already set.
							haveVdrInfo = pubUtils.isHaveVdrInfo(StorePhotoActivity.this, publicValues, sqliteDB);
							runOnUiThread(new Runnable() {
								public void run() {
									saveClike();// 上传
								}
							});
						}
					});

				}
			}
		});
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "不再提示" hides the banner and stores "1" under view_invisi, which the check at the
				// end of this method reads on later starts; "仅关闭" hides it only for now.
				new AlertDialog.Builder(StorePhotoActivity.this)
						.setMessage("确定要关闭吗？")
						.setNegativeButton("不再提示",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										rly.setVisibility(View.GONE);
										SPUtil.put(StorePhotoActivity.this,
												"view_invisi", "1");
									}
								})
						.setPositiveButton("仅关闭",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										rly.setVisibility(View.GONE);
									}
								}).create().show();
			}
		});
		String str = (String) SPUtil.get(StorePhotoActivity.this,
				"view_invisi", "");
		if (str.equals("1")) {
			rly.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null if the folder cannot be listed, otherwise a possibly empty list. For example, a
	 * 200 KB "…1700000000000.jpg" with that pstate is kept, while a 500-byte file is deleted.
	 */
	private ArrayList<PhotoInfo> getimagesPath() {
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		File file = new File(pictureSaveDir);
		File[] subFile = null;
		try {
			subFile = file.listFiles();
		} catch (Exception e) {
		}
		if (subFile == null) {
			return null;
		}
		for (File iFile : subFile) {
			// Files of 1024 bytes or less are deleted whatever their name or session, so this scan
			// also removes small files left by other sessions.
			if (iFile.length() > 1024) {
				String filePath = iFile.getPath();
				String filename = iFile.getName();
				if (checkIsImageFile(filePath) && filename.contains(pstate)) {
					PhotoInfo info = new PhotoInfo();
					info.setPath(filePath);
					info.setData(iFile.lastModified());
					info.setSeleType(false);
					list.add(info);
				}
			} else {
				iFile.delete();
			}
		}
		return list;
	}

	// 判断文件是否为图片
	private boolean checkIsImageFile(String fName) {
		boolean isImageFile = false;
		// 获取扩展名
		String FileEnd = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();
		if (FileEnd.equals("jpg") || FileEnd.equals("png") || FileEnd.equals("gif")
				|| FileEnd.equals("jpeg") || FileEnd.equals("bmp")) {
			isImageFile = true;
		} else {
			isImageFile = false;
		}
		return isImageFile;
	}

	// 拍照
	public void Camera(Context mContext) {
		Environment.getExternalStorageState();
		File file = new File(pictureSaveDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Ends with pstate, so getimagesPath will match this file; the time text comes from
		// getCurrTime.
		String Photoname = publicValues.getBuyerName() + "_" + pictureType
				+ "_" + customerName + "_" + pubUtils.getCurrTime(null)
				+ pstate + ".jpg";
		// 输出到图片保存目录下
		photoFile = new File(pictureSaveDir, Photoname);

		picturePath = photoFile.getPath();
		tpicturename = photoFile.getName().toString();

		// 兼容android7.0以上版本图片不显示出错误（大于等于24)
		if(takePhotoType.equals("系统相机")) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Intent intent = new Intent();
				intent.setAction("android.media.action.IMAGE_CAPTURE");
				Uri uri = FileProvider.getUriForFile(
						getApplicationContext(),
						getApplicationContext().getPackageName() + ".provider",
						photoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 30);
			} catch (Exception e) {
				// Any failure while building or starting the camera intent shows this toast
				// instead of crashing.
				ToastUtil.showShort(getApplicationContext(), "请确定系统相机能否正常使用");
			}

		} else {
			try {
				Intent intent = new Intent();
				intent.setAction("android.media.action.IMAGE_CAPTURE");
				Uri uri = Uri.fromFile(photoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 30);
			} catch (Exception e) {
				ToastUtil.showShort(getApplicationContext(), "请确定系统相机能否正常使用");
			}
		}
		}
		else{
			// The in-app camera gets the target path as the "path" extra and reports back with the
			// same request code 30.
			if (DecideUtils.isCameraUseable(getApplicationContext())) {
				Intent intent = new Intent(this, MyCameraActivity.class);
				intent.putExtra("path",photoFile.getPath());
				startActivityForResult(intent,30);
			} else {
				ToastUtil.showShort(StorePhotoActivity.this, "没有拍照权限");
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 30: {
			// -1 is Activity.RESULT_OK; a cancelled capture leaves the grid unchanged.
			if (resultCode != -1) {
				break;
			}
			if (picturePath == null || tpicturename == null) {
				Toast.makeText(StorePhotoActivity.this, "照片保存异常，请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Compression runs through ImageUtil and reports back to handler with what 0 for
			// success or 1 for failure.
			dealPhotoFile(picturePath);
		}
			break;
		default:
			break;
		}
	}

	// 开启线程处理文件
	private void dealPhotoFile(final String picpath) {
		ImageUtil.CompressImage(handler, picpath, StorePhotoActivity.this,
				new String[] { picTypeMark, address, pictureType, customerName,
						publicValues.getOperatorName() }, publicValues);
	}

	// 接收ImageUtil处理图片的结果
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 处理成功，刷新列表
				if (!StorePhotoActivity.this.isFinishing()) {
					pd.cancel();
				}
				// Reloads the folder so the newly processed photo appears, newest first.
				upDataAdapter();
				break;
			case 1:// 处理失败
				Toast.makeText(StorePhotoActivity.this,
						"图片(" + tpicturename + ")保存失败！", Toast.LENGTH_LONG)
						.show();
				if (!StorePhotoActivity.this.isFinishing()) {
					pd.cancel();
				}
				break;
			}
		}
	};

	private void upDataAdapter() {
		getDataSource();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeDatabase pairs with the openDatabase call in onCreate.
		mLocationClient.stop(); // 停止定位服务
		DatabaseManager.getInstance().closeDatabase();

	}

	// 百度位置返回信息回调函数
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onConnectHotSpotMessage(String message, int code) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so the previous address and coordinates stay in use.
			if (location != null) {
				address = pubUtils.getAddress(location);
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
		}
	}

	@Override
	protected void onStart() { // 添加定位回调函数并启动定位
		super.onStart();
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	// 上传保存照片
	private void saveClike() {
		// Turns each entry into its base name, for example "/sdcard/midalor/a.jpg" into "a.jpg";
		// the upload later rebuilds the path as pictureSaveDir + "/" + filename.
		for (int i = 0; i < state.size(); i++) {
			File file = new File(state.get(i));
			state.remove(i);
			state.add(i, file.getName());
		}
		Log.d("midalor", "第1步");
		publicValues = ((CrashApplication) getApplication());
		sqliteDB.beginTransaction();
		Log.d("midalor", "第2步");
		try {
			for (int i = 0; i < state.size(); i++) {
				Log.d("midalor", "第3步");
				String str = "insert into tmp_salesman_picture(machineno,buyerid,buyername,"
						+ "operatorid,operatorcode,operatorname,"
						+ "customerid,customercode,customername,"
						+ "picturetype,filename,localtime,"
						+ "longitude,latitude,address,"
						+ "mobilecode)"
						+ " values(?,?,?,"
						+ "?,?,?,"
						+ "?,?,?,"
						+ "?,?,Datetime('now','localtime'),"
						+ "?,?,?,"
						+ "?)";
				// localtime is filled by SQLite's Datetime('now','localtime'); String.valueOf
				// stores a null field as the text "null".
				sqliteDB.execSQL(str, new Object[] {
						String.valueOf(publicValues.getTerminalNo()),
						publicValues.getBuyerID(),
						String.valueOf(publicValues.getBuyerName()),
						publicValues.getOperatorID(),
						String.valueOf(publicValues.getOperatorCode()),
						String.valueOf(publicValues.getOperatorName()),
						customerid,
						String.valueOf(customerCode),
						String.valueOf(customerName),
						String.valueOf(pictureType),
						state.get(i),
						String.valueOf(longitude),
						String.valueOf(latitude),
						String.valueOf(address),
						String.valueOf(mobilecode) });
				Log.d("midalor", "第3步正在插入");
				// The highest _id is taken as the row just inserted; ifnull gives 0 for an empty
				// table, and then the copy below matches no row.
				tmpSalesmanPicCursor = sqliteDB.query("tmp_salesman_picture",
						new String[] { "ifnull(max(_id),0)" }, null, null,
						null, null, null, null);
				int maxid = 0;
				if (tmpSalesmanPicCursor.getCount() > 0) {
					tmpSalesmanPicCursor.moveToFirst();
					maxid = tmpSalesmanPicCursor.getInt(0);
				}
				tmpSalesmanPicCursor.close();
				Log.d("midalor", "第4步插入完毕");
				// 拷贝照片到正式表中
				String str2 = "insert into salesman_picture(id,machineno,buyerid,buyername,"
						+ "operatorid,operatorcode,operatorname,"
						+ "customerid,customercode,customername,"
						+ "picturetype,filename,localtime,"
						+ "longitude,latitude,address,"
						+ "mobilecode)"
						+ " select _id,machineno,buyerid,buyername,"
						+ "operatorid,operatorcode,operatorname,"
						+ "customerid,customercode,customername,"
						+ "picturetype,filename,localtime,"
						+ "longitude,latitude,address,"
						+ "mobilecode"
						+ " from tmp_salesman_picture where _id="
						+ String.valueOf(maxid);
				// The permanent row's id is the temporary _id, which links each salesman_picture
				// row to its tmp_salesman_picture row.
				sqliteDB.execSQL(str2);
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(this, "保存图片不成功！", Toast.LENGTH_LONG).show();
			saveButton.setEnabled(true);
			return;
		} finally {
			if (sqliteDB.isOpen()) {
				if (sqliteDB.inTransaction()) {
					sqliteDB.endTransaction();
				}
				if (tmpSalesmanPicCursor != null && !tmpSalesmanPicCursor.isClosed()) {
					tmpSalesmanPicCursor.close();
				}
			}
		}

		// Upload only when the background check returned "OK"; otherwise the saved rows stay
		// pending and the screen closes.
		if (haveVdrInfo.equals("OK")) {
			upPicSync();
		} else {
			returnToShop();
		}
	}

	/** Returns the customer to the shop screen and closes this one. */
	private void returnToShop() {
		// Hands the customer id and name back to the caller with RESULT_OK, then closes this
		// screen.
		Intent intent = new Intent();
		intent.putExtra("customerid", customerid);
		intent.putExtra("customername", customerName);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 上传图片
	 */
	private void upPicSync() {
		Log.d("midalor", "第6步");
		// 检查网络(ping)会阻塞，放到后台线程执行，结果回到界面线程
		ThreadPoolManager.getInstance().execute(new Runnable() {
			public void run() {
				final boolean interNet = NetworkUtils.getIsInterNet1(publicValues);
				runOnUiThread(new Runnable() {
					public void run() {
						// If the screen closed while the check was running, nothing is uploaded
						// and the rows remain in tmp_salesman_picture.
						if (isFinishing()) {// 界面已关闭，照片留待以后上传
							return;
						}
						// 如果网络连接成功，开始执行上传程序
						if (interNet) {
							Cursor cursor = sqliteDB.query("tmp_salesman_picture",
									new String[] { "_id" }, null, null, null, null, "_id",
									null);
							tmpSalesmanPic_IDsString = "";
							Log.d("midalor", "第7步" + cursor.getCount());
							while (cursor.moveToNext()) {
								if (TextUtils.isEmpty(tmpSalesmanPic_IDsString)) {
									tmpSalesmanPic_IDsString = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
								} else {
									tmpSalesmanPic_IDsString += "," + String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
								}
							}
							cursor.close();
							// An empty result leaves tmpSalesmanPicStrings unchanged, which is
							// null unless an earlier call set it.
							if (tmpSalesmanPic_IDsString.length() > 0) {
								Log.d("midalor", "第8步");
								tmpSalesmanPicStrings = tmpSalesmanPic_IDsString.split("\\,");
							}
							if (tmpSalesmanPicStrings != null) {
								Log.d("midalor", "第9步如果有需要上传的图片，则完成上传操作");
								// Replaces the loading dialog with a horizontal bar whose maximum
								// is the number of pending ids.
								upPicSyncDialog = null;
								upPicSyncDialog = new ProgressDialog(StorePhotoActivity.this,
										ProgressDialog.THEME_HOLO_LIGHT);
								upPicSyncDialog.setCancelable(false);
								upPicSyncDialog.setTitle("上传图片");
								upPicSyncDialog.setProgress(0);
								upPicSyncDialog.setMax(tmpSalesmanPicStrings.length);
								upPicSyncDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								upPicSyncDialog.show();
								// A fresh background thread runs the upload loop;
								// upPicSyncRunnable quits its looper when every id has been
								// handled.
								HandlerThread upPicSyncThread = new HandlerThread("upPicSync");
								upPicSyncThread.start();
								upPicSyncHandler = new Handler(upPicSyncThread.getLooper());
								upPicSyncHandler.post(upPicSyncRunnable);// 进度条，每100ms动态更新进度
							} else {
								returnToShop();
							}

						} else {// 网络不通时直接返回
							ToastUtil.showShort(getApplicationContext(), "网络不通!");
							returnToShop();
						}
					}
				});
			}
		});
	}

	// 实现动态实现进度条
	Runnable upPicSyncRunnable = new Runnable() {
		// Kept in the single runnable instance across reposts, and reset to 0 at the end so a
		// later run starts at the first id.
		int i = 0;// 标示当前已经处理了多少个图片

		// This runs on upPicSyncHandler's thread, one picture per run, and reposts itself every 100 ms
		// until every id has been handled. Then it finishes the activity with RESULT_OK.
		public void run() {
			// 进度条，更新进度
			upPicSyncDialog.setProgress(i);
			if (i < tmpSalesmanPicStrings.length) {
				String picId = tmpSalesmanPicStrings[i];
				// The row may already be gone; an empty cursor skips the upload for this id, but
				// the index still advances.
				Cursor c = sqliteDB.query("tmp_salesman_picture", null, "_id=?",
						new String[] { picId }, null, null, "_id", null);
				try {
					if (c.getCount() > 0) {
						c.moveToFirst();
						Log.d("midalor", "执行上传图片");
						String fileName = pictureSaveDir
								+ "/"
								+ c.getString(c.getColumnIndex("filename"));
						// If the photo file is missing, nothing is sent and the row stays pending.
						if (pubUtils.fileIsExists(fileName)) {
							FileInputStream fis = new FileInputStream(fileName);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024 * 8];
							int count = 0;
							// read returns -1 at end of file, which ends the loop; Base64.DEFAULT
							// wraps the encoded text into lines.
							while ((count = fis.read(buffer)) >= 0) { // 读取文件内容到buffer，并计算读取大小
								bos.write(buffer, 0, count); // 写入字节流
							}
							String picbase64 = new String(Base64.encode(
									bos.toByteArray(), Base64.DEFAULT)); // 获取base64
							bos.close();
							fis.close();
							String rs = "";
							// Connectivity and a ping are checked again before each picture; if
							// either fails, rs becomes "ERRO" and the row is kept.
							if (NetworkUtils.isConnected()
									&& NetworkUtils.isAvailableByPing()) {
								rs = httpConn
										.upImageToServer2(
												picbase64,
												publicValues.getTerminalNo(),
												c.getString(
														c.getColumnIndex("filename"))
														.toString(),
												String.valueOf(c.getInt(c
														.getColumnIndex("buyerid"))),
												String.valueOf(c.getInt(c
														.getColumnIndex("operatorid"))),
												String.valueOf(c.getInt(c
														.getColumnIndex("customerid"))),
												c.getString(
														c.getColumnIndex("picturetype"))
														.toString(),
												c.getString(
														c.getColumnIndex("localtime"))
														.toString(),
												c.getString(
														c.getColumnIndex("longitude"))
														.toString(),
												c.getString(
														c.getColumnIndex("latitude"))
														.toString(),
												c.getString(
														c.getColumnIndex("address"))
														.toString(),
												publicValues.getSrvUrl());
							} else {
								rs = "ERRO";
							}
							// Only an "OK" reply removes the pending row; the salesman_picture
							// copy is kept in every case.
							if (rs.equals("OK")) {
								sqliteDB.delete("tmp_salesman_picture", "_id=?",
										new String[] { picId });
							}
						}
					}
				} catch (Exception e) {
					// An error on one picture is only logged; the loop moves on to the next id.
					Log.d("midalor", "执行上传图片失败");
					c.close();
				} finally {
					Log.d("midalor", "执行上传图片完成");
					c.close();
				}
				Log.d("midalor", "执行上传图片发送进度");
				i++;
				// Each run handles one picture and the next starts 100 ms later, which is also how
				// the progress bar advances.
				upPicSyncHandler.postDelayed(upPicSyncRunnable, 100);
			} else {
				Log.d("midalor", "执行上传图片完成");
				i = 0;
				// Quitting the looper ends the upPicSync thread once the last id is done.
				upPicSyncHandler.getLooper().quit();
				// The dialog is cancelled only while the activity is not finishing and the dialog
				// is still shown.
				if (!StorePhotoActivity.this.isFinishing()
						&& upPicSyncDialog.isShowing()) {
					upPicSyncDialog.cancel();
				}
				returnToShop();
			}
		}
	};

	/**
	 * Sorts by last-modified time, newest first: with o1 at 2000 and o2 at 1000, compare returns
	 * -1, so o1 comes first in the grid.
	 */
	class SortComparator implements Comparator<PhotoInfo> {
		// 按照时间来排序
		public int compare(PhotoInfo o1, PhotoInfo o2) {
			// Newest first. Equal timestamps return 0.
			if (o1.getData() < o2.getData()) {
				return 1;
			} else if (o1.getData() > o2.getData()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
