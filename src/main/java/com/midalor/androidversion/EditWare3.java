/*
 * Lets a salesperson edit one ware's stock quantity and price for one customer. The launching
 * intent supplies the ware, the customer, pack sizes, units, prices and a dotted quantity string,
 * and getRecContents loads these into the views that actiFindViewByID has already bound. Price
 * fields for the first, second and smallest units are kept in step by text watchers that convert
 * through the pack sizes, and each price or quantity change recomputes the total through
 * calcTotalsale. Saving checks the quantity and the price limits, replaces the ware's row in
 * ctm_warestock and tmp_ctm_warestock, and for a new ware uploads tmp_ctm_warestock on a pool
 * thread. The shared isShowing flag keeps the watchers quiet while the screen is being filled and
 * while one watcher writes into the other fields.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.DatabaseManager;
import com.midalor.androidversion.utils.ThreadPoolManager;
import com.midalor.androidversion.view.CustomDatePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that also receives the chosen production date through the
 * CustomDatePicker.ResultHandler callback handle.
 */
@SuppressLint({ "ShowToast", "ShowToast" })
public class EditWare3 extends Activity implements CustomDatePicker.ResultHandler{
	private TextView tv_addphone;
	private ImageView iv_addphoto;
	private Button backButton=null;
	private TextView titleTextView=null;
	private Button saveButton=null;
	private Button save2Button=null;
	private Button btnDelete=null;
	private String WareIDString;
	private String ctmAndWareIDString="";
	private String ctmIDString;
	private String ctmNameString;
	private String wareBarcodeString="";
	private String wareCodeString;
	// Number of smallest units in one first-level pack, taken from the intent. The price watchers
	// treat a value of 1 as having no first-level conversion and leave that field alone.
	private double fstPackgene=1;
	// Number of smallest units in one second-level pack, taken from the intent. A value of 1 is
	// treated the same way as for fstPackgene.
	private double sndPackgene=1;
	private double normalSmlSaleprice=0;
	private String fstUnit;
	private String sndUnit;
	private String smlUnit;
	private LinearLayout giftLinearLayout;
	private String costIDString="0";
	private String costNameString="";
		
	private LinearLayout detailMemoLinearLayout;
	private LinearLayout fstSaleNumLinearLayout;
	private LinearLayout sndSaleNumLinearLayout;
	private LinearLayout smlSaleNumLinearLayout;
	private TextView wareNameTextView;
	private TextView wareSpecTextView;
	private EditText fstSaleNumEditText;
	
	private TextView fstUnitTextView;
	private EditText sndSaleNumEditText;
	private TextView sndUnitTextView;
	private EditText smlSaleNumEditText;
	private TextView smlUnitTextView;
	private String salePriceStrings[];
	private EditText fstSalePriceEditText;
	private TextView fstPricePerUnitTextView;
	private EditText sndSalePriceEditText;
	private TextView sndPricePerUnitTextView;
	private EditText smlSalePriceEditText;
	private TextView smlPricePerUnitTextView;
	private TextView totalMoneyTextView;
	private EditText wareMemoEditText;
	
	
	private String packgeneStrings[];
	private String unitStrings[];
	
	//时间选择器
	protected CustomDatePicker customDatePicker1;
	private TextView tv_productdate;
	
	//公共变量
	private CrashApplication publicValues;
	
	// Timestamp taken once in onCreate and written as IDATE on save, so a saved row carries the
	// time the screen was opened, not the time Save was pressed.
	private String dataString;
	
	private String getWareInfosFromSrvString;
	private ProgressDialog pd;
	
	//选定的订单号
	private String chosedSaleOrderBillNoString;
	
	//当前单据类型
	private int currBillType;
	
	
	// Read from the intent's isMain extra. When it is true, a successful save also starts the
	// server upload.
	private boolean isNewWare;
	
	private String tag = "EditWare3";
	// 定义文件保存的路径
    public String pictureSaveDir = Environment.getExternalStorageDirectory() + "/midalor";
    // Re-entrancy guard shared by every watcher. It is true from construction until onResume, so
    // text set while loading triggers no recalculation. A price watcher also sets it while writing
    // into the sibling fields, so their own watchers do nothing.
    private boolean isShowing = true;
    
    private Boolean newWareBoolean=true;
    private boolean isChecked=false;
    private boolean oldIsChecked=false;
    private boolean isCutAdv=false;
    private boolean oldIsCutAdv=false;
    private double totalGiftNum;
    //最高最低售价
    private double highSaleprice=0;
    private double lowSaleprice=0;
    // Smallest-unit price last read for the limit check. The focus listener and the save path both
    // overwrite it.
    protected Double price;
    private double stockNum=0;
    private double smlsale;
    // Total quantity in smallest units, as last computed by calcTotalsale.
    private double smlNumber=0;
	String filename;
	Uri uri;
	
	// Shared by the three quantity fields. It recomputes the total only once isShowing is false,
	// that is, after onResume.
	private TextWatcher textWatcher=new TextWatcher(){
		@Override
		public void afterTextChanged(Editable arg0) {
		    if(!isShowing){
	    		calcTotalsale();
		    }
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
    };
    private double advcharge=0;
    // Outcome of the last pair of inserts, returned by saveSaleDataToSqlite.
    private boolean rtnValue=false;
	// The custom title feature has to be requested before setContentView. Views are bound before
	// getRecContents runs because it writes the intent values straight into them.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	      //自定义标题栏
        setContentView(R.layout.editwareinfo3);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title01);
        MobileApplication.getInstance().addActivity(this);
	
