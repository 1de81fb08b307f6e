/*
 * Builds a grid menu of query shortcuts for the host main menu and turns each tap into the launch
 * of another screen. The set of menu entries depends on the buyer type held by the application
 * object: that type gets only settings and about, and every other type gets nine query entries.
 * Clicks are matched on the visible label text, so each label in initView must equal a case string
 * in initLisener character for character, including the embedded line break. The split query entry
 * opens a second grid in a dialog built by showDialog and wired through the click callback. Some
 * launches go through the host activity's startActivityForResult, so their results reach the host
 * activity rather than this fragment.
 */
package com.midalor.androidversion.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.midalor.androidversion.AboutUsActivity;
import com.midalor.androidversion.AppendCustomerActivity;
import com.midalor.androidversion.BillQueryActivity;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.CtmHistoryMoneyActivity;
import com.midalor.androidversion.CtmWareInfoActivity;
import com.midalor.androidversion.CustomerListActivity;
import com.midalor.androidversion.DailyActivity;
import com.midalor.androidversion.EnterShop2Activity;
import com.midalor.androidversion.InputSetParaPwdActivity;
import com.midalor.androidversion.MainMenuActivity;
import com.midalor.androidversion.MoneyReport;
import com.midalor.androidversion.PictureBrowseActivity;
import com.midalor.androidversion.QueryPriceActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleOrderBillQueryActivity;
import com.midalor.androidversion.SalesmanSignActivity;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.activity.BorrowActivity;
import com.midalor.androidversion.activity.ChangePasswordActivity;
import com.midalor.androidversion.activity.ScannerActivity;
import com.midalor.androidversion.activity.ZxingScannerActivity;
import com.midalor.androidversion.adapter.GridViewAdapter;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.wareStock2Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ThirdFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initView looks up the grid inside it, so it must be set
     * first.
     */
    private View contentview;
    /**
     * Menu grid whose adapter and click listener are set by initView and initLisener.
     */
    private GridView gridview;
    /**
     * Drawable IDs that run parallel to menuTextStrings: index i of both arrays makes up one grid
     * cell.
     */
    private int[] imageIDs = null;
    private String[] menuTextStrings = null;
    /**
     * Host activity cast from getActivity(); a host of any other type makes the cast throw
     * ClassCastException.
     */
    private MainMenuActivity mainMenuActivity;
    /**
     * Application object holding session values read here, such as the buyer type, the scanner
     * code and the permission data passed to pubUtils.
     */
    private CrashApplication publicValues;
    /**
     * Request code passed when the manual enter-store screen is started from intoStoreDialog.
     */
    private static final int ENTERSHOP_ALLMODE_REQUESTCODE = 1;
    /**
     * Request code passed when a scanner screen is started for entering a store.
     */
    private static final int ENTERSHOP_SCANCODE_REQUESTCODE = 2;
    /**
     * Request code for the sign-out screen; the host activity receives the result because it
     * starts the request.
     */
    private static final int SIGNOUT_REQUESTCODE = 3;
    private static final int SETPARA_REQUESTCODE = 4;
    private ProgressDialog dataSyncDialog;
    private Boolean dataSyncMark = true;
    private Handler dataSyncHandler=new Handler();
    private Handler handler=new Handler();
    private String oldurlString,newurlString;
    private int oldLocalStoreID,newLocalStoreID;
    
    /**
     * Every call returns a new fragment object.
     */
    public static ThirdFragment newInstance(){
    	return new ThirdFragment();
    }
    
    
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: publicValues must be set before initView reads the buyer type, and
		// initView must find the grid before initLisener attaches a listener to it.
		contentview=inflater.inflate(R.layout.fragment_first, container,false);
    	publicValues = (CrashApplication)getActivity().getApplication();
    	initView();
    	initLisener();
    	return contentview;
    }
    
    private void initView(){
    	// Kept so the click handlers can read the customer fields that the host activity holds.
    	mainMenuActivity=(MainMenuActivity)getActivity();
    	gridview=(GridView)contentview.findViewById(R.id.gridview);
    	// 配送员只显示设置和关于我们
    	if (publicValues.getBuyerType().equals("配送员")) {
    		menuTextStrings = new String[]{
        			"设置", "关于我们"
        			.toString()
            };
            imageIDs = new int[]{
            		R.drawable.setpara, R.drawable.aboutus
            };
    	}else {
    		// Nine labels against nine drawables below; both arrays must keep the same order and
    		// length, because the adapter loop indexes the text array with the image array's
    		// bounds.
    		menuTextStrings = new String[]{
    				"销售查询", "预收查询","订单查询","同 价 调\n拨 查 询","借货查询","配送状态",
    				"价格查询","销售日报","库存查询"
    				.toString()
    	};
		imageIDs = new int[]{
				R.drawable.multibill,R.drawable.advcharge,R.drawable.saleorder,
				R.drawable.getapplication,R.drawable.rtnapplication,
				R.drawable.main_one_product,R.drawable.billquery,R.drawable.saledayreport,
				R.drawable.stockquery   
        };
    	}
		
        // Each map holds one cell's image under ItemImage and its label under ItemText; these keys
        // are the ones SimpleAdapter binds to the ItemImage and ItemText views of R.layout.item.
        ArrayList<HashMap<String, Object>> imageItem = new ArrayList<HashMap<String, Object>>();  
        
        // Runs to imageIDs.length, so a text array shorter than the image array throws
        // ArrayIndexOutOfBoundsException, and extra texts are silently dropped.
        for (int i = 0; i < imageIDs.length; i++) {  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("ItemImage",imageIDs[i]);  
            map.put("ItemText",menuTextStrings[i]);  
            imageItem.add(map);  
        }  
        SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),imageItem,R.layout.item,
        		new String[] {"ItemImage","ItemText"},  
                new int[] {R.id.ItemImage,R.id.ItemText});  
          
        gridview.setAdapter(saImageItems); 
    }
    private void initLisener(){
    	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// SimpleAdapter returns the map stored at this position, so the label read below
				// is the same string set in initView.
				HashMap<String, Object> map=(HashMap<String, Object>) parent.getItemAtPosition(position);
		        // A switch on a String uses equals, so a label edited in initView without the
		        // matching case edited here does nothing when tapped.
		        switch (map.get("ItemText").toString()) {
		        // Permission code 884 is checked through pubUtils.isGetData; without it only a
		        // short toast is shown.
		        case "设置":
		                // 判断当前员工是否拥有设置权限
		                if (pubUtils.isGetData(getActivity(),
		                        publicValues, 884)) {
		                	Intent intent = new Intent(getActivity(),
		                            InputSetParaPwdActivity.class); 
		                	// Started on the host activity with request code 1011, so the host's
		                	// onActivityResult handles the outcome, not this fragment.
		                	getActivity().startActivityForResult(intent, 1011);
		                } else {
		                	ToastUtil.showShort(getActivity(), "没有设置权限");
		                }		  		
		                break;
		        case "同 价 调\n拨 查 询" :
		        		// Opens a two-cell grid dialog; the texts and images are passed in
		        		// matching order, and the callback attaches the listener after the dialog
		        		// is already showing.
		        		showDialog(new String[]{"要货查询","退货查询"}, new int[]{R.drawable.getapplication,R.drawable.rtnapplication}, new click(){
		        			@Override
		        			public void setclick(final AlertDialog dialog,GridView gridView){
		        				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
		        					@Override
		        					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        						// Closes the chooser before launching, so the dialog is
		        						// gone when the user returns from the query screen.
		        						dialog.cancel();
		        						Intent intent7 = new Intent(getActivity(), BillQueryActivity.class);
		        						// Positions follow the order of the texts passed to
		        						// showDialog: position 0 sends billtype 5 and position 1
		        						// sends 6, the same values as the standalone 要货查询 and 退货查询
		        						// cases.
		        						switch (position){
		        						case 0:
		        							intent7.putExtra("billtype",5);// 要货调拨
		        							break;
		        						case 1: 
		        							intent7.putExtra("billtype",6);// 退货单据
		        							break;
		        						}
		        						startActivity(intent7);
		        					}
		        				}); 	
		        			}
		        		});
		        		break;
		        // Several query labels open BillQueryActivity and differ only in the billtype
		        // extra: 销售查询 sends 0, 预收查询 9, 订单查询 8 and 借货查询 66.
		        case "销售查询":
		            Intent intent1 = new Intent(getActivity(),
		                    BillQueryActivity.class);
		            intent1.putExtra("billtype", 0);
		            startActivity(intent1);
		            break;
		        case "预收查询":
		            Intent intent2 = new Intent(getActivity(),
		                    BillQueryActivity.class);
		            intent2.putExtra("billtype", 9);
		            startActivity(intent2);
		            break;
		        case "订单查询":
		            Intent intent3 = new Intent(getActivity(),
		                    BillQueryActivity.class);
		            intent3.putExtra("billtype", 8);
		            startActivity(intent3);
		            break;
		        case "要货查询":
		            Intent intent5 = new Intent(getActivity(),
		                    BillQueryActivity.class);
		            intent5.putExtra("billtype",5);
		            startActivity(intent5);
		            break;
		        case "退货查询":
		            Intent intent6 = new Intent(getActivity(),
		                    BillQueryActivity.class);
		            intent6.putExtra("billtype",6);
		            startActivity(intent6);
		            break;
		        case "借货查询" :
		            Intent intent7 = new Intent(getActivity(),
		                    BillQueryActivity.class);
		            intent7.putExtra("billtype", 66);
		            startActivity(intent7);
		            break;
		        case "反审单据":
		    		Intent intent10 = new Intent(getActivity(), InputSetParaPwdActivity.class);
		    		intent10.putExtra("type", 6);
		    		startActivity(intent10);
		    		break;
		        case "日常费用":
		    		Intent intent11 = new Intent();
		    		intent11.setClass(getActivity(),DailyActivity.class);
		    		startActivity(intent11);
		    		break;
		        // Opens the order query screen without any extras.
		        case "配送状态":
		        	Intent intent = new Intent(getActivity(),
		                    SaleOrderBillQueryActivity.class);
		        	startActivity(intent);
		        	break;  
		        case "客户通讯录":
		        	Intent i15 = new Intent(getActivity(),
		        			CustomerListActivity.class);
		        	startActivity(i15);
		        	break;
		        case "客户库存":
		            if (mainMenuActivity.ctmIDString!=null){   
		            	i15 = new Intent(getActivity(),CtmWareInfoActivity.class);		            			            	
						i15.putExtra("customerid", ""+mainMenuActivity.ctmIDString);
						i15.putExtra("customername", mainMenuActivity.ctmNameString);
						startActivity(i15);
		            }else{
		            	mainMenuActivity.myPosition=892;
		            	intoStoreDialog();
		            }
		        	break;
		        case "新增客户":
		        	Intent i8 = new Intent();
		        	i8.setClass(getActivity(), AppendCustomerActivity.class);
		            getActivity().startActivityForResult(i8, 39);
		        	break;
		        case "借换货":
		            if (mainMenuActivity.ctmIDString!=null){    	            	     	            			            	
		            	String msgString = "";                	               
		                int count=pubUtils.sltGetFieldAsInteger(getActivity(),
		                        "bill_possale_m", "ifnull(count(*),0)", "customerid=? and billno like ? and billtype = ?",
		                        new String[]{mainMenuActivity.ctmIDString, "%"+pubUtils.getCurrTime("yyyyMMdd")+"%", "66"});
		                if (count > 0) {
		                    msgString = "今天该客户已做"+count+"个借换货单，是否继续？";
		                    new AlertDialog.Builder(
		                            getActivity())
		                            .setTitle("温馨提示!")
		                            .setMessage(msgString)
		                            .setPositiveButton("确定",
		                                    new DialogInterface.OnClickListener() {							
		                                        @Override
		                                        public void onClick(DialogInterface dialog, int which) {
		                                            intentToChange();
		                                        }
		                                    })
		                            .setNegativeButton("取消",
		                                    new DialogInterface.OnClickListener() {
		                                        @Override
		                                        public void onClick(DialogInterface dialog, int which) {
		                                            
		                                        }
		                                    })
		                            .create().show();
		                } else {
		                	intentToChange();
		                }		              
		            }else{
		            	mainMenuActivity.myPosition=55;
		            	intoStoreDialog();
		            }	  
		        	break;
		        case "更改密码":
		            Intent intent54 = new Intent();
		            intent54.setClass(getActivity(),
		            		ChangePasswordActivity.class);
		            startActivity(intent54);
		            break; 
		        case "关于我们":
		            Intent intent55 = new Intent();
		            intent55.setClass(getActivity(),
		            		AboutUsActivity.class);
		            startActivity(intent55);
		            break; 
		        case "员工签到":
		    		intent = new Intent();
		    		intent.putExtra("customerid", 0);//签到不需要客户id，此处置0
		    		intent.putExtra("customercode", "");
		    		intent.putExtra("customername", "");
		    		intent.putExtra("picturetype", "签到");//签到或签退
		    		intent.putExtra("typemark", "1");
		    		intent.setClass(getActivity(),
		    				SalesmanSignActivity.class);
		    		startActivity(intent);
		    		break;
		        case "员工签退":
		    		intent = new Intent();
		    		intent.putExtra("customerid", 0);//签退不需要客户id，此处置0
		    		intent.putExtra("customercode", "");
		    		intent.putExtra("customername", "");
		    		intent.putExtra("picturetype", "签退");//签到或签退
		    		intent.putExtra("typemark", "1");
		    		intent.setClass(getActivity(),
		    				SalesmanSignActivity.class);
		    		getActivity().startActivityForResult(intent, SIGNOUT_REQUESTCODE);
		            break;
		        // The daily report and price query screens are started without extras.
		        case "销售日报":
		        	Intent intent66=new Intent(getActivity(),MoneyReport.class);
		        	startActivity(intent66);
		        	break;
		        case "价格查询":
		        	 Intent intent65=new Intent(getActivity(),QueryPriceActivity.class);
		        	 startActivity(intent65);
		             break;
		        case "历史照片":
		            intent = new Intent();
		            intent.setClass(getActivity(),PictureBrowseActivity.class);
		            getActivity().startActivity(intent);
		            break;
		        case "费用查询":
                    if (mainMenuActivity.ctmIDString==null) {
                    	intoStoreDialog();
					}else {
						Intent i5 = new Intent(getActivity(), CtmHistoryMoneyActivity.class);
						i5.putExtra("ctmid", mainMenuActivity.ctmIDString);
						i5.putExtra("ctmname", mainMenuActivity.ctmNameString);
						startActivity(i5);
					}
                    break;
		        // Permission code 883 gates the stock screen; without it a toast reports the
		        // missing permission.
		        case "库存查询":
	            	if (pubUtils.isGetData(getActivity(),
	        				publicValues, 883)) {

	    	            Intent intent33 = new Intent(getActivity(),
	    	            		wareStock2Activity.class);
	    	            startActivity(intent33);
	    			}else {
	    		         Toast.makeText(getActivity(), "无查询车辆库存权限",
	                             Toast.LENGTH_SHORT).show();
	    			}
		            break;
		        }
			}
		});
	}
	   /**
	    * Asks the user to enter a store first, because no customer is selected yet; cancel only
	    * dismisses the prompt. On confirm, permission 611 decides the route: with it, a scanner
	    * screen is opened in enter-store mode, and without it the manual EnterShop2Activity is
	    * opened. Both are started on the host activity, so the chosen customer comes back through
	    * the host's onActivityResult.
	    */
	   public void intoStoreDialog() {
	       new AlertDialog.Builder(getActivity()).setTitle("提示！")
	               .setMessage("当前还未进店")
	               .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {
	                       dialog.dismiss();
	                   }
	               })
	               .setPositiveButton("进店", new DialogInterface.OnClickListener() {
	                   @Override
	                   public void onClick(DialogInterface arg0, int arg1) {
	                       if (pubUtils.getPermission(getActivity(), "611", publicValues)) {

	                           Intent intent;
	                           intent = new Intent();
	                           // A scanner code of 0 selects ScannerActivity; any other value
	                           // selects ZxingScannerActivity.
	                           if (publicValues.getScannerCode() == 0) {
	                               intent.setClass(getActivity(), ScannerActivity.class);

	                           } else {
	                               intent.setClass(getActivity(), ZxingScannerActivity.class);
	                           }
	                           // The isentershop flag tells the scanner screen that it is being
	                           // used to enter a store. FLAG_ACTIVITY_CLEAR_TOP reuses an instance
	                           // already on the back stack and clears the activities above it.
	                           intent.putExtra("isentershop", true);
	                           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                           getActivity().startActivityForResult(intent,
	                        		   ENTERSHOP_SCANCODE_REQUESTCODE);

	                       } else {
	                           Intent intent = new Intent();
	                           intent.setClass(getActivity(),
	                                   EnterShop2Activity.class);
	                           getActivity().startActivityForResult(intent,
	                        		   ENTERSHOP_ALLMODE_REQUESTCODE);
	                       }
	                   }

	               }).create().show();
	   }
	   
	    private Boolean checkLastDowntime(Context context) {
	        try {
	        	SharedPreferences set = getActivity().getSharedPreferences("config",  Activity.MODE_PRIVATE);
				String lastdowntime = set.getString("lastdowntime", "");

	            if(lastdowntime.equals("")){
	                return false;
	            }else{
	                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	                Date date = new Date();// 获取当前时间    
	                Date dt = formatter.parse(lastdowntime);
	                int day = pubUtils.daysBetween(dt, date);
	                if(day < 1){
	                    return true;
	                }else{
	                    return false;
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            Toast.makeText(context,"转换末次下载日期错误！",Toast.LENGTH_SHORT).show();
	            return false;
	        }
	    }
	
	   private void intentToChange() {
			Intent intent66v5 = new Intent(getActivity(), BorrowActivity.class);
			intent66v5.putExtra("ctminfo",mainMenuActivity.parentTranDataString);
			startActivity(intent66v5);
		}
	    /**
	     * Inflates R.layout.gridview, fills its grid from parallel text and image arrays using the
	     * same ItemImage and ItemText keys as the main menu, and shows it as a dialog that can be
	     * cancelled by back or by an outside touch. The caller's callback runs only after show(),
	     * and it receives the dialog so its listener can close it; the dialog is also returned to
	     * the caller. Like the main menu, the loop runs to itemImageIDs.length, so itemTexts must
	     * be at least that long.
	     */
	    private AlertDialog showDialog(String[] itemTexts, int[] itemImageIDs, click click) {
			View gridView = LayoutInflater.from(getActivity()).inflate(R.layout.gridview,null);
			GridView gridview = (GridView) gridView.findViewById(R.id.gridview);
	
			ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < itemImageIDs.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", itemImageIDs[i]);
				map.put("ItemText", itemTexts[i]);
				lstImageItem.add(map);
			}
	
			gridview.setAdapter(new GridViewAdapter(getActivity(), lstImageItem,0));	 
	        AlertDialog dialog = new AlertDialog.Builder(getActivity())
	        .setView(gridView).create();
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setCancelable(true);
			dialog.show();
			click.setclick(dialog, gridview);
			return dialog;
		}
		
		/**
		 * Callback that lets each caller of showDialog attach its own item listener to the grid,
		 * with the dialog passed in so the listener can cancel it.
		 */
		private interface click{
			public void setclick(AlertDialog dialog,GridView gridview);
		}
}
