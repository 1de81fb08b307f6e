package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.midalor.androidversion.adapter.MoveFromStockAdapter;
import com.midalor.androidversion.adapter.MoveFromStockAdapter1;
import com.midalor.androidversion.adapter.WareKindAdapter;
import com.midalor.androidversion.entity.KindInfo;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import java.util.ArrayList;

/**
 * Screen for picking wares to move out of a storehouse. The handler below dispatches on msg.what,
 * and for codes 96, 97, 98 and 111 msg.arg1 carries a list position.
 */
public class MoveFromStockActivity1 extends Activity {
	private ListView lvWares, lvKinds;
	private TextView queryBuilderTextView, chosedWareTextView;
	private EditText srhWaresEditText;
	private TextView tv_noware;

	private int outStorehouseID, inStorehouseID;
	private int billType;
	private int currPosition = 0;//当前操作的位置
	/**
	 * -1 means no earlier row. On each ware click, oldPosition1 (the row clicked last) is copied
	 * here before updataView2, so the previously clicked row is the one refreshed.
	 */
	private int oldPosition = -1;//上一次操作的 位置
	private int oldPosition1 = -1;//最近一次操作的位置

	private WareKindAdapter wareAdapter;
	private ArrayList<WareInfos> wareInfos = null;
	private ArrayList<KindInfo> kindInfos = null;
	/**
	 * Sentinel kind IDs. They are stored in currWareKindID in place of a real kind ID to mean
	 * "chosen wares" and "scan-code results", and are compared with equals, never parsed.
	 */
	private String SCHOSEDWARES = "-99";
	private String SSCANCODE = "-98";
	private String KINDMARK = "kind", WAREMARK = "ware";

	private String currWareKindID = "0";// 用于查询的分类ID
	private String rtnType = KINDMARK;// 返回数据的类型
	private ProgressDialog pd, pd1;
	private String currWareID = "0";
	private String currWareStockNum = "0";
	private String currKindNameString;
	private WareKindListAdapter wareKindListAdapter = null;
	private CrashApplication publicValues;
	private String smlStore = "0";
	private boolean code = false;
	private MoveFromStockAdapter madapter = null;
	ArrayList<SaleOrderInfo> saleOrders = new ArrayList<SaleOrderInfo>();
	ArrayList<String> wareIds = new ArrayList<String>();
	private MoveFromStockAdapter1 madapter1 = null;
	private int myPos = -1;

