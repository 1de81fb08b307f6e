package com.midalor.androidversion.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.widget.EditText;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.httpConn;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/*
 * Background threads that search wares or kinds from the local database and
 * upload pending move and sale records to the server.
 */
public class RepeatMoveFromStockActivity extends Activity{

	private CrashApplication publicValues;    
	private EditText srhWaresEditText;     // 查询条件输入框
	private ArrayList<HashMap<String, String>> wareInfos = null;
	private ArrayList<HashMap<String, String>> kindInfos = null;
	
	private SQLiteDatabase db;// SQLite数据库
	
	private String tableNameString;       // 当前要上传的表名
	private String upDataRtnString = "";  // 上传返回结果
	private JSONArray getGoodsJsonArray;  // 上传数据JsonArray格式
	
	private String SSCANCODE = "-98";     // 当前是扫描查询
	private String SSRHWARES = "-97";     // 当前是输入条件查询
	private String KINDMARK = "kind";     // 展示的是小类
	private String WAREMARK = "ware";     // 展示的是商品

	private String currWareKindID = "0";  // 当前查询的品种ID
	private String rtnType = KINDMARK;
	
	// 临时表名
	private String TMP_POSSALE_TABLENAME = "tmp_possale";
	private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
	
	private int billType;                // 单据类别
	
	private String  ctmIDString;
	
	private String sScanResult = "";
	
	private boolean splitMark = false;

    /**
     *  根据当前条件查询品种或商品，线程
     */
    class SrhWareOrKindThread implements Runnable {
    	public void run() {
    		// 定义消息
    		Message m = handler.obtainMessage();
    		
    		// The checks run in order: "0" lists top-level kinds, the SSRHWARES and SSCANCODE
    		// sentinels select ware searches, and any other value is taken as a kind id.
    		if (currWareKindID.equals("0")) {
    			// 查询所有大类品种
    			kindInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
    					"kindinfo", 
    					new String[]{"id",
            					     "code",
            					     "name"}, 
            			"parentid=?", 
            			new String[]{"1"}, 
            			null, 
            			null, 
            			"code", 
            			null);
    			// Only this branch fills kindInfos and sends what 0. Every other branch fills
    			// wareInfos and sends 101.
    			m.what = 0;
    		}

    		else if (currWareKindID.equals(SSRHWARES)) {
    			// 根据输入的条件进行查询
                rtnType = WAREMARK;
                
                String tempStockNewTable;
                
                // 转义单引号，避免拼接SQL出错
                String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
                
                // Names match anywhere in the text, but barcodes only by suffix, because the
                // barcode pattern has no trailing '%'.
                String whereString = "where (searchnames like '%" + 
                		   srhText + "%' and length(Name)>0)  or id in (select wareid from barcodeinfo where barcode like '%" + srhText + "')";
                
                // 单据类别5、6且拆分时排除组合拆分商品
                if((billType == 5 ||
                   billType == 6) &&
                   splitMark){
                	
                	// The outer parentheses make the exclusion cover both alternatives. Without
                	// them AND binds tighter than OR, so barcode matches would skip the
                	// combination-split filter.
                	whereString = "where ((searchnames like '%" + 
                		   srhText + "%' and length(Name)>0)  or id in (select wareid from barcodeinfo where barcode like '%" + srhText + "'))" + 
                		  " and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                }
                
                tempStockNewTable = pubUtils.sltGetChoseWareSql1(whereString, ctmIDString);  
                	
            	wareInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
            			tempStockNewTable, 
            			new String[]{"ID",
        					         "CODE",
        					         "NAME",
        					         "BASICSPEC",
        					         "IBARCODE",
        					         "PACKGENE_NUM",
        					         "REMAINSTOCKNUM",
        					         "MAINSTOCKNUM",
        					         "UPDATETIME",
        					         "MAINNUMBER",
        					         "AVAILABLEDAYS"},
        				null, 
        				null, 
        				null, 
        				null, 
        				"CODE", 
        				null);

            	m.what = 101;
    		}
    		
    		else if (currWareKindID.equals(SSCANCODE)) {
    			// 扫描获取的条码 来查询 对应商品的条码 
                rtnType = WAREMARK;
                
                String tempStockNewTable;
                
                // 转义单引号，避免拼接SQL出错
                String scanText = String.valueOf(sScanResult).replace("'", "''");
                String srhText = srhWaresEditText.getText().toString().trim().replace("'", "''");
                
                // ibarcode is compared with the scan result, while the barcodeinfo lookup uses the
                // edit-box text. Both are exact matches.
                String whereString = "where ibarcode='" + scanText + "' or id in (" +
								"select wareid from barcodeinfo where barcode='" + srhText + "'" + 
								")";
                              
                if((billType == 5 ||
                   billType == 6) &&
                   splitMark){
                	
                	// The parentheses keep the OR grouped, as in the text search, so the filter
                	// applies to both lookups.
                	whereString = "where (ibarcode='" + scanText + "' or id in (" +
  		  		              "select wareid from barcodeinfo where barcode='" + srhText + "'" + 
  		                      ")) and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                }
                
                tempStockNewTable = pubUtils.sltGetChoseWareSql1(whereString, ctmIDString);
                	
            	wareInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
            			tempStockNewTable, 
            			new String[]{"ID",
        					         "CODE",
        					         "NAME",
        					         "BASICSPEC",
        					         "IBARCODE",
        					         "PACKGENE_NUM",
        					         "REMAINSTOCKNUM",
        					         "MAINSTOCKNUM",
        					         "UPDATETIME",
        					         "MAINNUMBER",
        					         "AVAILABLEDAYS"},
        				null, 
        				null, 
        				null, 
        				null, 
        				"CODE", 
        				null);

            	m.what = 101;
    		}
    		
