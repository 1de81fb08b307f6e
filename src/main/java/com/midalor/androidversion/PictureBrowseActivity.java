/*
 * Shows the photos recorded in the salesman_picture table whose files still exist under
 * pictureSaveDir, filtered by picture type, a whole-day date range and a customer-name substring,
 * in a grid sorted newest first. Every filter change goes through getPhotosData, which clears the
 * selection and rebuilds the list from getPhotos. Selected file paths collect in state. Delete
 * removes those files from storage, while upload hands state to upPicSyncRunnable, which sends one
 * file per pass on a background HandlerThread and then calls clearView to rebuild the grid on the
 * UI thread. The database handle opened in initViews is used throughout and closed in onDestroy.
 */
package com.midalor.androidversion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.midalor.androidversion.adapter.PhotoTypeAdapter;
import com.midalor.androidversion.base.BaseActivity;
import com.midalor.androidversion.entity.PhotoInfo;
import com.midalor.androidversion.utils.DataUtil;
import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.NetworkUtils;
import com.midalor.androidversion.view.CustomDatePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements CustomDatePicker.ResultHandler so that both date fields' pickers report back through
 * handle().
 */
public class PictureBrowseActivity extends BaseActivity implements CustomDatePicker.ResultHandler {

	private Spinner spinner;
	private EditText et_startdate;
	private EditText et_enddate;
	private GridView gv_photo;
	private PhotoTypeAdapter photoTypeAdapter;
	private ArrayList<PhotoInfo> photos;
	protected CustomDatePicker customDatePicker1;
	private StringBuffer date;
	/**
	 * Records which date field opened the picker: 0 for the start field, 1 for the end field.
	 * handle() reads it to decide where the result goes.
	 */
	private int dateMark;
	private EditText et_warename;
	public Button bt_delete, bt_sc;
	/**
	 * Absolute paths of the selected photos. The buttons and select-all fill it on the UI thread,
	 * and upPicSyncRunnable walks it by index on the upload thread.
	 */
	public ArrayList<String> state = new ArrayList<String>();
	private CheckBox cb_all;
	private ProgressDialog upPicSyncDialog;
	/**
	 * 图片存储文件夹
	 */
	public String pictureSaveDir = Environment
			.getExternalStorageDirectory() + "/midalor";
	private final String TAG = "midalor";
	private CrashApplication publicValues;
	private SQLiteDatabase db;
	private int day;
	private int year;
	private int month;
	private String selepictype;
	private LinearLayout ll_more;
	private Button bt_back;
	private Button bt_more;

	@Override
	public void requestWindowFeature() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void TitleLayout() {

	}

	@Override
	public int getLayoutID() {

		return R.layout.activity_picture_browse;
	}

	@Override
	public void initViews() {
		publicValues = (CrashApplication) getApplication();
		// One shared handle, used by the queries here and by the upload runnable. onDestroy gives
		// it back through closeDatabase.
		db = DatabaseManager.getInstance().openDatabase();
		spinner = spinnerByID(R.id.spinner_pictype);
		et_startdate = edtByID(R.id.et_StartDate);
		et_enddate = edtByID(R.id.et_EndDate);
		gv_photo = gvByID(R.id.gv_pictype);
		et_warename = edtByID(R.id.edt_pictype_ware_name);
		bt_delete = btnByID(R.id.bt_delect);
		bt_sc = btnByID(R.id.bt_sc);
		TextView tv_header = tvByID(R.id.header_text);
		tv_header.setText("本地照片");
		cb_all = (CheckBox) findViewById(R.id.cb_all);

		ll_more = llByID(R.id.ll_more);
		bt_back = btnByID(R.id.header_left_tv);
		bt_more = btnByID(R.id.header_right_tv);
		ll_more.setVisibility(View.GONE);
		bt_more.setText("更多");

	}

