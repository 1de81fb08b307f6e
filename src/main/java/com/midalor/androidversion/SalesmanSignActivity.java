/*
 * Captures a salesman's geotagged photo for a customer visit or for check-in ("签到") and check-out
 * ("签退"), stores the record locally and pushes pending photos to the server. onStart reads the
 * visit details from the launching Intent and starts location updates about every 3 seconds, and
 * the listener writes each fix into the longitude, latitude and address views. Tapping the photo
 * view launches a camera with request code 30 into a file under pictureSaveDir. onActivityResult
 * hands that file to ImageUtil.CompressImage, whose message to the main-thread handler shows the
 * preview and sets newPictureName. The upload button needs newPictureName, may check the distance
 * from the company location, inserts the record into tmp_salesman_picture and salesman_picture,
 * and then upPicSync tries to upload the pending rows on a HandlerThread before returning the
 * customer as RESULT_OK.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.DecideUtils;
import com.midalor.androidversion.utils.ImageUtil;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.utils.SPUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Holds one photo session. The click listeners, the handler and the upload runnable share the
 * views, the intent values read in onStart and the latest location text.
 */
public class SalesmanSignActivity extends Activity{
	
	private Button backButton;	// 返回
	private TextView titleTextView;
	private Button upButton;	// 上传

	private LinearLayout ctmInfosLinearLayout;

	private TextView ctmNameTextView;

	
	/**
	 * Supplies buyer, operator, terminal, camera type and server URL. It is assigned in onStart
	 * and is null until then.
	 */
	private CrashApplication publicValues = null;
	/**
	 * These views also store the latest fix: the distance check and the database insert read their
	 * text back.
	 */
	private TextView longitudeTextView; // 定位——经度TextView
	private TextView latitudeTextView;  // 定位——纬度TextView
	private TextView addressTextView;       //  具体地址TextView
	private TextView dateTextView; // 周几前日期TextView
	private TextView timeTextView; // 周几后时间TextView

	private LocationClient mLocationClient;

	private ImageView takePhotoImageView;




	
	
	/**
	 * Copied from the launching Intent in onStart; customerid defaults to 0 when the extra is
	 * absent. customerid and customerName are also returned in the result Intent.
	 */
	private int customerid;
	private String customerCode;
	private String customerName;
	private String pictureType;
	/**
	 * "0" shows the customer panel; the value is also passed to ImageUtil.CompressImage.
	 */
	private String picTypeMark;
	
	
	
	private Boolean upPicSyncMark = true;
	private Handler upPicSyncHandler = new Handler();
	private ProgressDialog upPicSyncDialog;		// 进度条对话框
	private Boolean syncSuccessedBoolean = false;
	
	/**
	 * upPicSync builds this from the tmp_salesman_picture _id values joined by commas, then splits
	 * it into tmpSalesmanPicStrings, which upPicSyncRunnable walks on the background thread.
	 */
	private String tmpSalesmanPic_IDsString = "";
	private String[] tmpSalesmanPicStrings = null;
	
	/**
	 * Copied from the "mobilecode" extra and written into the saved record.
	 */
	private String mobileCode = "";

	/**
	 * Evaluated when the activity object is constructed. New photos are written here, and
	 * upPicSyncRunnable reads the files back from the same directory by their stored file name.
	 */
	private String pictureSaveDir = Environment.getExternalStorageDirectory() + "/midalor";
	/**
	 * Name of the processed photo, without its directory. It stays empty until the handler gets a
	 * decodable file, and the upload button refuses to save while it is empty.
	 */
	private String newPictureName = "";

	private String img_zoom;
	/**
	 * "系统相机" selects the system camera intent. Any other value, as loaded from the application in
	 * onStart, opens MyCameraActivity instead.
	 */
	private String takePhotoType="系统相机";
	private ProgressDialog pd;