    		else {
    			// 判断当前品种是否有子品种
    			int tmpInt = pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, "kindinfo", "ifnull(count(*),0)", "parentid=?", new String[]{currWareKindID});
    			// Child kinds are loaded into wareInfos with rtnType KINDMARK and still report
    			// 101, so the handler must read rtnType to tell kinds from wares.
    			if (tmpInt > 0 ) {
    				// 有子品种
                    rtnType = KINDMARK;
                	wareInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
                			"kindinfo" , 
                			new String[]{"ID","CODE","NAME"}, 
                			"parentid=?", 
                			new String[]{currWareKindID}, 
                			null, 
                			null, 
                			"code", 
                			null);
                	
    			} else {
    				// 无子品种 则展示品种下的所有商品
                    rtnType = WAREMARK;
                    String tempStockNewTable;
                    
                    // The kind id is put into the SQL unquoted, as a number.
                    String whereString = "where kind=" + currWareKindID;
                    
                    if((billType == 5 ||
                            billType == 6) &&
                            splitMark){
                     	
                        whereString = "where kind=" + currWareKindID + " and combinationsplit_mark <> '1' and combinationsplit_mark <> '3'";
                    }
                    
                    tempStockNewTable = pubUtils.sltGetChoseWareSql1(whereString, ctmIDString);
                    	
                	wareInfos = pubUtils.sltGetTableInfos(RepeatMoveFromStockActivity.this, 
                			tempStockNewTable, 
                			new String[]{"ID",
            					         "CODE",
            					         "NAME",
            					         "BASICSPEC",
            					         "IBARCODE",
            					         "PACKGENE_NUM",
            					         "REMAINSTOCKNUM",
            					         "MAINSTOCKNUM",
            					         "UPDATETIME",
            					         "MAINNUMBER",
            					         "AVAILABLEDAYS"},
            				null, 
            				null, 
            				null, 
            				null, 
            				"CODE", 
            				null);
    			}				

            	m.what = 101;
    		}

    		// 发送消息到handler
    		handler.sendMessage(m);
    	}
    }
    
    /**
     *  向服务器上传数据，线程
     */
    class UpDataToServerThread implements Runnable {
    	public void run() {
    		// 将json对象（下单所有商品的信息）转化为 json字符串
	        String tmpGoodsJsonString = null;
	        // getGoodsJsonArray must be set before this thread starts, or toString throws.
	        tmpGoodsJsonString = getGoodsJsonArray.toString();
	        
	        // 定义消息对象用于在线程和handle之间传递消息
	        Message m = handler1.obtainMessage();

			// If the table name matches neither temp table, upDataRtnString keeps its earlier
			// value, and the handler is still notified.
			if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)) {
				// 调拨
    			if (NetworkUtils.isConnected()) {
					// The connection check and the ping must both pass. Any failure stores "ERRO"
					// instead of a server reply.
					if (NetworkUtils.isAvailableByPing()) {
				        // 上传数据
						upDataRtnString = httpConn.upDataToServer("MOVES", tmpGoodsJsonString,publicValues.getSrvUrl());
					} else {
						upDataRtnString = "ERRO";
					}
				} else {
					upDataRtnString = "ERRO";
				}
				
			} else if (tableNameString.equals(TMP_POSSALE_TABLENAME)) {
				if (NetworkUtils.isConnected()) {
					if (NetworkUtils.isAvailableByPing()) {
						// 判断是否已机构有关联
						if (pubUtils.isHaveVdrInfo(RepeatMoveFromStockActivity.this, publicValues, db).equals("OK")) {
					        // 上传数据
							upDataRtnString = httpConn.upDataToServer("SALES", tmpGoodsJsonString,publicValues.getSrvUrl());
						}else{
							upDataRtnString = "ERRO";
						}
					} else {
						upDataRtnString = "ERRO";
					}
				} else {
					upDataRtnString = "ERRO";
				}
			}

			// 通知handler1上传结束
			m.what = 0;
	        // The message has no payload. The handler reads upDataRtnString, which is always
	        // written before this send.
	        handler1.sendMessage(m);
    	}
    }
    
}