	/**
	 * Uploads one selected file per run and then reposts itself, so index has to live across runs.
	 * It runs on the looper of handler, a background thread, one file every 100 ms.
	 */
	Runnable upPicSyncRunnable = new Runnable() {
		int index = 0;

		@Override
		public void run() {
			upPicSyncDialog.setProgress(index);
			// state.size() is read again on every pass, so the loop ends when index reaches the
			// current size.
			if (index < state.size()) {
				String fileonlypath = null;
				Cursor cursor = null;
				try {

					Log.d(TAG, "执行上传图片");
					// Only the part after the last "/" is kept. It is the key for the
					// salesman_picture row, so ".../midalor/a.jpg" is looked up as "a.jpg".
					fileonlypath = state.get(index).toString();
					fileonlypath = fileonlypath.substring(fileonlypath
							.lastIndexOf("/") + 1);
					String path = state.get(index).toString();
					// A path whose file is gone is not uploaded, but it still advances index and
					// the progress bar.
					if (pubUtils.fileIsExists(path)) {
						FileInputStream fis = new FileInputStream(path);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						while (true) {
							int numBytesRead = fis.read(buf);
							if (numBytesRead < 0) {
								break;
							}
							baos.write(buf, 0, numBytesRead);
						}
						// The whole file is buffered in memory and then Base64-encoded as text for
						// upImageToServer2.
						String picfile = new String(Base64.encode(
								baos.toByteArray(), Base64.DEFAULT));
						baos.close();
						fis.close();
						cursor = db.query("salesman_picture", null,
								"filename=?", new String[] { fileonlypath },
								null, null, null, null);
						// If no row matches the filename, the column reads below throw. The catch
						// logs it and the upload moves on to the next file.
						cursor.moveToFirst();
						String statusString = httpConn.upImageToServer2(picfile, publicValues.getTerminalNo(), fileonlypath, cursor.getInt(cursor.getColumnIndex("buyerid")) + ""
								, cursor.getInt(cursor.getColumnIndex("operatorid")) + "", cursor.getInt(cursor.getColumnIndex("customerid")) + "",
								cursor.getString(cursor.getColumnIndex("picturetype")).toString(), cursor.getString(cursor.getColumnIndex("localtime")).toString()
								, cursor.getString(cursor.getColumnIndex("longitude")).toString()
								, cursor.getString(cursor.getColumnIndex("latitude")).toString()
								, cursor.getString(cursor.getColumnIndex("address")).toString()
								, publicValues.getSrvUrl());
						cursor.close();

						if (statusString.equals("OK")) {

						}
					}
				} catch (Exception ex) {
					// A failed file is only logged and is never retried. The finally block closes
					// the cursor on every path.
					Log.d(TAG, "执行上传图片失败");
				} finally {
					if (cursor != null)
						cursor.close();
					Log.d(TAG, "执行上传图片完成");
				}
				Log.d(TAG, "执行上传图片发送进度");
				index++;
				// Reposting with a 100 ms delay on the same handler keeps the upload sequential,
				// one file per pass.
				handler.postDelayed(upPicSyncRunnable, 100);
			} else {
				// 通知上传结束
				Log.d(TAG, "执行上传图片完成");
				// index goes back to 0 so that the next updateToServer call starts from the first
				// selected path.
				index = 0;
				upPicSyncDialog.cancel();
				state.clear();

				// This runs on the upload thread, so clearView switches to the UI thread before it
				// touches any views.
				clearView();
			}
		}
	};
	private Calendar c;

	@Override
	public void getDataAndsetData() {

		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DATE);
		date = new StringBuffer();

