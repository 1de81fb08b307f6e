package com.midalor.androidversion.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.MainMenuActivity;
import com.midalor.androidversion.R;
import com.midalor.androidversion.SaleRtnWaresAdapter;
import com.midalor.androidversion.ToastUtil;
import com.midalor.androidversion.pubUtils;
import com.midalor.androidversion.utils.ThreadPoolManager;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 调拨出库
 *
 */
public class RepeatMoveFromStockActivity extends Activity  {

    private TextView bubbleTextView;		//购物车气泡

	private ProgressDialog pd;
	private CrashApplication publicValues;

	private EditText srhWaresEditText;

	private ListView lvWares,lvHad;		//已录入的弹出窗口
	private TextView totalMoneyTextView;	//订货金额
	private TextView recCntTextView;	//记录数
	private TextView tvTotalNum;    //合计数
	private SQLiteDatabase db;


	private Cursor wareCursor;
	private int currPosition = 0;		//操作标记
	private ArrayList<HashMap<String,String>> wareInfos = null;
	/**
	 * Kind id that marks the cart view. It is compared with currWareKindID.
	 */
	private String SCHOSEDWARES = "-99";		//已选商品的虚构小类ID

	private String currWareKindID = "0";		//当前选中小类
	private String currWareID = "0";			//当前选中商品
	private String currWareStockNum = "0";		//商品的采购包装量

	private JSONArray getGoodsJsonArray;

  // tmp_possale，临时销售数据库表
  private String TMP_POSSALE_TABLENAME = "tmp_possale";
  private String TMP_WAREMOVE_TABLENAME = "tmp_waremove";
  private int avalibledays = 0;
  private String smlStore = "0";//库存数量


  private String tableNameString;//数据库表名
  private int billType;// BILLTYPE
  private int outStorehouseID,inStorehouseID;//仓库
  private String id;
  /**
   * When true, deleteNoStoreData keeps every row.
   */
  private boolean code=false;//判断 车上货架是否有数据 true =有数据
  ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
  /**
   * 0 changes exit behaviour and lets the cart list every row.
   */
  private int ensurestatus=1;