        publicValues=(CrashApplication) EditWare3.this.getApplication();
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    //取得系统时间
        Date curDate = new Date(System.currentTimeMillis());
        dataString = formatter.format(curDate);
        
        actiFindViewByID();
        getRecContents();
        
	}
	// Clearing isShowing here is what turns the watchers on, after the intent values are already
	// in place.
	@Override
	protected void onResume() {
		super.onResume();
		isShowing = false;
	}
	
	
	// Binds every view and installs the listeners, so it must run before getRecContents. Camera
	// picks use request code 29 and gallery picks use 99, which are the codes onActivityResult
	// branches on.
	private	void actiFindViewByID(){
		
		iv_addphoto = (ImageView)findViewById(R.id.iv_addphoto);
		 iv_addphoto.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               AlertDialog.Builder builder = new AlertDialog.Builder(EditWare3.this);
		           builder.setTitle("请选择图片来源");
	               builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
					        startActivityForResult(camera,29); 
				 		}
			
			         });
			         builder.setNegativeButton("从图库选择", new DialogInterface.OnClickListener() {
				
				
				        @Override
			         	public void onClick(DialogInterface arg0, int arg1) {
				                Intent picture = new Intent(Intent.ACTION_GET_CONTENT);
				                picture.setType("image/*");
					            picture.putExtra("return-data",true);
					            startActivityForResult(picture, 99);
	
				         }
	                 });
			        builder.create().show(); 
	             }      	
	        });
		//拍照像事件
		tv_addphone = (TextView)findViewById(R.id.tv_addphone);
		tv_addphone.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The photo folder is created before the camera opens so the JPEG written in
	            	// onActivityResult has a place to go; onActivityResult checks for the folder
	            	// again.
	            	File saveDir=new File(pictureSaveDir);
	                if(saveDir.exists()==false){
	             	   saveDir.mkdirs();
	                }
		            Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
			        startActivityForResult(camera,29);
	            		
	          }
	       });
		
		
		//时间选择器
		tv_productdate = (TextView)findViewById(R.id.tv_productdate);
		tv_productdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 日期格式为yyyy-MM-dd HH:mm
				String currTime = pubUtils.getCurrTime("yyyy-MM-dd HH:mm");
				// The picker allows dates from its fixed lower bound up to now, opens on the text
				// currently shown, and reports the choice back through handle.
				customDatePicker1 = new CustomDatePicker(EditWare3.this, EditWare3.this, "2000-01-01 00:00",
				currTime);
				customDatePicker1.showSpecificTime(false); // 不显示时和分
				customDatePicker1.setIsLoop(false); // 不允许循环滚动
				customDatePicker1.show(tv_productdate.getText().toString());

					
			}
		});	
		
		
		// Placeholder text. saveSaleDataToSqlite recognises it by a word it contains and stores an
		// empty production date while it is still shown. getRecContents replaces it when the
		// intent carries a prodate.
		tv_productdate.setText( "请选择生产日期");
		//标题
		titleTextView=(TextView)findViewById(R.id.header_text);
		titleTextView.setText("商品编辑");
		
		//返回键
		backButton=(Button)findViewById(R.id.header_left_tv);
				
		//保存键
		saveButton=(Button)findViewById(R.id.header_right_tv);
		save2Button=(Button) findViewById(R.id.btnSave);		
		giftLinearLayout=(LinearLayout) findViewById(R.id.llGift);
		
		detailMemoLinearLayout=(LinearLayout) findViewById(R.id.llDetailMemo);
		detailMemoLinearLayout.setVisibility(View.GONE);
		fstSaleNumLinearLayout=(LinearLayout) findViewById(R.id.llFstSaleNum);
		sndSaleNumLinearLayout=(LinearLayout) findViewById(R.id.llSndSaleNum);
		smlSaleNumLinearLayout=(LinearLayout) findViewById(R.id.llSmlSaleNum);
		wareNameTextView=(TextView) findViewById(R.id.tvWareName);
		wareSpecTextView=(TextView) findViewById(R.id.tvWareSpec);
		fstSaleNumEditText=(EditText) findViewById(R.id.etFstSaleNum);
		fstSaleNumEditText.addTextChangedListener(textWatcher);
		fstUnitTextView=(TextView) findViewById(R.id.tvFstUnit);
		sndSaleNumEditText=(EditText) findViewById(R.id.etSndSaleNum);
		sndSaleNumEditText.addTextChangedListener(textWatcher);
		sndUnitTextView=(TextView) findViewById(R.id.tvSndUnit);
		smlSaleNumEditText=(EditText) findViewById(R.id.etSmlSaleNum);
		smlSaleNumEditText.addTextChangedListener(textWatcher);
		smlUnitTextView=(TextView) findViewById(R.id.tvSmlUnit);
		fstSalePriceEditText=(EditText) findViewById(R.id.etFstSalePrice);
		fstPricePerUnitTextView=(TextView) findViewById(R.id.tvFstPricePerUnit);
		sndSalePriceEditText=(EditText) findViewById(R.id.etSndSalePrice);
		sndPricePerUnitTextView=(TextView) findViewById(R.id.tvSndPricePerUnit);
		smlSalePriceEditText=(EditText) findViewById(R.id.etSmlSalePrice);
		smlPricePerUnitTextView=(TextView) findViewById(R.id.tvSmlPricePerUnit);
		totalMoneyTextView=(TextView) findViewById(R.id.tvTotalMoney);
		wareMemoEditText=(EditText) findViewById(R.id.etWareMemo);

		// Typing a first-level price derives the smallest-unit price by dividing by fstPackgene to
		// 4 decimals. The second-level price then comes from multiplying that back by sndPackgene
		// to 2 decimals. For example, fstPackgene 12, sndPackgene 6 and an input of 24 give 2.0
		// and 12.0.
		fstSalePriceEditText.addTextChangedListener(new TextWatcher(){
	        @Override
	        public void afterTextChanged(Editable arg0) {
	            
	        }
	        @Override
	        public void beforeTextChanged(CharSequence arg0, int arg1,int arg2,int arg3) {
	               
	        }
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	 // Setting isShowing before writing into the sibling fields keeps their watchers
	        	 // from firing back into this one. It is reset to false only after the total has
	        	 // been recomputed.
	        	 if(!isShowing){
	        		isShowing = true;
	        		String txt = s.toString().trim();
	        		double d_sml =0;
	        	    if (txt.length() > 0) {
	        	    	d_sml = pubUtils.round(pubUtils.getdouble(txt)/fstPackgene,4);
	        	    	smlSalePriceEditText.setText((String.valueOf(d_sml)).toString());
	        	    }else{
	        	    	smlSalePriceEditText.setText("");
	        	    }
	        	    
	        	    // A second-level pack size of 1 means there is no conversion. In that case the
	        	    // field is cleared only when it is not focusable, which getRecContents
	        	    // arranges when it locks price editing.
	        	    if(sndPackgene != 1){
	        		 	double d_snd = pubUtils.round(d_sml * sndPackgene,2);
	                    sndSalePriceEditText.setText(String.valueOf(d_snd).toString());
	        		
	        		 }else{
	        			 if(!sndSalePriceEditText.isFocusable()){
	        				 sndSalePriceEditText.setText("");
	        			 }
	        		 }
	        	    calcTotalsale();
	        	    isShowing = false;
	        	 }
	        }
	    });
		// Mirror of the first-level watcher: it divides by sndPackgene to get the smallest-unit
		// price, then multiplies by fstPackgene for the first-level field. With sndPackgene 6,
		// fstPackgene 12 and an input of 12, the results are 2.0 and 24.0.
		sndSalePriceEditText.addTextChangedListener(new TextWatcher(){ 
	        @Override
	        public void afterTextChanged(Editable arg0) {
	               
	        }
	        @Override
	        public void beforeTextChanged(CharSequence arg0, int arg1,int arg2,int arg3) {
	        	   
	        }
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	 if(!isShowing){
	        		isShowing = true;
	        		String txt = s.toString().trim();
	        		double d_sml =0;
	        	    if (txt.length() > 0) {
	        	    	d_sml = pubUtils.round(pubUtils.getdouble(txt)/sndPackgene,4);
	        	    	smlSalePriceEditText.setText((String.valueOf(d_sml)).toString());
	        	    }else{
	        	    	smlSalePriceEditText.setText("");
	        	    }
	        	    
	        	    if(fstPackgene != 1){
	        		 	double d_fst = pubUtils.round(d_sml * fstPackgene,2);
	                    fstSalePriceEditText.setText(String.valueOf(d_fst).toString());
	        		
	        		 }else{
	        			 if(!fstSalePriceEditText.isFocusable()){
	        				 fstSalePriceEditText.setText("");
	        			 }
	        		 }
	        	    calcTotalsale();
	        	    isShowing = false;
	        	 }
	        }
	    });
		// The smallest-unit price is the base. Each other field becomes the base times its pack
		// size, rounded to 2 decimals; for example, 2.5 with fstPackgene 12 gives 30.0. Clearing
		// the base clears the other fields only when they are locked.
		smlSalePriceEditText.addTextChangedListener(new TextWatcher(){
	        @Override
	        public void afterTextChanged(Editable arg0) {
	               
	            
	        }
	        @Override
	        public void beforeTextChanged(CharSequence arg0, int arg1,int arg2,int arg3) {
	                  
	        }
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	 if(!isShowing){
	        		isShowing = true;
	        		String txt = s.toString().trim();
	        	    if (txt.length() > 0) {
	        		 double d_fst =0;
	        		 double d_snd =0;
	        		 if(fstPackgene != 1){
	        		 	 d_fst = pubUtils.round(pubUtils.getdouble(txt) * fstPackgene,2);
	                     fstSalePriceEditText.setText(String.valueOf(d_fst).toString());
	        		
	        		 }else{
	        			 if(!fstSalePriceEditText.isFocusable()){
	        				 fstSalePriceEditText.setText("");
	        			 }
	        		 }
	        		 if(sndPackgene != 1){
		        		 	d_snd = pubUtils.round(pubUtils.getdouble(txt) * sndPackgene,2);
		        		 	sndSalePriceEditText.setText(String.valueOf(d_snd));
		                
		        		
		        		 }else{
		        			 if(!sndSalePriceEditText.isFocusable()){
		        				 sndSalePriceEditText.setText("");
		        			 }
		        		 }
	                  
	        		} else {
	        			if(!fstSalePriceEditText.isFocusable()){
	        				 fstSalePriceEditText.setText("");
	        			 }
	                    if(!sndSalePriceEditText.isFocusable()){
	    				 sndSalePriceEditText.setText("");
	    			    }
	                }  
	        	     calcTotalsale();
	        	     isShowing = false;
	        	 }
	             
	        }
	    });
		
		// Both limits still hold their initial 0 here because getRecContents loads them later, so
		// this condition holds and all three price fields get the focus listener. The listener
		// reads the limits only when focus leaves a field.
		if (highSaleprice!=-1||lowSaleprice!=-1) {
		//对于最高最低价的判断
		setFocusChangedListener(smlSalePriceEditText);
		setFocusChangedListener(fstSalePriceEditText);
		setFocusChangedListener(sndSalePriceEditText);
		}
		
		// The bottom save button and the title-bar save button run the same save path.
		save2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    saveData();
			
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveData();
			
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			
			}
		});
		btnDelete = (Button)findViewById(R.id.btnDel);
		// Removes this ware's rows for the customer from both tables and closes the screen without
		// setting a result. Unlike saveData, the caller gets no rtnvalue extra.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//删除客户商品库存信息
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				db.delete("ctm_warestock", "wareid = ? and customerid = ? ", 
						new String[]{WareIDString,ctmIDString});
				db.delete("tmp_ctm_warestock", "wareid = ? and customerid = ? ", 
						new String[]{WareIDString,ctmIDString});
				DatabaseManager.getInstance().closeDatabase();
				finish();
			}
		});
		
		
		
	}
	
	// When any price field loses focus, the smallest-unit price is compared with the limits, where
	// a zero limit means none. On a breach all three price fields turn red and a toast names the
	// limit together with the smallest-unit label.
	private void setFocusChangedListener(EditText editText){
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
				
			if (!hasFocus) {
		    	
				// An empty smallest-unit field counts as price 0. That passes any low limit of 0
				// but fails a positive one.
				if (TextUtils.isEmpty(smlSalePriceEditText.getText())) {
					price = 0.0;
				}else {
					price = pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim());
				}
				
				if (lowSaleprice!=0&&price<lowSaleprice) {
					smlSalePriceEditText.setTextColor(Color.RED);
					fstSalePriceEditText.setTextColor(Color.RED);
					sndSalePriceEditText.setTextColor(Color.RED);
					Toast.makeText(getApplicationContext(), "价格低于最低价："
				             		 +lowSaleprice+smlPricePerUnitTextView.getText(),
				             		Toast.LENGTH_SHORT).show();
				}else {
					smlSalePriceEditText.setTextColor(Color.BLACK);
					fstSalePriceEditText.setTextColor(Color.BLACK);
					sndSalePriceEditText.setTextColor(Color.BLACK);
				}
				
				// The else-if keeps the red set by the low-limit check. With low 2.5, high 0 and
				// price 2.0, the first block paints red, this block is skipped because high is 0,
				// and the else-if condition is false, so nothing repaints black.
				if (highSaleprice!=0&&price>highSaleprice) {
					smlSalePriceEditText.setTextColor(Color.RED);
					fstSalePriceEditText.setTextColor(Color.RED);
					sndSalePriceEditText.setTextColor(Color.RED);
					Toast.makeText(getApplicationContext(), "价格高于最高价："
				             		 +highSaleprice+smlPricePerUnitTextView.getText(),
				             		Toast.LENGTH_SHORT).show();
				}else if (!(lowSaleprice!=0&&price<lowSaleprice)) {
					smlSalePriceEditText.setTextColor(Color.BLACK);
					fstSalePriceEditText.setTextColor(Color.BLACK);
					sndSalePriceEditText.setTextColor(Color.BLACK);
				}
			}
	
		}
	});
	}
	// Moves focus through each price and quantity field in turn and leaves it on the memo field.
	// Each move takes focus from the previous field, so any price field that held focus gets its
	// limit check.
	private void changedEditTextFocus(){
		smlSalePriceEditText.requestFocusFromTouch();
		fstSalePriceEditText.requestFocusFromTouch();
		sndSalePriceEditText.requestFocusFromTouch();
		fstSaleNumEditText.requestFocusFromTouch();
		sndSaleNumEditText.requestFocusFromTouch();
		smlSaleNumEditText.requestFocusFromTouch();
		wareMemoEditText.requestFocusFromTouch();
	}
	//保存数据
	private void saveData(){
		// Finishes only after a successful write. The result code 0 equals RESULT_CANCELED, so a
		// caller can tell a save apart only by the rtnvalue extra being editware.
		if (!saveSaleDataToSqlite())
			return;
		
		Intent intentret = new Intent(); 
		intentret.putExtra("rtnvalue", "editware");
		 // 通过Intent对象返回结果
		setResult(0, intentret);
		finish();   //结束当前活动
	}
	//计算总计金额
	private void calcTotalsale(){
		// Reads the three prices and the three quantities, treating empty fields as 0. It converts
		// the quantities to smallest units and passes both to pubUtils.CalcTotalSale for the shown
		// total.
		double getfstsale=0;
		double getsndsale=0;
		double getsmlsale=0;
		//小计
		double dblSubTotal1 =0;   
		
		double tempfval =0; 
		
		tempfval = pubUtils.getdouble(TextUtils.isEmpty(smlSalePriceEditText.getText().toString().trim())?"0":smlSalePriceEditText.getText().toString().trim());
		tempfval =pubUtils.round(tempfval,4) ;
		getfstsale=pubUtils.round(tempfval,4);
		if ((fstPackgene > 0) && (fstPackgene != 1))   // fstPackgene:一级包装数量     sndPackgene:二级包装数量
			getfstsale =pubUtils.round(getfstsale * fstPackgene,2);

		
		   if(fstSalePriceEditText.getText().toString().trim().length() > 0)
		       getfstsale =  pubUtils.getdouble(fstSalePriceEditText.getText().toString().trim());
		   else
		       getfstsale = 0;
		   
		   if(smlSalePriceEditText.getText().toString().trim().length() > 0)
		       getsmlsale =  pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim());
		       
		   if(sndSalePriceEditText.getText().toString().trim().length() > 0)
		       getsndsale =  pubUtils.getdouble(sndSalePriceEditText.getText().toString().trim());
		   
		   String getfstnum=fstSaleNumEditText.getText().toString().trim().length() > 0? fstSaleNumEditText.getText().toString().trim():"0";
		   String getsndnum=sndSaleNumEditText.getText().toString().trim().length() > 0? sndSaleNumEditText.getText().toString().trim():"0";
		   String getsmlnum=smlSaleNumEditText.getText().toString().trim().length() > 0? smlSaleNumEditText.getText().toString().trim():"0";
		   // Example: fstPackgene 12, sndPackgene 6 and quantities 2, 1 and 3 give 24 + 6 + 3 = 33
		   // smallest units.
		   smlNumber=fstPackgene * pubUtils.getdouble(getfstnum)
				                 + sndPackgene *pubUtils.getdouble(getsndnum)
				                 + pubUtils.getdouble(getsmlnum);
		dblSubTotal1=pubUtils.CalcTotalSale(smlNumber,fstPackgene,sndPackgene,getfstsale,getsndsale,getsmlsale);
		totalMoneyTextView.setText(""+(pubUtils.getdouble(""+dblSubTotal1)));
		
		
	}
	//数据写入本地数据库
	private boolean saveSaleDataToSqlite(){
		//获得生产日期
		String  productdate1=tv_productdate.getText().toString().trim();
			
		// Checks the form, rebuilds the row for this customer and ware, and writes it to both
		// ctm_warestock and tmp_ctm_warestock. It returns false with a toast when the quantity is
		// zero, the price is not positive or is out of limits, or either insert fails.
		int fstNum, sndNum;
		double smlNum;
		//获得总计金额
		double totalprice;
		double fstsaleprice;
		double sndsaleprice;
		double smlsaleprice;
		String fstNumber;
		
		smlsaleprice=pubUtils.round(pubUtils.getdouble(TextUtils.isEmpty(smlSalePriceEditText.getText().toString().trim())?"0":smlSalePriceEditText.getText().toString().trim()),4);

		// First- and second-level counts are read as integers and only from focusable fields. The
		// smallest-unit count may be fractional.
		if (fstSaleNumEditText.isFocusable() && fstSaleNumEditText.getText().toString().trim().length() > 0)
			fstNum = pubUtils.getInt(fstSaleNumEditText.getText().toString().trim());
		else
			fstNum = 0;
		if (sndSaleNumEditText.isFocusable() && sndSaleNumEditText.getText().toString().trim().length() > 0)
			sndNum = pubUtils.getInt(sndSaleNumEditText.getText().toString().trim());
		else
			sndNum = 0;

		if (smlSaleNumEditText.getText().toString().trim().length() > 0)
			smlNum = pubUtils.getdouble(smlSaleNumEditText.getText().toString().trim());
		else
			smlNum = 0;
		    
			//换算成最小单位的总数量
			double totalStock=fstNum*fstPackgene+sndNum*sndPackgene+smlNum;

			// Example: 1 first-level pack of 24 plus 5 loose units gives 29. A form with every
			// quantity empty gives 0 and stops the save here.
			if (totalStock == 0) {
				Toast.makeText(getApplicationContext(), "还未录入数量",
	             		 Toast.LENGTH_SHORT).show();
				 return false;
			}

			//判断售价是否大于0
			if (smlsaleprice <= 0) {
				Toast.makeText(this, "售价不能为零", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Repeats the focus listener's rule, so a price that is still focused when Save is
			// pressed is checked as well. Unlike the listener, a breach here blocks the save.
			price = pubUtils.getdouble(smlSalePriceEditText.getText().toString().trim());
			if (lowSaleprice!=0&&price<lowSaleprice) {
				smlSalePriceEditText.setTextColor(Color.RED);
				fstSalePriceEditText.setTextColor(Color.RED);
				sndSalePriceEditText.setTextColor(Color.RED);
				Toast.makeText(getApplicationContext(), "价格低于最低价："
			             		 +lowSaleprice+smlPricePerUnitTextView.getText(),
			             		Toast.LENGTH_SHORT).show();
				return false;
			}else {
				smlSalePriceEditText.setTextColor(Color.BLACK);
				fstSalePriceEditText.setTextColor(Color.BLACK);
				sndSalePriceEditText.setTextColor(Color.BLACK);
			}
			
			if (highSaleprice!=0&&price>highSaleprice) {
				smlSalePriceEditText.setTextColor(Color.RED);
				fstSalePriceEditText.setTextColor(Color.RED);
				sndSalePriceEditText.setTextColor(Color.RED);
				Toast.makeText(getApplicationContext(), "价格高于最高价："
			             		 +highSaleprice+smlPricePerUnitTextView.getText(),
			             		Toast.LENGTH_SHORT).show();
				return false;
			}else {
				smlSalePriceEditText.setTextColor(Color.BLACK);
				fstSalePriceEditText.setTextColor(Color.BLACK);
				sndSalePriceEditText.setTextColor(Color.BLACK);
			}
			
			// 一级单位价格由最小单位价格换算
			if ((fstPackgene > 0)
					&& (fstPackgene != 1))
				fstsaleprice = pubUtils
						.round(
								(smlsaleprice * fstPackgene), 2);
			else
				fstsaleprice = smlsaleprice;
			// The second-level price is taken as typed and rounded to 2 decimals. It is used only
			// as input to the total, because the row has no column for it.
			if (sndSalePriceEditText.getText().toString().trim().length() > 0)
			sndsaleprice = pubUtils.round(pubUtils.getdouble(sndSalePriceEditText.getText().toString()),2);
			else
			sndsaleprice = 0.00 ;
			
			//将库存数量转换为一、二、最小单位的数量
			fstNumber = pubUtils.SmlToFst(totalStock,fstPackgene,sndPackgene);
			// The smallest-unit total is turned back into per-level counts through
			// pubUtils.SmlToFst, then into display text with the unit names.
			String descNum=pubUtils.FstNumChanToDescNum(fstNumber, fstUnit, sndUnit, smlUnit);
			//获得总计金额
			totalprice=pubUtils.CalcTotalSale(totalStock,fstPackgene,sndPackgene,fstsaleprice,sndsaleprice,smlsaleprice);
				
			// Save replaces rather than updates. Any existing row for this customer and ware is
			// deleted from both tables before the same values are inserted into each.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			db.delete("ctm_warestock", "wareid = ? and customerid = ? ", 
		    		new String[]{WareIDString,ctmIDString});
		    db.delete("tmp_ctm_warestock", "wareid = ? and customerid = ? ", 
		    		new String[]{WareIDString,ctmIDString});
		    ContentValues contentValues = new ContentValues();
			contentValues.put("customerid", ctmIDString);
			contentValues.put("wareid", WareIDString);
			contentValues.put("fstpackgene", fstPackgene);
			contentValues.put("sndpackgene", sndPackgene);
			contentValues.put("fstsale", fstsaleprice);
			contentValues.put("smlsale", smlsaleprice);
			contentValues.put("fstnumber", fstNumber);
			contentValues.put("descnum", descNum);
			contentValues.put("totalsale",totalprice );
			contentValues.put("FSTNUM_INT", fstNum);
			contentValues.put("SNDNUM_INT", sndNum);
			contentValues.put("SMLNUM_FLT", smlNum);
			contentValues.put("buyerid", publicValues.getBuyerID());
			contentValues.put("STOCKNUM",totalStock);
			contentValues.put("IDATE",dataString);
			//产品日期
			if(productdate1.indexOf("日期")>0){//没有编辑过
				// The placeholder set in actiFindViewByID contains this word after its first
				// character, so an untouched date is stored empty. A date from the picker or from
				// the intent has no such word.
				contentValues.put("PRODUCTDATE","");
			}else{
					contentValues.put("PRODUCTDATE",productdate1);
			}
			// The customer's mobilecode is copied from Vdr_ctm_info by customer id into each saved
			// row.
			contentValues.put("mobilecode", pubUtils.sltGetFieldAsString(EditWare3.this, "Vdr_ctm_info", "mobilecode", "id=?"
					, new String[]{ctmIDString}));
			
			long ret = 0;
			long ret2 = 0;
			ret = db.insert("ctm_warestock", null, contentValues);

			ret2 = db.insert("tmp_ctm_warestock", null, contentValues);

			// A save counts only when both inserts return a row id. The upload runs only for a new
			// ware and off the UI thread, and its outcome does not change the return value.
			if( ret2>0 && ret>0){
				rtnValue=true;
				//更新到服务器
				if (isNewWare) {
					// 上传会阻塞界面，放到后台线程执行
					ThreadPoolManager.getInstance().execute(new Runnable() {
						public void run() {
							updateToSever(db);
						}
					});
					
				}
			}else{
				rtnValue=false;
			}
			DatabaseManager.getInstance().closeDatabase();
			if (rtnValue) {
				Toast.makeText(this, "插入记录完成", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "插入记录失败", Toast.LENGTH_SHORT).show();
			}
			return rtnValue;
	}
	//上传数据到服务器
	private boolean updateToSever(SQLiteDatabase db) {
		// Runs on a pool thread. When pubUtils.isHaveVdrInfo answers OK, the JSON built by
		// getCtmWarArray is sent lower-cased to the server URL; any other answer becomes ERR_CONN.
		// After an OK upload the sent rows are removed and a toast is posted to the UI thread.
		// Returns whether the upload succeeded.
		String upLoadRet = pubUtils.isHaveVdrInfo(EditWare3.this, publicValues,db);
		// 上传在后台进行，只删除本次上传的记录，上传期间新存的记录留待下次
		String lastRowId = DatabaseUtils.stringForQuery(db, "select ifnull(max(rowid),0) from tmp_ctm_warestock", null);
		if (upLoadRet.equals("OK")) {
			StringBuilder json = pubUtils.getCtmWarArray(EditWare3.this);
			upLoadRet = httpConn.upCtmWareStoreToServer(json.toString().toLowerCase(), publicValues.getSrvUrl());
		}else {
			upLoadRet ="ERR_CONN";
		}
		
		if (upLoadRet.equals("OK")) {
			//删除已经上传的本地数据
			db.delete("tmp_ctm_warestock", "rowid <= ?", new String[]{lastRowId});
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				}
			});
			
			return true;
		}
		return false;
		
	}
	//取得传递的数据内容
	private void getRecContents(){
		
		// Fills the form from the launching intent. The extras wareid, warebarcode, ctmid,
		// ctmname, warename, warespec and fstnumber must be present, because calling toString or
		// indexOf on a missing one throws.
		Intent intent = getIntent();
		
		
		isNewWare=intent.getBooleanExtra("isMain", false);
		
		String productdate = intent.getStringExtra("prodate");
		//填写生产日期
		if (productdate!=null) {
			// Slashes become dashes so the shown date matches the yyyy-MM-dd text the picker
			// produces.
			productdate = productdate.replace("/","-");
			tv_productdate.setText(productdate);
		}
		
		// A non-empty warepath is shown as the photo and hides the take-photo prompt. A null or
		// empty path shows the camera icon and keeps the prompt visible.
		filename = intent.getStringExtra("warepath");
		//显示拍照的图片
		if (filename !=null) {
			if (filename.length() > 0) {
				Uri uri =  Uri.parse(filename);
	    		iv_addphoto.setImageURI(uri); 
	    		tv_addphone.setVisibility(View.GONE);
			} else {
				iv_addphoto.setImageResource(R.drawable.cameraicon);	
				
			}
			if (filename.length() == 0) {
				tv_addphone.setVisibility(View.VISIBLE);
			}
		}else {
			iv_addphoto.setImageResource(R.drawable.cameraicon);
		}
		
		if (TextUtils.isEmpty(filename)) {
			tv_addphone.setVisibility(View.VISIBLE);
		}
				
		WareIDString=intent.getStringExtra("wareid").toString();
		wareBarcodeString=intent.getStringExtra("warebarcode").toString();
		ctmIDString=intent.getStringExtra("ctmid").toString(); 
		ctmNameString=intent.getStringExtra("ctmname").toString(); 
		wareNameTextView.setText(intent.getStringExtra("warename").toString());
		wareSpecTextView.setText(intent.getStringExtra("warespec").toString());
		fstPackgene=intent.getDoubleExtra("fstpackgene", 1);
		sndPackgene=intent.getDoubleExtra("sndpackgene", 1);
		normalSmlSaleprice=intent.getDoubleExtra("normalsmlsale", 0);
		fstUnit=intent.getStringExtra("fstunit"); 
		//预付款编辑界面只有最小单位价格
		smlsale=intent.getDoubleExtra("smlsale",1);
		//没有价格时取预付款余额中的价格
		if (smlsale==0) {
			// A missing smlsale extra defaults to 1, so this fallback runs only on an explicit 0.
			// It then takes a non-zero price from the customer's prepayment remainder for this
			// ware.
			smlsale = pubUtils.sltGetFieldAsDouble(getApplicationContext(), "ctm_prepayment_remainder", "price", 
					"wareid=? and customerid = ? and price <> 0", new String[]{ WareIDString,ctmIDString});
		}
		// These setText calls run while isShowing is still true, so the price watchers do not
		// derive the other fields. The first- and second-level prices are therefore set explicitly
		// below.
		smlSalePriceEditText.setText(""+pubUtils.round(smlsale,4));
		sndUnit=intent.getStringExtra("sndunit"); 
		smlUnit=intent.getStringExtra("smlunit"); 
		if (TextUtils.isEmpty(smlUnit)) {
			smlUnit = "个";
		}
		smlUnitTextView.setText(smlUnit);
		smlPricePerUnitTextView.setText("元/"+smlUnit);
		//价格
		if (TextUtils.isEmpty(fstUnit)) {
			fstSaleNumLinearLayout.setVisibility(View.GONE);
			fstSalePriceEditText.setVisibility(View.GONE);
			fstPricePerUnitTextView.setVisibility(View.GONE);
		}else {
			fstUnitTextView.setText(fstUnit);
			fstPricePerUnitTextView.setText("元/"+fstUnit);
			fstSalePriceEditText.setText(""+pubUtils.round(smlsale*fstPackgene,2));//正常的价格
		}
		if (TextUtils.isEmpty(sndUnit)) {
			sndSaleNumLinearLayout.setVisibility(View.GONE);
			sndSalePriceEditText.setVisibility(View.GONE);
			sndPricePerUnitTextView.setVisibility(View.GONE);
		}else {
			sndUnitTextView.setText(sndUnit);
			sndPricePerUnitTextView.setText("元/"+sndUnit);
			
			double d_snd =  pubUtils.round(smlsale * sndPackgene,2);
            sndSalePriceEditText.setText(String.valueOf(d_snd).toString());
	        
		}
		
		//总计
		totalMoneyTextView.setText(""+pubUtils.round(intent.getDoubleExtra("totalsale", 0),2));
		
		//恢复数量
		String temp=intent.getStringExtra("fstnumber");//类似这样的 2.2.1  fstnum.sndnum.smlnum
		// Splits at the first two dots: 3.0.12 gives 3, 0 and 12. Everything after the second dot
		// is the smallest count, so it may itself contain a decimal point. A string with fewer
		// than two dots makes substring throw.
		String fstNum=temp.substring(0, temp.indexOf('.', 0));
		temp=temp.substring(temp.indexOf('.', 0)+1);
		String sndNum=temp.substring(0, temp.indexOf('.', 0));
		temp=temp.substring(temp.indexOf('.', 0)+1);
		String smlNum=temp;
		// Zero counts leave the field empty, which calcTotalsale and the save both read as 0.
		if (fstSaleNumEditText.isFocusable()&&!fstNum.equals("0")) {
			fstSaleNumEditText.setText(fstNum.toString());
		}
		if (sndSaleNumEditText.isFocusable()&&!sndNum.equals("0")) {
			sndSaleNumEditText.setText(sndNum.toString());
		}
		if (smlSaleNumEditText.isFocusable()&&!smlNum.equals("0")) {
			smlSaleNumEditText.setText(smlNum.toString());
		}
		// Records whether no quantity came in with the intent.
		if (fstSaleNumEditText.getText().toString().trim().equals("")&&sndSaleNumEditText.getText().toString().trim().equals("")&&
				   smlSaleNumEditText.getText().toString().trim().equals("")) {
					newWareBoolean=true;
		}else {
					newWareBoolean=false;
	  }	
		// Java binds && before ||, so prices are locked when the isGetData check with 890 fails
		// and the bill type is neither 9 nor 1. They are also locked whenever the type is 5, 6 or
		// 2.
		if (!pubUtils.isGetData(this, publicValues, 890)&&currBillType!=9&&
				currBillType!=1||currBillType ==5||currBillType ==6||currBillType ==2) {
				//不允许修改价格
				fstSalePriceEditText.setFocusable(false);
				fstSalePriceEditText.setEnabled(false);
				sndSalePriceEditText.setFocusable(false);
				sndSalePriceEditText.setEnabled(false);
				smlSalePriceEditText.setFocusable(false);
				smlSalePriceEditText.setEnabled(false);
		}
		// For bill types 1 and 12, the lock depends on the isGetData check with 1 instead.
		if ((currBillType==1||currBillType==12)&&!pubUtils.isGetData(this, publicValues, 1)) {
			fstSalePriceEditText.setFocusable(false);
			fstSalePriceEditText.setEnabled(false);
			sndSalePriceEditText.setFocusable(false);
			sndSalePriceEditText.setEnabled(false);
			smlSalePriceEditText.setFocusable(false);
			smlSalePriceEditText.setEnabled(false);
			
		}
		// The limits are read only now, after the price fields are filled. They are used only when
		// a price field loses focus and on save.
		stockNum =pubUtils.sltGetFieldAsDouble(getApplicationContext(), "warebatchtime", "sum(stock_num)", "wareid= ?",
				new String[]{WareIDString});
		highSaleprice =pubUtils.sltGetFieldAsDouble(getApplicationContext(), "wareinfo", "high_saleprice", "id= ?",
				new String[]{WareIDString});
		lowSaleprice =pubUtils.sltGetFieldAsDouble(getApplicationContext(), "wareinfo", "low_saleprice", "id= ?",
				new String[]{WareIDString});
		
	}
	
	
	// Code 29 takes the camera's bitmap from the data extra, shows it, and writes it as a
	// full-quality JPEG named by the current time to the second into pictureSaveDir, updating
	// filename. Code 99 shows the picked image's uri and resolves it to a file path. Cancelled
	// results and null data change nothing.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bit=null;
		if(requestCode==29&& resultCode==RESULT_OK){
		      // 创建一个Bitmap对象,用来存储照相后的图片
			if(data!=null){
			      bit = (Bitmap)(data.getExtras().get("data"));
			      if(bit!=null){
			    	  iv_addphoto.setScaleType(ImageView.ScaleType.FIT_XY);
						iv_addphoto.setImageBitmap(bit);	
			       tv_addphone.setVisibility(View.GONE);

						File saveDir=new File(pictureSaveDir);
		               if(saveDir.exists()==false)
		               {
		                 saveDir.mkdirs();
		               }
		            
		               //设置文件名称
		              SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	
	 	               filename = pictureSaveDir+"/"+format.format(new Date())+".jpg";
		               // 设置文件流   
		               FileOutputStream outputStream = null;
		               try {
		                    outputStream = new FileOutputStream(filename);   
		               bit.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);   
		            }
		            catch (FileNotFoundException e)
		            {   
		               e.printStackTrace();   
		            }
		            finally
		           {
		                 // Flush and close are tried separately, so a failing flush still lets the
		                 // stream close.
		                 if(outputStream != null)
		                 {
		                   try
		                   {
		                       outputStream.flush();                     
		                   }
		                   catch (IOException e)
		                   {
		                       e.printStackTrace();
		                   }
		                   try {                      
		                           outputStream.close();                     
		                    }
		                   catch (IOException e)
		                   {   
		                         e.printStackTrace();
		                   }
		                }
		            }
				}
			}
		} else if (requestCode == 99
				&& resultCode == RESULT_OK) {

			if (data != null) {
				//抓取图片的地址
				iv_addphoto.setScaleType(ImageView.ScaleType.FIT_XY);
				uri = data.getData();
				
				iv_addphoto.setImageURI(uri);
				tv_addphone.setVisibility(View.GONE);
				filename=pubUtils.getImageAbsolutePath(EditWare3.this, uri);
			}
		}
			
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	// The picker returns a date and a time separated by a space. Only the part before the space is
	// shown, which matches the hidden hour and minute set with showSpecificTime(false).
	@Override
	public void handle(String time) {
		// 回调接口，获得选中的时间
		tv_productdate.setText(time.split(" ")[0]);
		
	}
	
}