		// Month and day are zero-padded to two digits, so month 3 and day 5 give "-03-05". This
		// yyyy-MM-dd form is what getPhotos appends times to.
		date.append(year).append("-").append(month < 10 ? "0" + month : month)
				.append("-").append(day < 10 ? "0" + day : day);
		final String[] picTypes = getPicTypes();
		// Set before the first getPhotosData call so that getPhotos always has a type to compare
		// against.
		selepictype = picTypes[0];
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, picTypes);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		// Each selection stores the chosen type and requeries with the current name text.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selepictype = picTypes[position];
				getPhotosData(getEdtText(et_warename));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The start field gets DataUtil.getSpecifiedDayBefore of today's string, and the end field
		// gets today.
		et_startdate.setText(DataUtil.getSpecifiedDayBefore(date.toString()));
		et_enddate.setText(date.toString());
		getPhotosData(getEdtText(et_warename));
	}

	@Override
	public void initLisener() {

		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (photos != null) {
					if (isChecked) {
						for (int i = 0; i < photos.size(); i++) {
							// Only paths not already selected are added, so checking all after a
							// partial selection adds no duplicates to state.
							if (!photos.get(i).isSeleType()) {
								state.add(photos.get(i).getPath());
								photos.get(i).setSeleType(isChecked);
							}
						}

					} else {
						state.clear();
						for (int i = 0; i < photos.size(); i++) {
							photos.get(i).setSeleType(isChecked);
						}

					}
				}

				// The labels show the count once anything is selected, for example "删除(3)" for
				// three paths.
				bt_delete.setText(state.size() == 0 ? "删除" : "删除("
						+ state.size() + ")");
				bt_sc.setText(state.size() == 0 ? "上传" : "上传(" + state.size()
						+ ")");
				photoTypeAdapter.notifyDataSetChanged();
			}
		});
		et_startdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a fresh picker limited to the range from 2000-01-01 up to now,
				// opened at the field's current text.
				dateMark = 0;
				String now = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
				customDatePicker1 = new CustomDatePicker(
						PictureBrowseActivity.this, PictureBrowseActivity.this, "2000-01-01 00:00",
						now);
				customDatePicker1.showSpecificTime(false); // 不显示时间
				customDatePicker1.setIsLoop(false); // 不允许循环滚动
				customDatePicker1.show(et_startdate.getText().toString());
			}
		});

		et_enddate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateMark = 1;
				String now = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
				customDatePicker1 = new CustomDatePicker(
						PictureBrowseActivity.this, PictureBrowseActivity.this, "2000-01-01 00:00",
						now);
				customDatePicker1.showSpecificTime(false); // 不显示时间
				customDatePicker1.setIsLoop(false); // 不允许循环滚动
				customDatePicker1.show(et_enddate.getText().toString());
			}
		});
		et_warename.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Requeries on every keystroke with the whole current text.
				getPhotosData(getEdtText(et_warename));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bt_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.size() > 0) {
					new AlertDialog.Builder(context)
							.setMessage("确定要删除已选中的图片吗")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Only the files are deleted, not their
											// salesman_picture rows. getPhotos skips rows whose
											// file is missing, so deleted photos drop out of the
											// grid.
											for (int i = 0; i < state.size(); i++) {
												File file = new File(state
														.get(i).toString());
												if (file.exists()) {
													file.delete();
												}
											}
											state.clear();
											bt_delete.setText("删除");
											bt_sc.setText("上传");
											// Requerying also resets the selection state and the
											// adapter's seles.
											getPhotosData(getEdtText(et_warename));

										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				} else {
					toast0("还未选择图片");
				}
			}
		});

		bt_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.size() > 0) {
					// Uploading needs a connection, a successful ping and an "OK" from
					// isHaveVdrInfo. Without vehicle info it silently does nothing here.
					if (NetworkUtils.isConnected()) {

						if (NetworkUtils.isAvailableByPing()) {
							if (pubUtils.isHaveVdrInfo(PictureBrowseActivity.this,
									publicValues, db).equals("OK")) {
								updateToServer();
							}

						} else {
							toast0("没有网络无法上传");
						}
					} else {
						toast0("没有网络无法上传");
					}
				} else {
					toast0("还未选择图片");
				}
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text doubles as the toggle state for showing or hiding ll_more.
				if (getTvText(bt_more).equals("更多")) {
					bt_more.setText("关闭");
					ll_more.setVisibility(View.VISIBLE);
				} else {
					bt_more.setText("更多");
					ll_more.setVisibility(View.GONE);
				}

			}
		});
		ll_more.setVisibility(View.VISIBLE);
		ll_more.setVisibility(View.GONE);
	}

	@Override
	public void handle(String time) {
		if (dateMark == 0) {// 如果是开始时间的dateMark为0，那么说明这是dialog是开始时间那个dialog，反之亦然。
			// The picker result carries a time part. Only the text before the first space is kept.
			et_startdate.setText(time.split(" ")[0]);
		} else {
			et_enddate.setText(time.split(" ")[0]);
		}
		getPhotosData(getEdtText(et_warename));
	}

	private void getPhotosData(String warename) {
		bt_delete.setText("删除");
		bt_sc.setText("上传");
		// Any filter change drops the current selection, because the photo list is rebuilt.
		state.clear();

		if (photos != null) {
			// The old list object is emptied before it is replaced. It may be the one the adapter
			// still holds.
			photos.clear();
		}

		photos = getPhotos(warename);

		// Newest file first, by modification time.
		Collections.sort(photos, new SortComparator());
		if (photoTypeAdapter == null) {
			photoTypeAdapter = new PhotoTypeAdapter(context, photos);

			gv_photo.setAdapter(photoTypeAdapter);
			photoTypeAdapter.notifyDataSetChanged();
		} else {
			// Later reloads reuse the adapter, swapping its list and clearing its selection set.
			photoTypeAdapter.pathlist = photos;
			photoTypeAdapter.notifyDataSetChanged();
			photoTypeAdapter.seles.clear();
		}

	}

	/**
	 * Orders by getData descending. For values 100 and 200, compare(100, 200) returns 1, so 200
	 * sorts first.
	 */
	class SortComparator implements Comparator<PhotoInfo> {

		@Override
		public int compare(PhotoInfo s1, PhotoInfo s2) {

			if (s1.getData() < s2.getData()) {
				return 1;
			} else if (s1.getData() == s2.getData()) {
				return 0;
			} else {
				return -1;
			}

		}
	}

	/**
	 * 读取图片
	 *
	 * @return 本地存在的图片列表
	 */
	private ArrayList<PhotoInfo> getPhotos(String s_warename) {
		Cursor cursor = null;
		String sql = null;
		String[] args = null;
		// Appending the times makes the range cover whole days, from the start of the first day to
		// the last second of the end day.
		String startTime = getEdtText(et_startdate) + " 00:00:00";
		String endTime = getEdtText(et_enddate) + " 23:59:59";
		// Six query variants: with or without the name filter, crossed with "全部" (no type filter),
		// "客户" or one specific type.
		if (s_warename != null) {
			// A substring match on the customer name, so "abc" matches any name containing it.
			String like = "%" + s_warename + "%";
			if (selepictype.equals("全部")) {
				sql = "select * from salesman_picture where  customername like ?"
						+ "  and datetime(localtime) >= datetime(?)"
						+ " and datetime(localtime) <=datetime(?)";
				args = new String[] { like, startTime, endTime };
			} else if (selepictype.equals("客户")) {
				// "客户" is not a stored picture type. It stands for the two customer-related types
				// named in this query.
				sql = "select * from salesman_picture where customername like ?"
						+ "  and picturetype in('新增客户','客户信息修改') and datetime(localtime) >= datetime(?)"
						+ " and datetime(localtime) <=datetime(?)";
				args = new String[] { like, startTime, endTime };
			} else {
				sql = "select * from salesman_picture where customername like ?"
						+ "  and picturetype = ?"
						+ " and datetime(localtime) >= datetime(?)"
						+ " and datetime(localtime) <=datetime(?)";
				args = new String[] { like, selepictype, startTime, endTime };
			}
		} else {
			if (selepictype.equals("全部")) {
				sql = "select * from salesman_picture where  datetime(localtime) >= datetime(?)"
						+ " and datetime(localtime) <= datetime(?)";
				args = new String[] { startTime, endTime };
			} else if (selepictype.equals("客户")) {
				sql = "select * from salesman_picture where picturetype  in('新增客户','客户信息修改') and datetime(localtime) >= datetime(?)"
						+ " and datetime(localtime) <= datetime(?)";
				args = new String[] { startTime, endTime };
			} else {
				sql = "select * from salesman_picture where picturetype = ?"
						+ " and datetime(localtime) >= datetime(?)"
						+ " and datetime(localtime) <= datetime(?)";
				args = new String[] { selepictype, startTime, endTime };
			}
		}

		ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		ArrayList<String> tempArray = new ArrayList<String>();
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				// The file path is built from the storage folder plus the row's filename.
				String path = pictureSaveDir
						+ "/"
						+ cursor.getString(cursor.getColumnIndex("filename"))
								.toString();
				PhotoInfo photo = new PhotoInfo();

				File fileTemp = new File(path);
				// Rows whose file no longer exists are skipped.
				if (fileTemp.exists()) {
					photo.setPath(path);
					photo.setSeleType(false);
					photo.setData(fileTemp.lastModified());
					// Several rows can name the same file. tempArray keeps only the first, so each
					// path appears once.
					if (!tempArray.contains(path)) {
						photos.add(photo);
						tempArray.add(path);
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		// If the query throws, the exception is swallowed and only the photos collected so far are
		// returned, possibly none.
		return photos;
	}

	/**
	 * 获取图片类型
	 * 
	 * @return String[]
	 */
	private String[] getPicTypes() {
		String[] picTypes;
		Cursor cursor = db
				.rawQuery("select name from customtypes where kindid = 1", null);
		// The array size is the row count plus four fixed entries. With 2 rows, the length is 6:
		// "全部", the two names, then "签退", "签到" and "客户" at indexes 3, 4 and 5.
		picTypes = new String[cursor.getCount() + 4];
		int j = 1;
		picTypes[0] = "全部";
		while (cursor.moveToNext()) {
			picTypes[j] = cursor.getString(cursor.getColumnIndex("Name"))
					.toString();
			j++;
		}
		picTypes[picTypes.length - 2] = "签到";
		picTypes[picTypes.length - 3] = "签退";
		picTypes[picTypes.length - 1] = "客户";

		cursor.close();
		return picTypes;
	}

	/**
	 * 执行图片上传操作
	 */
	protected void updateToServer() {
		upPicSyncDialog = null;
		upPicSyncDialog = new ProgressDialog(PictureBrowseActivity.this, 3);
		upPicSyncDialog.setCancelable(false);
		upPicSyncDialog.setTitle("上传图片");
		upPicSyncDialog.setProgress(0);
		// The maximum equals the number of selected paths, so the runnable's index maps directly
		// onto the bar.
		upPicSyncDialog.setMax(state.size());
		upPicSyncDialog.setProgressStyle(1);
		// 显示进度条
		upPicSyncDialog.show();
		// 开始上传
		handler.post(upPicSyncRunnable);
	}

	/**
	 * Field initializers run in source order, so this thread must be declared and started before
	 * handler, which takes its looper.
	 */
	private final HandlerThread upThread = startUpThread();

	private static HandlerThread startUpThread() {
		HandlerThread t = new HandlerThread("upPicSync");
		t.start();
		return t;
	}

	/**
	 * Built on upThread's looper, so every runnable posted here, including the upload, runs off
	 * the UI thread.
	 */
	Handler handler = new Handler(upThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
	 
			}
		};
	};

	protected void clearView() {

		// Rebuilding the list and the adapter must happen on the UI thread, because this is called
		// from the upload thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bt_delete.setText("删除");
				bt_sc.setText("上传");
				state.clear();
				getPhotosData(getEdtText(et_warename));
				photoTypeAdapter.seles.clear();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper discards any upload pass still pending on the handler.
		upThread.quit();
		DatabaseManager.getInstance().closeDatabase();
	}
}