  private void closeWindow() {
    //首先确定是否有已录入的商品，退出时默认清除所有临时数据
    int recCnt = pubUtils.sltGetFieldAsInteger(this, tableNameString,
        "ifnull(count(*),0)",
        "out_storeid=? and in_storeid=?",
        new String[]{String.valueOf(outStorehouseID),String.valueOf(inStorehouseID)});
    if(recCnt > 0){
      AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
      dialog.setTitle("询问");
      dialog.setMessage("退出将清除已录入商品，是否退出？");
      dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          return;
        }
      });
      dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // This deletes every row of the table, not only the rows of the warehouse pair that were
          // counted.
          db.delete(tableNameString, null, null);
          finish();
        }
      });
      dialog.show();
    }else{
      // With no rows left but ensurestatus 0, the user is still asked before leaving.
      if(ensurestatus==0){
        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
        dialog.setTitle("询问");
        dialog.setMessage("退出将清除已录入商品，是否退出？");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            return;
          }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            db.delete(tableNameString, null, null);
            Intent intent1 = new Intent(RepeatMoveFromStockActivity.this,MainMenuActivity.class);
            // CLEAR_TOP with SINGLE_TOP goes back to a running main menu and closes the activities
            // above it, this one included, so finish() is not called here.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
          }
        });
        dialog.show();
      }else{
        finish();
      }
    }
  }

  private void updaBubble() {
    int recCnt=0;
    if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
      recCnt=pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString,
          "ifnull(count(*),0)",
          "out_storeid=? and in_storeid=?",
          new String[]{String.valueOf(outStorehouseID),String.valueOf(inStorehouseID)});
    }else{
      recCnt=pubUtils.sltGetFieldAsInteger(RepeatMoveFromStockActivity.this, tableNameString,
          "ifnull(count(*),0)",null,null);
    }
    if (recCnt>0) {
      bubbleTextView.setText(""+recCnt);
      bubbleTextView.setVisibility(View.VISIBLE);
    } else {
      bubbleTextView.setText("");
      bubbleTextView.setVisibility(View.GONE);
    }
    recCntTextView.setText(String.valueOf(recCnt));

    // The sum covers every row of the table, while the count above is limited to the current
    // warehouse pair for tmp_waremove.
    double totalSale = pubUtils.sltGetFieldAsDouble(RepeatMoveFromStockActivity.this, tableNameString,
        "ifnull(sum(totalsale),0)", null, null);
    totalMoneyTextView.setText(String.valueOf(pubUtils.round(totalSale,2)));
    //显示合计
    getNum();
  }

  /**
   * 获取合计数
   */
  private void getNum() {
    Cursor cursor=null;
    int total1=0;
    int total2=0;
    double total3=0;
    try {
      String sql="select fstnumber,smlnumber from "+tableNameString;
      cursor=db.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        if(publicValues.getCountWareStyle().equals("大单位合计")){
          // Each fstnumber is split on dots, for example "2.1.3" adds 2 large units, 1 second unit
          // and 3 small units. A value with fewer than three parts throws, and the catch below
          // ends the loop but keeps the totals added so far.
          String s[] = cursor.getString(0).split("\\.");
          total1+=pubUtils.getInt(s[0]);
          total2+=pubUtils.getInt(s[1]);
          if(s.length==3){
            total3+=pubUtils.getdouble(s[2]);
          }else{
            total3+=pubUtils.getdouble(s[2]+"."+s[3]);
          }
        }else{
          // In any other counting style, only the smlnumber column is summed, as small units.
          total3+=cursor.getDouble(1);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }finally{
      if(cursor!=null){
        cursor.close();
        cursor=null;
      }
    }
    String result="";
    String result1=total1==0?"":total1+publicValues.getFstWareUnit();
    String result2=total2==0?"":total2+publicValues.getSndUnit();
    String result3=total3==0?"":pubUtils.subZeroAndDot(""+pubUtils.round(total3, 2))+publicValues.getSmlUnit();
    result=result1+result2+result3;
    // Zero parts are left out of the text, so 2 large units and 0 of the others shows only the
    // large part. If every total is zero, "0件" is shown.
    tvTotalNum.setText(result.equals("")?"0件":result);
  }

  private void upDataToServer() {
    // For any other table name, the array from an earlier call stays in place.
    if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
      getGoodsJsonArray = pubUtils.getWaremoveArray(RepeatMoveFromStockActivity.this,0, 0);
    }else if(tableNameString.equals(TMP_POSSALE_TABLENAME)){
      getGoodsJsonArray = pubUtils.getSalesArray(RepeatMoveFromStockActivity.this,0, 0);
    }

    // With no array to send, no dialog is shown and no task is started.
    if (getGoodsJsonArray != null) {
      pd = new ProgressDialog(RepeatMoveFromStockActivity.this);
      pd.setTitle("上传数据");
      pd.setMessage("正在上传数据到服务器，请稍候...");
      pd.show();
      ThreadPoolManager.getInstance().execute(new UpDataToServerThread());
    }
  }

  /**
   * 打开购物车
   */
  private void openChosedWares() {
    if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
      wareCursor = db.query(TMP_WAREMOVE_TABLENAME, null, "out_storeid=? and in_storeid=?",
          new String[]{String.valueOf(outStorehouseID),String.valueOf(inStorehouseID)},
          null, null, null, null);
    }else{
      wareCursor = db.query(TMP_POSSALE_TABLENAME, null, "billtype=?",
          new String[]{String.valueOf(billType)},null, null, null, null);
    }
    SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(RepeatMoveFromStockActivity.this,
        R.layout.listview_framesale, wareCursor,
        new String[] { "warename", "warespec", "smlsale", "descnum",
            "totalsale" },
        new int[] { R.id.tvWareName, R.id.tvWareSpec, R.id.tvWarePrice,
            R.id.tvWareNumber, R.id.tvWareTotalMoney }, 0);
    lvWares.setAdapter(simpleCursorAdapter);
    lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        // Bill type 6 is refused when the return store and the local store are the same.
        if(billType == 6 && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())){
          ToastUtil.showShort(RepeatMoveFromStockActivity.this,"退货库与本机库相同，操作失败");
        }else{
          // The "-99" kind means the list is showing the cart cursor, so the ware id comes from
          // the cursor row. In every other case it comes from wareInfos at the same position.
          if (currWareKindID.equals(SCHOSEDWARES)) {
            try{
              wareCursor.moveToPosition(position);
              currWareID = "" + wareCursor.getInt(wareCursor.getColumnIndex("wareid"));
            }catch(Exception e){
              // If the cursor cannot be read, the adapter row id is used as the ware id.
              currWareID = "" + id;
            }
            if(billType == 5){
              // For bill type 5 the stock comes from the temporary move table. For other types it
              // is the sum over the ware's batches.
              smlStore = "" + pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                  "tmp_waremove","smlstocknum", "wareid= ?",
                  new String[]{""+currWareID});
            }else{
              smlStore = "" + pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                  "warebatchtime","sum(stock_num)", "wareid= ?",
                  new String[]{""+currWareID});
            }
            // Here the cart row id is passed, not the ware id.
            getWareInfos(String.valueOf(id));
          } else {
            HashMap<String, String> map = (HashMap<String, String>)wareInfos.get(position);
            currWareID = map.get("ID").trim();
            if(billType == 5){
              currWareStockNum = map.get("MAINNUMBER").trim();
              smlStore = map.get("MAINSTOCKNUM");
            }else{
              currWareStockNum = map.get("PACKGENE_NUM").trim();
              smlStore = map.get("REMAINSTOCKNUM");
            }

            currPosition = position;
            avalibledays = pubUtils.getInt(map.get("AVAILABLEDAYS"));
            getWareInfos(currWareID, currWareKindID, view);
          }
        }
        // The search text is cleared after every click, even a refused one.
        srhWaresEditText.setText("");
      }
    });
  }

  //调出调入修改的购物车
  private void openChosedWares1() {
    // The earlier cursor is closed before it is replaced, so each call keeps at most one open
    // cursor.
    if(wareCursor!=null){
      wareCursor.close();
      wareCursor=null;
    }
    if(tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
      if(ensurestatus==0){
        // With ensurestatus 0, every row is listed whatever the warehouse pair.
        wareCursor=db.rawQuery("select * from tmp_waremove", null);
      }else{
        wareCursor = db.query(TMP_WAREMOVE_TABLENAME, null, "out_storeid=? and in_storeid=?",
            new String[]{String.valueOf(outStorehouseID),String.valueOf(inStorehouseID)},
            null, null, null, null);
      }
    }else{
      wareCursor = db.query(TMP_POSSALE_TABLENAME, null, "billtype=?",
          new String[]{String.valueOf(billType)},null, null, null, null);
    }
    list.clear();
    while (wareCursor.moveToNext()) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("billtype", "" + billType);
      map.put("warename", "" + wareCursor.getString(wareCursor.getColumnIndex("warename")));
      map.put("warespec", "" + wareCursor.getString(wareCursor.getColumnIndex("warespec")));
      map.put("smlsale", "" + wareCursor.getString(wareCursor.getColumnIndex("smlsale")));
      map.put("descnum", "" + wareCursor.getString(wareCursor.getColumnIndex("descnum")));
      map.put("totalsale", "" + wareCursor.getString(wareCursor.getColumnIndex("totalsale")));
      map.put("wareid", "" + wareCursor.getString(wareCursor.getColumnIndex("wareid")));
      map.put("id", wareCursor.getString(wareCursor.getColumnIndex("_id")));
      // A null production date is stored as a single space, so the adapter always gets a string.
      if (wareCursor.getString(wareCursor.getColumnIndex("productdate"))==null){
        map.put("productdate", " ");
      }else{
        map.put("productdate", wareCursor.getString(wareCursor.getColumnIndex("productdate")));
      }
      // Only tmp_waremove rows carry smlstore. For the possale table, the click handler below
      // reads it only when billType is not 9.
      if (tableNameString.equals(TMP_WAREMOVE_TABLENAME)){
        map.put("smlstore", "" + wareCursor.getDouble(wareCursor.getColumnIndex("smlstocknum")));
      }

      list.add(map);
    }
    SaleRtnWaresAdapter mireadapter = new SaleRtnWaresAdapter(this, list);
    lvHad.setAdapter(mireadapter);
    lvHad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        if(billType == 6 && publicValues.getLocalStoreID().equals(publicValues.getStnStoreID())){
          ToastUtil.showShort(RepeatMoveFromStockActivity.this,"退货库与本机库相同，操作失败");
        }else{
          try{
            currWareID = list.get(position).get("wareid");
            if(billType == 9){
              smlStore = "" + pubUtils.sltGetFieldAsDouble(getApplicationContext(),
                  "wareinfo","stocknum", "id= ?",
                  new String[]{""+currWareID});
            }else{
              smlStore = list.get(position).get("smlstore");
            }
          }catch(Exception e){
            currWareID = "" + id;
            smlStore = "0";
          }
          getWareInfos(list.get(position).get("id"));
        }
      }
    });
  }


	protected void deleteNoStoreData(){
		ArrayList<HashMap<String,String>> lists = new ArrayList<HashMap<String,String>>();
		if(billType==5){
			// When code is true the loop never runs and no rows are removed. Rows are dropped only
			// when both stock and shelf quantity are zero or negative. A leading "-" marks a
			// negative value.
			for (int i = 0; !code&&wareInfos!=null&&i<wareInfos.size(); i++) {
				String MAINNUMBER=wareInfos.get(i).get("MAINNUMBER");//库存字段
				String PACKGENE_NUM=wareInfos.get(i).get("PACKGENE_NUM");//订货量（即车上货架字段）
				if(PACKGENE_NUM==null || MAINNUMBER==null){
					continue;
				}
				if((MAINNUMBER.equals("0")||MAINNUMBER.contains("-")) && (PACKGENE_NUM.equals("0")||PACKGENE_NUM.contains("-"))){
					lists.add(wareInfos.get(i));
				}
			}

			if(wareInfos!=null){
				// Matching rows are collected first and removed afterwards, so no indexes shift
				// during the loop. removeAll compares maps by content, so any entry equal to a
				// collected one is also removed.
				wareInfos.removeAll(lists);
			}
			lists.clear();
		}else if(billType==6){
			// For bill type 6 only the shelf quantity is checked. Unlike the branch above, null
			// values are not skipped here.
			for (int i = 0; !code&&wareInfos!=null&&i<wareInfos.size(); i++) {
				String PACKGENE_NUM=wareInfos.get(i).get("PACKGENE_NUM");//订货量（即车上货架字段）
				if(PACKGENE_NUM.equals("0")||PACKGENE_NUM.contains("-")){
					lists.add(wareInfos.get(i));
				}
			}

			if(wareInfos!=null){
				wareInfos.removeAll(lists);
			}
			lists.clear();
		}
	}


  /**
   * 从服务器搜索商品或者商品小类
   */
	private void SrhWareOrKinds() {
		// The dialog is shown before the task is queued. The field is replaced on each call.
		pd = new ProgressDialog(RepeatMoveFromStockActivity.this);
		pd.setTitle("获取商品相关信息");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new SrhWareOrKindThread());
	}

	/**
	 * 从服务器获取商品信息
	 */
	private void getWareInfosFromSrv() {
		pd = new ProgressDialog(RepeatMoveFromStockActivity.this);
		pd.setTitle("获取数据");
		pd.setMessage("正在从服务器获取数据，请稍候...");
		pd.show();
		ThreadPoolManager.getInstance().execute(new GetWareInfoThread());
	}

}