	private int downNum = 0;
	private int avalibledays=0;
	private String ctmIDString;
	/**
	 * 下载 数据 handler
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case 97:
                    new AlertDialog.Builder(MoveFromStockActivity1.this, 5).setTitle("温馨提示!").setPositiveButton("确定", null)
                            .setMessage(saleOrders.get(msg.arg1).getWareName() + "库存不足(" + currWareStockNum + ")").create().show();
                    break;
                case 98:
                    myPos = msg.arg1;
                    IntentToEditWare2(msg.arg1);
                    break;
                case 99:
                    updaBubble();
                    break;
                case 111:
                    // Reads the ware ID from the order before removing the order, so the matching
                    // entry leaves wareIds; the other order would read the next order's ID or go
                    // past the end.
                    wareIds.remove(saleOrders.get(msg.arg1).getWareId());
                    saleOrders.remove(msg.arg1);
                    // Removing shifts later positions down, so a remembered earlier row no longer
                    // points at the same ware.
                    oldPosition = -1;
                    break;
                case 96:
                    srhWaresEditText.setText("");
                    if (currWareKindID.equals(SCHOSEDWARES)) {
                        WareInfos wareInfo1 = wareInfos.get(msg.arg1);
                        // Bill type 5 takes both stock figures from the main-store fields; every
                        // other type uses the local stock fields. The same split is repeated in
                        // every branch that selects a ware.
                        if (billType == 5) {
                            smlStore = wareInfo1.getMainFstStockNum();
                            currWareStockNum = wareInfo1.getMainStockNum();
                        } else {
                            smlStore = wareInfo1.getWareStockNum() + "";
                            currWareStockNum = wareInfo1.getFststocknum();
                        }
                        getWareInfos(wareInfo1.getWareId() + "", SCHOSEDWARES, false, 0, srhWaresEditText);
                    } else {
                        WareInfos wareInfo1 = wareInfos.get(msg.arg1);
                        currWareID = wareInfo1.getWareId() + "";
                        currWareStockNum = wareInfo1.getFststocknum();
                        if (billType == 5){
                            smlStore = wareInfo1.getMainFstStockNum();
                            currWareStockNum = wareInfo1.getMainStockNum();
                        }else{
                            currWareStockNum = wareInfo1.getFststocknum();
                            smlStore = wareInfo1.getWareStockNum() + "";
                        }
                        currPosition = msg.arg1;
                        if(oldPosition1!=-1){
                            oldPosition = oldPosition1;
                        }
                        // madapter1 is created only when the edit type is non-zero, so this guard
                        // keeps the call off a null adapter.
                        if(publicValues.getEditWareType()!= 0) {
                            madapter1
                                    .updataView2(oldPosition,lvWares,saleOrders);
                        }
                        // Remember this row so the next click can refresh it through oldPosition.
                        oldPosition1 = currPosition;
                        getWareInfos(currWareID, currWareKindID, false, 0, srhWaresEditText);
                    }
                    break;
                case 404://获取数据失败
                    // Each failure triggers another getMainData until downNum reaches 3. The
                    // initial attempt plus three retries makes four failed downloads before giving
                    // up. The counter is reset so the next download starts from zero.
                    if (downNum == 3) {
                        downNum = 0;
                        // The dialog is only touched while the activity is not closing.
                        if (!isFinishing()) {
                            pd1.cancel();
                        }
                        timeTextviewSetText();
                        // Re-runs the query that was active before the download so the list shows
                        // the new main-store data.
                        SrhWareOrKinds();//再执行原来的查询
                        Toast.makeText(getApplicationContext(), "获取主库房商品数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        downNum++;
                        getMainData();
                    }
                    break;
                case 606://下载主库房商品 完成
                    downNum = 0;
                    if(!isFinishing()){
                        pd1.cancel();
                    }
                    SrhWareOrKinds();//再执行原来的查询
                    timeTextviewSetText();
                    Toast.makeText(getApplicationContext(), "下载主库房商品数据成功", Toast.LENGTH_SHORT).show();
                    break;
                case 0:// 获取商品大分类
                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    // An empty or missing kind list installs no adapter and only shows a toast.
                    if (kindInfos != null && kindInfos.size() > 0) {
                        wareKindListAdapter = new WareKindListAdapter();
                        lvKinds.setAdapter(wareKindListAdapter);
                        lvKinds.setItemsCanFocus(true);
                        lvKinds.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        lvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                chosedWareTextView.setBackgroundResource(R.color.TextColor03);
                                // With bill type 6, a return storehouse equal to the local store
                                // is refused. Every click handler repeats this check before
                                // changing any selection.
                                if (billType == 6 && publicValues.getLocalStoreID() == inStorehouseID) {
                                    ToastUtil.showShort(MoveFromStockActivity1.this, "退货库与本机库相同，操作失败");
                                } else {
                                    KindInfo wareKindInfo = kindInfos.get(arg2);
                                    wareKindListAdapter.setSelectItem(arg2);
                                    wareKindListAdapter.notifyDataSetInvalidated();
                                    currWareKindID = wareKindInfo.getKindId();
                                    currKindNameString = wareKindInfo.getKindName();
                                    srhWaresEditText.setText("");
                                    tv_noware.setVisibility(View.GONE);
                                    queryBuilderTextView.setText(currKindNameString);
                                    // The chosen-wares sentinel opens the chosen list instead of
                                    // running a search.
                                    if (currWareKindID.equals(SCHOSEDWARES)) {
                                        openChosedWares();
                                    } else {
                                        SrhWareOrKinds();
                                    }
                                }
                            }
                        });
                    } else {
                        Toast.makeText(MoveFromStockActivity1.this, "商品未分类", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:// 错误
                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    Toast.makeText(getApplicationContext(), "获取接口数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 没返回值
                    if (!isFinishing()) {
                        pd.cancel();
                    }
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 101:// 通过分类查找商品详细
                    if (pd != null && pd.isShowing() && !isFinishing()) {
                        pd.cancel();
                    }
                    if (wareInfos != null && wareInfos.size() > 0) {
                        // In kind mode the returned rows are sub-kinds held as WareInfos. Clicking
                        // one drills down using its ware ID as the next kind ID.
                        if (rtnType.equals(KINDMARK)) {
                            wareAdapter = new WareKindAdapter(MoveFromStockActivity1.this, wareInfos);
                            lvWares.setAdapter(wareAdapter);
                            lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    if (billType == 6 && publicValues.getLocalStoreID() == inStorehouseID) {
                                        ToastUtil.showShort(MoveFromStockActivity1.this, "退货库与本机库相同，操作失败");
                                    } else {
                                        WareInfos wareInfo = wareInfos.get(position);
                                        // Builds a breadcrumb joined by one backslash, e.g. "A"
                                        // then "B" gives "A\B".
                                        currKindNameString = currKindNameString + "\\" + wareInfo.getWareName();
                                        queryBuilderTextView.setText(currKindNameString);
                                        currWareKindID = wareInfo.getWareId() + "";
                                        SrhWareOrKinds();
                                    }
                                    srhWaresEditText.setText("");
                                }
                            });
                        } else if (rtnType.equals(WAREMARK)) {
                            // The count is taken before unstocked wares are dropped so the two
                            // sizes can be compared. Example: 10 returned and 7 left shows
                            // "部分商品无库存"; 10 returned and 0 left shows "该类商品无库存".
                            int tagsize = wareInfos.size();
                            deleteNoStoreData();//根据库存，删除没库存的商品
                            // deleteNoStoreData may leave wareInfos null, so null counts as zero
                            // here.
                            int size = wareInfos == null ? 0 : wareInfos.size();

                            if (size == 0) {
                                ToastUtil.showShort(MoveFromStockActivity1.this, "该类商品无库存");
                            } else {
                                if (size < tagsize) {
                                    ToastUtil.showShort(MoveFromStockActivity1.this, "部分商品无库存");
                                }
                            }
                            if (wareInfos == null) {
                                tv_noware.setVisibility(View.VISIBLE);
                            } else if (wareInfos.size() > 0) {
                                tv_noware.setVisibility(View.GONE);
                            } else {
                                tv_noware.setVisibility(View.VISIBLE);
                            }
                            // A scan that matches exactly one ware skips the list and loads that
                            // ware directly as position 0.
                            if (currWareKindID.equals(SSCANCODE) && wareInfos.size() == 1) {//扫码结果只有一个商品时直接查询该商品
                                WareInfos wareInfo1 = wareInfos.get(0);
                                currWareID = wareInfo1.getWareId() + "";
                                if (billType == 5){
                                    smlStore = wareInfo1.getMainFstStockNum();
                                    currWareStockNum = wareInfo1.getMainStockNum();
                                }else{
                                    smlStore = wareInfo1.getWareStockNum() + "";
                                    currWareStockNum = wareInfo1.getFststocknum();
                                }
                                currPosition = 0;//扫码第一个
                                srhWaresEditText.setText("");
                                // Shelf-life days come from getWareQgp through pubUtils.getInt and
                                // are kept for the ware being opened.
                                avalibledays = pubUtils.getInt(wareInfo1.getWareQgp());
                                getWareInfos(currWareID, currWareKindID, false, 0, srhWaresEditText);
                            } else {
                                // Edit type 0 uses the plain adapter. Any other value uses
                                // madapter1, which also receives the pending orders, the list view
                                // and the code flag.
                                if (publicValues.getEditWareType() == 0) {
                                    madapter = new MoveFromStockAdapter(MoveFromStockActivity1.this, wareInfos, wareIds, billType, outStorehouseID + "", inStorehouseID + "",ctmIDString,handler);
                                    lvWares.setAdapter(madapter);
                                } else {
                                    madapter1 = new MoveFromStockAdapter1(MoveFromStockActivity1.this, wareInfos, wareIds, billType, outStorehouseID + "", inStorehouseID + "", ctmIDString, saleOrders, handler, lvWares,code);
                                    lvWares.setAdapter(madapter1);
                                }
                                lvWares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        if (billType == 6 && publicValues.getLocalStoreID() == inStorehouseID) {
                                            ToastUtil.showShort(MoveFromStockActivity1.this, "退货库与本机库相同，操作失败");
                                        } else {
                                            if (currWareKindID.equals(SCHOSEDWARES)) {
                                                WareInfos wareInfo = wareInfos.get(position);
                                                if (billType == 5){
                                                    smlStore = wareInfo.getMainFstStockNum();
                                                    currWareStockNum = wareInfo.getMainStockNum();
                                                }else{
                                                    smlStore = wareInfo.getWareStockNum() + "";
                                                    currWareStockNum = wareInfo.getFststocknum();
                                                }
                                                avalibledays = pubUtils.getInt(wareInfo.getWareQgp());

                                                // In chosen-wares mode the adapter row ID is passed
                                                // as the ware ID, together with the sentinel kind.
                                                getWareInfos(id + "", SCHOSEDWARES, false, position, view);
                                            } else {//搜索出的商品数据
                                                WareInfos wareInfo = wareInfos.get(position);
                                                if (billType == 5){
                                                    smlStore = wareInfo.getMainFstStockNum()+"";
                                                    currWareStockNum = wareInfo.getMainStockNum();
                                                }else{
                                                    currWareStockNum = wareInfo.getFststocknum();
                                                    smlStore = wareInfo.getWareStockNum() + "";
                                                }
                                                currWareID = wareInfo.getWareId() + "";
                                                currPosition = position;
                                                // Same bookkeeping as in code 96: refresh the
                                                // previously clicked row, then record this one as
                                                // the latest.
                                                if(oldPosition1!=-1){
                                                    oldPosition = oldPosition1;
                                                }
                                                if(publicValues.getEditWareType()!= 0) {
                                                    madapter1
                                                            .updataView2(oldPosition,lvWares,saleOrders);
                                                }
                                                oldPosition1 = currPosition;
                                                avalibledays = pubUtils.getInt(wareInfo.getWareQgp());
                                                getWareInfos(currWareID, currWareKindID, false, position, view);
                                            }
                                        }
                                        srhWaresEditText.setText("");
                                    }
                                });

                            }
                        }
                    } else {
                        // An empty or null result clears the list. For a scan search the box is
                        // also cleared, so the next scan starts from an empty field.
                        lvWares.setAdapter(null);
                        if (currWareKindID.equals(SSCANCODE)) {
                            srhWaresEditText.setText("");
                        }
                        Toast.makeText(getApplicationContext(), "没有满足条件的记录!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
		}
	};
}