	/**
	 * Path and name of the file the camera was asked to write. They are set before the camera
	 * starts and kept across recreation, so onActivityResult can still find the file.
	 */
	private String picturePath = null;
	private String tpicturename = null;
	/**
	 * When true, the main menu is opened before this screen finishes.
	 */
	private boolean isMain = false;
	private File photoFile;
	private String currPhotoFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the custom title
		// layout cannot be installed.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.salesman_sign);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_onlyleft);
		MobileApplication.getInstance().addActivity(this);
		backButton = (Button) findViewById(R.id.header_left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SalesmanSignActivity.this.finish();
			}
		});
		titleTextView = (TextView) findViewById(R.id.header_text);
		
		this.ctmInfosLinearLayout = (LinearLayout)findViewById(R.id.llCtmInfos);

		this.takePhotoImageView = (ImageView) this.findViewById(R.id.ivPhoto);
		this.takePhotoImageView.setImageDrawable(getResources().getDrawable(R.drawable.camera2));//加载默认图片
		this.takePhotoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// 获取权限
				if(pubUtils.getPermission(SalesmanSignActivity.this,"150",publicValues)){
					if(!NetworkUtils.getIsInterNet()){
						ToastUtil.showShort(SalesmanSignActivity.this,"网络不通,请联网后重试");
						return;
					}
				}	

				Intent intent;
				Environment.getExternalStorageState();
				File file = new File(pictureSaveDir);
				if (!file.exists()) {
					if (!file.mkdirs()) {
						Toast.makeText(SalesmanSignActivity.this,
								"无法创建文件(" + pictureSaveDir + ")！", Toast.LENGTH_LONG)
								.show();
						return;
					}
				}

				// Joins buyer, picture type, customer and current time, e.g.
				// buyer_签到_customer_time.jpg, so a new shot normally gets a new file.
				String photoFileName = publicValues.getBuyerName() + "_"
						+ pictureType + "_"
						+ customerName + "_"
						+ pubUtils.getCurrTime(null) + ".jpg";
				photoFile = new File(pictureSaveDir, photoFileName);


				if (DecideUtils.isCameraUseable(getApplicationContext())){

					if (takePhotoType.equals("系统相机")) {


						// 检测Android系统版本
						int currentapiVersion = android.os.Build.VERSION.SDK_INT;
						if (currentapiVersion < 24) {
							// 直接转化成Uri
							try {
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								Uri uritempFile = Uri.fromFile(photoFile);

								// Remembered before launch because onActivityResult relies on
								// these fields, not on the returned Intent, to locate the photo.
								picturePath = photoFile.getPath();
								tpicturename = photoFile.getName().toString();
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
								startActivityForResult(intent, 30);
							}catch (Exception e){
								ToastUtil.showShort(getApplicationContext(), "请确定系统相机能否正常使用");
							}

						} else {
							try {
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								Uri uritempFile1 = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile);
								picturePath = photoFile.getPath();
								tpicturename = photoFile.getName().toString();
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile1);
								startActivityForResult(intent, 30);
							}catch (Exception e){
								ToastUtil.showShort(getApplicationContext(), "请确定系统相机能否正常使用");
							}


						}
					} else {

						// The in-app camera gets the target path as the "path" extra. It must
						// answer request code 30 with RESULT_OK for the photo to be processed.
						intent = new Intent(SalesmanSignActivity.this,
								MyCameraActivity.class);
						intent.putExtra("path", photoFile.getPath());
						picturePath = photoFile.getPath();
						tpicturename = photoFile.getName().toString();

						startActivityForResult(intent,
								30);
					}

				}else {
					ToastUtil.showShort(SalesmanSignActivity.this,"没有拍照权限");

				}

			}
		});

		

		this.upButton = (Button)findViewById(R.id.btnUp);
		if("签到".equals(pictureType)){
			upButton.setText("签到");
		}
		if("签退".equals(pictureType)){
			upButton.setText("签退");
			upButton.setBackgroundColor(getResources().getColor(R.color.Red01));
		}
		this.upButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A photo must have been processed first; only the handler's success case fills
				// newPictureName.
				if(newPictureName.equals("")){
					Toast.makeText(SalesmanSignActivity.this, "还未拍照，不能保存！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Check-in and check-out only. Parameter code '153' in normalparasetup is the
				// allowed radius in meters, and 0 turns the check off.
				if("签到".equals(pictureType)||"签退".equals(pictureType)){
					int meter=pubUtils.sltGetFieldAsInteger(getApplicationContext(), "normalparasetup", "paravalue", "code = '153'", null);
					if(meter!=0){
						SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
						// Only the first enterpriseinfo row is used as the company position. With
						// no row the save is refused.
						Cursor cursor=db.rawQuery("select longitude,latitude from enterpriseinfo", null);
						if(cursor.getCount() > 0){
							cursor.moveToFirst();
							double longitude=cursor.getDouble(0);
							double latitude=cursor.getDouble(1);
							cursor.close();
							DatabaseManager.getInstance().closeDatabase();
							// Distance in meters between the last fix shown on screen and the
							// company; LatLng takes latitude first. Example: with a radius of 500,
							// a distance of 620 rejects the save and 480 allows it.
							double jl=DistanceUtil.getDistance(new LatLng(pubUtils.getdouble(latitudeTextView.getText().toString()), pubUtils.getdouble(longitudeTextView.getText().toString())),
									new LatLng(latitude, longitude));
							if(jl>meter){
								ToastUtil.showShort(SalesmanSignActivity.this, "不在\""+pictureType+"\"指定区域内,请进入指定区域后重试");
								return;
							}
						}else{
							cursor.close();
							DatabaseManager.getInstance().closeDatabase();
							ToastUtil.showShort(SalesmanSignActivity.this, "未获取公司位置信息,请确认是否保存公司位置信息");
							return;
						}
					}
				}

				// Both inserts share one transaction. They commit together, or are rolled back
				// together when an exception skips setTransactionSuccessful.
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();      
				db.beginTransaction(); 
				try {
					// SQLite stamps localtime from the device's local clock at insert time, not
					// from the time shown on screen.
					db.execSQL("insert into tmp_salesman_picture"
							+ "(machineno,buyerid,buyername,operatorid,operatorcode,operatorname,"
							+ "customerid,customercode,customername,picturetype,filename,localtime,"
							+ "longitude,latitude,address,mobilecode) values"
							+ "(?,?,?,?,?,?,?,?,?,?,?,Datetime('now','localtime'),?,?,?,?)",
							new Object[]{publicValues.getTerminalNo(), publicValues.getBuyerID(), publicValues.getBuyerName(),
									publicValues.getOperatorID(), publicValues.getOperatorCode(), publicValues.getOperatorName(),
									customerid, customerCode, customerName, pictureType,
									newPictureName,
									longitudeTextView.getText().toString().trim(), latitudeTextView.getText().toString().trim(),
									addressTextView.getText().toString().trim(), mobileCode});

					// The largest _id, read inside the same transaction, is taken as the row just
					// inserted; ifnull yields 0 for an empty table.
					Cursor c=db.query("tmp_salesman_picture", new String[]{"ifnull(max(_id),0)"}, 
							null,
							null, null, null,null, null);
					int maxid=0;
					if(c.getCount()>0){
						c.moveToFirst();
						maxid=c.getInt(0);
					}
					c.close();
					// The permanent copy takes the working row's _id as its id, which links the
					// two tables. Only the working row is deleted after a successful upload.
					db.execSQL("insert into salesman_picture"
							+ "(id,machineno,buyerid,buyername,operatorid,operatorcode,operatorname,"
							+ "customerid,customercode,customername,picturetype,filename,localtime,"
							+ "longitude,latitude,address,mobilecode)"							
							+ " select _id,machineno,buyerid,buyername,operatorid,operatorcode,operatorname,"
							+ "customerid,customercode,customername,picturetype,filename,localtime,"
							+ "longitude,latitude,address,mobilecode from tmp_salesman_picture where _id=" + String.valueOf(maxid));
					db.setTransactionSuccessful();
				} catch (Exception e) {
					Toast.makeText(SalesmanSignActivity.this, "保存图片失败！", Toast.LENGTH_LONG).show();
				}finally{
					// endTransaction is called only while a transaction is still open, and the
					// manager's close always pairs with the open above.
					if (db.isOpen())
					{
						if (db.inTransaction())
							db.endTransaction();
					}		
					DatabaseManager.getInstance().closeDatabase();
				}
			

				// Runs after the save in either outcome and tries to upload the pending rows,
				// including ones left by earlier offline saves.
				upPicSync();

			}
		});
		
		this.longitudeTextView = (TextView)findViewById(R.id.tvLongitude);
		this.latitudeTextView = (TextView)findViewById(R.id.tvLatitude);
		this.addressTextView = (TextView)findViewById(R.id.tvAddress);
		
		
		this.dateTextView = (TextView)findViewById(R.id.tvDate);
		this.timeTextView = (TextView)findViewById(R.id.tvTime);
		// Date text plus weekday name, captured once when the screen is created. The time view
		// keeps the first five characters of pubUtils.getTimeShort.
		this.dateTextView.setText(pubUtils.getStringDate(new Date(),"1","1","1","1")+" "+pubUtils.getWeekStr(new Date()));
		this.timeTextView.setText(pubUtils.getTimeShort(new Date()).substring(0,5));
		// Client and listener are created once here; options are applied and updates started in
		// onStart.
		this.mLocationClient = new LocationClient(getApplicationContext());
		this.mLocationClient.registerLocationListener(new MyLocationListener());
		getSetImgWidthHeight();
	}
	/**
	 * Loads the "img_zoom" preference into img_zoom, with "" as the default.
	 */
	private void getSetImgWidthHeight() {
		img_zoom = (String) SPUtil.get(this, "img_zoom", "");
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();
		//退出前关闭LocationClient
		this.mLocationClient.stop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Intent extras and application settings are re-read each time the activity becomes
		// visible, including on return from the camera.
		this.publicValues = (CrashApplication)getApplication();
		takePhotoType=publicValues.getTakePhotoType();
		Intent intent = getIntent();
		customerid=intent.getIntExtra("customerid", 0);
		customerCode = intent.getStringExtra("customercode");
		customerName = intent.getStringExtra("customername");
		pictureType = intent.getStringExtra("picturetype");
		picTypeMark = intent.getStringExtra("typemark");
       	mobileCode = intent.getStringExtra("mobilecode");
       	this.isMain = intent.getBooleanExtra("ismain", false);
		titleTextView.setText(pictureType);

		// "0" marks a customer visit: the customer panel is shown and filled with the name.
		if(picTypeMark.equals("0")){
			this.ctmInfosLinearLayout.setVisibility(View.VISIBLE);
			ctmNameTextView = (TextView)findViewById(R.id.tvCtmName);
			ctmNameTextView.setText(customerName);
		}
		if(pictureType.equals("签到")){
			upButton.setText("签到");
		}
		if(pictureType.equals("签退")){
			upButton.setText("签退");
			upButton.setBackgroundColor(getResources().getColor(R.color.Red01));
		}
		//创建LocationClientOption对象
		LocationClientOption option = new LocationClientOption();
		//设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//返回的定位结果是百度经纬度
		option.setCoorType("bd09ll");
		//设置发起定位请求的时间间隔（3秒）
		option.setScanSpan(3000);
		//返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		// Updates then arrive about every 3 seconds until onDestroy stops the client.
		this.mLocationClient.setLocOption(option);
		this.mLocationClient.start();
	}


	// 保存拍照状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The system may destroy this activity while the camera runs. These are the values
		// onActivityResult needs afterwards.
		outState.putString("picturePath", picturePath);
		outState.putString("tpicturename", tpicturename);
		outState.putBoolean("ismain", isMain);

	}

	// 恢复拍照状态
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		picturePath = savedInstanceState.getString("picturePath");
		tpicturename = savedInstanceState.getString("tpicturename");
		isMain = savedInstanceState.getBoolean("ismain");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera request with RESULT_OK is handled; a cancelled shot leaves the previous
		// preview and newPictureName unchanged.
		if (requestCode == 30) {
			if (resultCode == RESULT_OK) {

				if (picturePath == null || tpicturename == null) {
					Toast.makeText(SalesmanSignActivity.this, "照片保存异常，请重试！",
							Toast.LENGTH_SHORT).show();
				} else {

					this.dealPhotoFile(picturePath);
				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void dealPhotoFile(String cameraFile){
		// The handler below treats what 0 as a finished file at picturePath and what 1 as a
		// failure. The array carries type mark, address, picture type, customer and operator.
		ImageUtil.CompressImage(handler, cameraFile, this, new String[]{picTypeMark,addressTextView.getText().toString(),
				pictureType,customerName,publicValues.getOperatorName()},publicValues);

	}

	/**
	 * Created on the main thread in a field initializer, so it is bound to the main looper and its
	 * messages may update views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at half size in each dimension; for example, 3000x4000 becomes
					// 1500x2000.
					options.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
					if (bitmap != null) {

						// Previews taller than 1000 pixels come from the half-size decode, which
						// limits the memory the preview uses.
						if (bitmap.getHeight() > 1000)
							takePhotoImageView.setImageBitmap(BitmapFactory
									.decodeFile(picturePath, options));
						else
							takePhotoImageView.setImageBitmap(bitmap);

						// Only here does the photo become eligible for saving.
						newPictureName = tpicturename;

					} else {
						Toast.makeText(SalesmanSignActivity.this, "图片保存失败！",
								Toast.LENGTH_LONG).show();
					}

					break;
				case 1:
					// On failure, newPictureName keeps its previous value.
					Toast.makeText(SalesmanSignActivity.this, "图片保存失败！",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}

		}

	};

	/**
	 * 实现定位回调监听
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location){
			// A null fix is ignored and the previous values stay on screen. runOnUiThread puts the
			// view updates on the UI thread, whichever thread delivers the callback.
			if (location != null) {
				runOnUiThread(new Runnable() {
					public void run() {             	            	
						// This address text is what the upload button stores with the record.
						addressTextView.setText(pubUtils.getAddress(location));
						latitudeTextView.setText(String.valueOf(location.getLatitude()));
						longitudeTextView.setText(String.valueOf(location.getLongitude()));
					}
				});
			}
		}
		@Override
		public void onConnectHotSpotMessage(String s, int i) {
			
		}
	}





	private class PhotoTask extends Thread {
		private String file;
		public PhotoTask(String file){
			this.file=file;
		}
		private boolean isFinished;
		public void run() {
			Message msg = handler.obtainMessage();
			BufferedOutputStream bos = null;
			Bitmap b = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				BitmapFactory.decodeFile(file, opts);

				float n;
				if(opts.outHeight>opts.outWidth){
					n=opts.outHeight/1024f;
				}else{
					n=opts.outWidth/1024f;
				}

				if(img_zoom.length()>1){
					switch(img_zoom){
						case "原图":

							if(opts.outHeight>opts.outWidth){
								n=opts.outHeight/2560f;
							}else{
								n=opts.outWidth/2560f;
							}
							break;
						case"2倍压缩":
							if(opts.outHeight>opts.outWidth){
								n=opts.outHeight/2048f;
							}else{
								n=opts.outWidth/2048f;
							}
							break;
						case "4倍压缩":
							break;
					}
				}
				if(n<1){
					n=1;
				}
				int width=(int)(opts.outWidth/n);
				int height=(int)(opts.outHeight/n);
				b = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(b);
				Paint p = new Paint();
				p.setDither(true);
				opts.inJustDecodeBounds = false;

				Bitmap db = BitmapFactory.decodeFile(file);

				if(n>1){
					db = Bitmap.createScaledBitmap(db, width,height, true);
				}

				canvas.drawBitmap(db, 0, 0, p);
				if (db != null && !db.isRecycled())
				{
					db.recycle();
					db = null;
					System.gc();
				}
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				float marginX = 10f;                                       //记录到图片上的水印的边距
				int textSize = 32;
				textPaint.setTextSize(textSize);
				textPaint.setTypeface(Typeface.DEFAULT);
				textPaint.setColor(Color.RED);
				String typestr = "拍照类型：" + pictureType;
				String cusName="";
				if(picTypeMark.equals("1")){
					cusName="";
				}else{
					cusName = "客户：" + customerName;
				}
				String operatorName = "拍摄人:" + publicValues.getOperatorName();
				String dataStr = "时间:" + pubUtils.getNetTime();
				String addressStr = "地址："+addressTextView.getText().toString();
				float markLength = 0;
				if(textPaint.measureText(addressStr)>textPaint.measureText(dataStr)){
					markLength=textPaint.measureText(addressStr);
				}else{
					markLength=textPaint.measureText(dataStr);
				}
				if(width<markLength) markLength=width;
				float markX = width - markLength - marginX;
				float markY1 = height - 144;
				float markY2 = height - 108;
				float markY3 = height - 72;
				float markY4 = height - 36;
				if(!cusName.equals(""))
					canvas.drawText(cusName,
							markX, markY1-36, textPaint);
				canvas.drawText(typestr,
						markX, markY1, textPaint);
				canvas.drawText(operatorName,
						markX, markY2, textPaint);
				canvas.drawText(dataStr,
						markX, markY3, textPaint);
				canvas.drawText(addressStr,
						markX, markY4, textPaint);
				bos = new BufferedOutputStream(new FileOutputStream(file));

				int quality=(int)(100/n);
				quality=quality>80?80:quality;
				b.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				bos.flush();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				msg.what =1;
				handler.sendMessage(msg);

			}finally {
				isFinished=true;
				try {
					if(bos!=null)
						bos.close();
				} catch (IOException x) {
					x.printStackTrace();
				}

				if (b != null && !b.isRecycled())
				{
					b.recycle();
					b = null;
					System.gc();
				}
				msg.what =0;
				handler.sendMessage(msg);
				
			}
		}



	}
	
	/**
	 * 同步
	 * 将新增的图片，自动同步到服务器
	 */
	Runnable upPicSyncRunnable = new Runnable() {
		// Index of the next ID. It lives in the runnable so it survives between posts, and it is
		// reset to 0 at the end so a later sync starts over.
		int i = 0;
		@Override
		public void run() {

			// Handles one ID per run. For example, IDs "3,5,9" take three runs that set progress
			// to 1, 2 and 3, and the fourth run closes the screen.
			if(i<tmpSalesmanPicStrings.length){
				
				String ID = tmpSalesmanPicStrings[i].toString();            		
				// Each run opens and closes the database itself because it executes on the
				// HandlerThread.
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				Cursor c=db.query("tmp_salesman_picture", null, "_id=?",
						new String[] { ID },
						null, null,"_id",null);
				try{
					if(c.getCount()>0){
						c.moveToFirst();
						// The file is looked up in pictureSaveDir by its stored name. If the file
						// is missing, the item is skipped and its row stays pending.
						String postFilePath = pictureSaveDir + "/"+c.getString(c.getColumnIndex("filename")).toString();
						if(pubUtils.fileIsExists(postFilePath)){
							FileInputStream postFileInputStream = new FileInputStream(postFilePath);
							ByteArrayOutputStream bops = new ByteArrayOutputStream();
							byte[] bufs = new byte[8192];
							int reads = 0;
							// Reads the whole file into memory in 8 KB chunks until read returns
							// -1, then Base64-encodes it for the request body.
							while ((reads = postFileInputStream.read(bufs)) >=0) {
								bops.write(bufs, 0, reads);
							}
							String postBodys = new String(Base64.encode(bops.toByteArray(), Base64.DEFAULT));                                 
							bops.close();
							postFileInputStream.close();
							// 上传图片
							String resultStr=httpConn.upImageToServer2(postBodys, publicValues.getTerminalNo(), 
									c.getString(c.getColumnIndex("filename")).toString(),
									String.valueOf(c.getInt(c.getColumnIndex("buyerid"))),
									String.valueOf(c.getInt(c.getColumnIndex("operatorid"))),
									String.valueOf(c.getInt(c.getColumnIndex("customerid"))), 
									c.getString(c.getColumnIndex("picturetype")).toString(), 
									c.getString(c.getColumnIndex("localtime")).toString(), 
									c.getString(c.getColumnIndex("longitude")).toString(), 
									c.getString(c.getColumnIndex("latitude")).toString(), 
									c.getString(c.getColumnIndex("address")).toString(), 
									publicValues.getSrvUrl());                              
							// Only an exact "OK" reply deletes the working row. Any other reply or
							// exception leaves it in tmp_salesman_picture for a later sync;
							// salesman_picture keeps its copy either way.
							if(resultStr.equals("OK")){
								// 删除临时数据中相应的数据
								db.delete("tmp_salesman_picture", "_id=?", new String[]{ID});    
							}
						}
					}
				}catch(Exception e){

				}finally{
					c.close();
					DatabaseManager.getInstance().closeDatabase();
				}
				
				
					// The counter advances even after a failure, so one bad item does not stall
					// the loop.
					i ++;
					upPicSyncDialog.setProgress(i);
				// Re-posts itself instead of looping, so each item is a separate message on the
				// background looper, 100 ms apart.
				upPicSyncHandler.postDelayed(upPicSyncRunnable, 100);
			}else{
				i = 0;
				// Quitting the looper ends the HandlerThread created in upPicSync.
				upPicSyncHandler.getLooper().quit();
				// The dialog is cancelled only while the activity is not already finishing.
				if (!SalesmanSignActivity.this.isFinishing()) {
					if(upPicSyncDialog.isShowing()){
						upPicSyncDialog.cancel();
					}
				}
				// Same result as the offline path: RESULT_OK with the customer id and name.
				Intent backintent=new Intent();
				backintent.putExtra("customerid", customerid);
		    	backintent.putExtra("customername", customerName);
		    	SalesmanSignActivity.this.setResult(RESULT_OK,backintent);
				if(isMain){
					Intent intent=new Intent(SalesmanSignActivity.this,MainMenuActivity.class);
					startActivity(intent);
				}
				SalesmanSignActivity.this.finish();
			}
		}
	};
	
	
	/**
	 * Uploads pending photos when the network is available, otherwise leaves them in
	 * tmp_salesman_picture. In both cases a check-out also clears tmp_possale.
	 */
	private void upPicSync() {
		
		if(NetworkUtils.getIsInterNet()){
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			// 首先，获取所有ID，以ID的个数设定进度条的最大值
			Cursor c=db.query("tmp_salesman_picture", new String[]{"_id"},
					null,
					null, null, null, "_id", null);
			tmpSalesmanPic_IDsString = "";
			while(c.moveToNext()){
				if(TextUtils.isEmpty(tmpSalesmanPic_IDsString))
					tmpSalesmanPic_IDsString = String.valueOf(c.getInt(c.getColumnIndex("_id")));
				else
					tmpSalesmanPic_IDsString += "," + String.valueOf(c.getInt(c.getColumnIndex("_id")));
			}
			c.close();
			DatabaseManager.getInstance().closeDatabase();
			if(tmpSalesmanPic_IDsString.length() > 0)
				tmpSalesmanPicStrings = tmpSalesmanPic_IDsString.split("\\,");

			// 开始同步
			if (tmpSalesmanPicStrings!=null) {
				// 以进度条显示同步过程
				upPicSyncDialog = null;
				upPicSyncDialog = new ProgressDialog(SalesmanSignActivity.this);
				upPicSyncDialog.setTitle("上传图片");
				upPicSyncDialog.setProgress(0);
				upPicSyncDialog.setMax(tmpSalesmanPicStrings.length);
				upPicSyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				if (!SalesmanSignActivity.this.isFinishing())
					upPicSyncDialog.show();
				// Starts a fresh HandlerThread for this sync. upPicSyncHandler is replaced so
				// posts go to its looper, and the runnable quits that looper when done.
				HandlerThread upPicSyncThread = new HandlerThread("upPicSync");
				upPicSyncThread.start();
				upPicSyncHandler = new Handler(upPicSyncThread.getLooper());
				upPicSyncHandler.post(upPicSyncRunnable);
			}
			// 签退时清空tmp_possale表
			if(pictureType.equals("签退")){
				// Deletes only when the table has rows.
				if(pubUtils.sltGetFieldAsInteger(SalesmanSignActivity.this,"tmp_possale","ifnull(count(*),0)", null, null)>0){
					SQLiteDatabase dbDelete = DatabaseManager.getInstance().openDatabase();
					try {
						dbDelete.delete("tmp_possale", null, null);
					} catch (Exception e) {
					}finally{
						DatabaseManager.getInstance().closeDatabase();
					}
				}
			}
		}else{
			// 签退时清空tmp_possale表
			if(pictureType.equals("签退")){
				if(pubUtils.sltGetFieldAsInteger(SalesmanSignActivity.this,"tmp_possale","ifnull(count(*),0)", null, null)>0){
					SQLiteDatabase dbDelete = DatabaseManager.getInstance().openDatabase();
					try {
						dbDelete.delete("tmp_possale", null, null);
					} catch (Exception e) {
					}finally{
						DatabaseManager.getInstance().closeDatabase();
					}
				}
			}
			Intent backintent=new Intent();
			backintent.putExtra("customerid", customerid);
	    	backintent.putExtra("customername", customerName);
			SalesmanSignActivity.this.setResult(RESULT_OK,backintent);
			if(isMain){
				Intent intent=new Intent(SalesmanSignActivity.this,MainMenuActivity.class);
				startActivity(intent);
			}

			SalesmanSignActivity.this.finish();
		}

		
	}
	
}
