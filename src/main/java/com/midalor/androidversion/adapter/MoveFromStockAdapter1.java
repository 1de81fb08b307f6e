/*
 * Binds a list of wares to rows of a ListView for a transfer or sale bill, showing name, spec,
 * barcode, stock counts and the quantity text already entered for each ware. getView fills each
 * row from mList and takes the quantity text from the local tables tmp_waremove or tmp_possale, or
 * from the in-memory saleOrders list when it holds an entry for that ware. Clicks and state
 * changes go to the owning screen as Handler messages. When the owner calls updataView for a
 * visible row, the row's three quantity boxes are filled from the matching SaleOrderInfo and a
 * per-row MyTextWatcher is attached, so edits run updateNum, which writes the recomputed quantity,
 * total and description back into that SaleOrderInfo. The ids and saleOrders lists are shared with
 * the caller and changed in place.
 */
package com.midalor.androidversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.CrashApplication;
import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.SaleOrderInfo;
import com.midalor.androidversion.entity.WareInfos;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;

public class MoveFromStockAdapter1 extends BaseAdapter {
    private ArrayList<WareInfos> mList1 = new ArrayList<>();
    /**
     * Rows shown; may be null, in which case getCount reports zero. refresh replaces it as a
     * whole.
     */
    private ArrayList<WareInfos> mList;
    private Activity mContext;
    private CrashApplication publicValues;
    /**
     * Ware ids, as decimal strings, that count as selected; getView shows them checked, and the
     * check-icon click removes an id from this same list.
     */
    private ArrayList<String> ids;
    /**
     * 5 and 51 reveal the store-name and main-stock views in newly inflated rows; 9 switches
     * quantity text to tmp_possale and lifts the stock limit in updateNum.
     */
    private int billType;
    String currCtmID;
    String outStorehouseID;
    String inStorehouseID;
    /**
     * Entered lines shared with the caller; a ware's entry is found by comparing its id as a
     * string with getWareId.
     */
    private ArrayList<SaleOrderInfo> saleOrders;
    private Handler handler;
    private ListView lv;
    /**
     * When true, updateNum accepts quantities above the order's stored stock number.
     */
    private boolean checkStoreCode;

    /**
     * Stores references to the passed lists and views, so later changes by the caller or by this
     * adapter are seen by both. The Activity's Application must be a CrashApplication, or the cast
     * fails.
     */
    public MoveFromStockAdapter1(Activity context, ArrayList<WareInfos> list, ArrayList<String> ids,
                                 int BillType, String OutStorehouseID, String InStorehouseID, String CurrCtmID,
                                 ArrayList<SaleOrderInfo> saleOrders, Handler handler, ListView lv,boolean checkStoreCode) {
        this.mList = list;
        this.mContext = context;
        this.ids = ids;
        this.publicValues = ((CrashApplication) context.getApplication());
        this.billType = BillType;
        this.currCtmID = CurrCtmID;
        this.outStorehouseID = OutStorehouseID;
        this.inStorehouseID = InStorehouseID;
        this.saleOrders = saleOrders;
        this.handler = handler;
        this.lv = lv;
        this.checkStoreCode = checkStoreCode;
    }


    /**
     * Swaps in a new row list and redraws; ids and saleOrders stay as they are.
     */
    public void refresh(ArrayList<WareInfos> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.mList == null) {
            return 0;
        }
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this throws when mList is null or the position is out of range.
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the ware id.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows inflate item_wares and cache their child views in a ViewHolder kept as the
        // view's tag; recycled rows reuse that holder and only repoint its watcher.
        if (convertView == null) {
            convertView = View.inflate(this.mContext, R.layout.item_wares, null);
            holder = new ViewHolder();
            holder.wareNameTextView = ((TextView) convertView.findViewById(R.id.tvWareName));
            holder.wareSpecTextView = ((TextView) convertView.findViewById(R.id.tvWareSpec));
            holder.wareIDTextView = ((TextView) convertView.findViewById(R.id.tvWareID));
            holder.packgeneNumTextView = ((TextView) convertView.findViewById(R.id.tvWarePackgeneNum));
            holder.packgeneMainNumTextView = ((TextView) convertView.findViewById(R.id.tv_mainstorenum));
            holder.saleNumTextView = ((TextView) convertView.findViewById(R.id.tvSaleNum));
            holder.checkedImageView = ((ImageView) convertView.findViewById(R.id.ivChecked));
            holder.tv_locastorename = ((TextView) convertView.findViewById(R.id.tv_locastorename));
            holder.tv_storeName = ((TextView) convertView.findViewById(R.id.tv_storeName));
            holder.editWareView = convertView.findViewById(R.id.editware);
            holder.tvMore = convertView.findViewById(R.id.tvMore);
            holder.tvSale = (TextView) convertView.findViewById(R.id.tvWarePrice); // 主售价
            holder.tvTotalSale = (TextView) convertView.findViewById(R.id.tvWareTotalMoney);//总价
            holder.etFstNum = (EditText) convertView.findViewById(R.id.et_frist_num);
            holder.etSndNum = (EditText) convertView.findViewById(R.id.et_snd_num);
            holder.etSmlNum = convertView.findViewById(R.id.et_sml_num);
            holder.tvFstUnit = (TextView) convertView.findViewById(R.id.tv_frist_unit);
            holder.tvSndUnit = (TextView) convertView.findViewById(R.id.tv_snd_unit);
            holder.tvSmlUnit = (TextView) convertView.findViewById(R.id.tv_sml_unit);
            holder.llFstNum = (LinearLayout) convertView.findViewById(R.id.ll_warenum_frist);
            holder.llSndNum = convertView.findViewById(R.id.ll_warenum_snd);
            holder.tvBarcode = convertView.findViewById(R.id.tvBarcode);
            // Visibility is raised only on first inflation and never reset, so it relies on
            // billType staying the same for the adapter's life.
            if (billType == 5 || billType == 51) {//调拨单显示支线仓库库存和调出仓库名称
                holder.tv_locastorename.setVisibility(View.VISIBLE);
                holder.tv_storeName.setVisibility(View.VISIBLE);
                holder.packgeneMainNumTextView.setVisibility(View.VISIBLE);
            }
            holder.etFstNum.setFocusableInTouchMode(true);
            holder.etSndNum.setFocusableInTouchMode(true);
            holder.etSmlNum.setFocusableInTouchMode(true);
            // These position tags are later replaced by the text watcher in onClickListioner; the
            // instanceof checks below tell the two kinds of tag apart.
            holder.etFstNum.setTag(position);
            holder.etSndNum.setTag(position);
            holder.etSmlNum.setTag(position);
            // One watcher per holder; -1 means no order index is known yet, and updataView
            // supplies a real one before edits are handled.
            holder.myTextWatcher = new MyTextWatcher();
            holder.updatePosition(position, saleOrders, -1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.updatePosition(position, saleOrders, -1);
        }
        // Focus is cleared on rebind so a recycled row does not keep the caret of the ware it
        // showed before.
        holder.etFstNum.clearFocus();
        holder.etSndNum.clearFocus();
        holder.etSmlNum.clearFocus();
        holder.etFstNum.setOnTouchListener(null);
        holder.etSndNum.setOnTouchListener(null);
        holder.etSmlNum.setOnTouchListener(null);
        // Touching a quantity box focuses it with select-all and hides the soft keyboard;
        // returning true consumes the touch, so the widget's own touch handling does not run.
        holder.etFstNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((EditText)v).setSelectAllOnFocus(true);
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        holder.etSndNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((EditText)v).setSelectAllOnFocus(true);
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        holder.etSmlNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((EditText)v).setSelectAllOnFocus(true);
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        // Detaches any watcher left by an earlier updataView, so that rebinding or recycling the
        // row does not send text changes into updateNum for another order.
        if (holder.etFstNum.getTag() instanceof TextWatcher) {
            holder.etFstNum.removeTextChangedListener((TextWatcher) holder.etFstNum.getTag());
        }
        if (holder.etSndNum.getTag() instanceof TextWatcher) {
            holder.etSndNum.removeTextChangedListener((TextWatcher) holder.etSndNum.getTag());
        }
        if (holder.etSmlNum.getTag() instanceof TextWatcher) {
            holder.etSmlNum.removeTextChangedListener((TextWatcher) holder.etSmlNum.getTag());
        }
        final ViewHolder holder1 = holder;
        final WareInfos wareInfo = mList.get(position);
        // The barcode view is shown, in brackets, only when the ware has a barcode.
        if (TextUtils.isEmpty(wareInfo.getWarebarcode())) {
            holder.tvBarcode.setVisibility(View.GONE);
        } else {
            holder.tvBarcode.setVisibility(View.VISIBLE);
            holder.tvBarcode.setText("【" + wareInfo.getWarebarcode() + "】");
        }
        holder.wareNameTextView.setText(wareInfo.getWareName());
        holder.wareSpecTextView.setText(wareInfo.getWareSpecs());
        holder1.editWareView.setVisibility(View.GONE);
        // Two app flags choose the stock display. With self-stock on, only the first stock number
        // shows and the main-stock view is blank; with general stock on and self-stock off, both
        // numbers show. Null, empty or "0" values show the no-stock text.
        if (publicValues.getIsSeeStock()) {
            if (publicValues.getIsSeeSelfStock()) {
                if ((wareInfo.getFststocknum() != null) && (!wareInfo.getFststocknum().equals("0")) && (!TextUtils.isEmpty(wareInfo.getFststocknum()))) {
                    holder.packgeneNumTextView.setText(wareInfo.getFststocknum());
                } else {
                    holder.packgeneNumTextView.setText("无库存");
                }
                holder.packgeneMainNumTextView.setText("");
            } else {
                if ((wareInfo.getFststocknum() != null) && (!wareInfo.getFststocknum().equals("0")) && (!TextUtils.isEmpty(wareInfo.getFststocknum()))) {
                    holder.packgeneNumTextView.setText(wareInfo.getFststocknum());
                } else {
                    holder.packgeneNumTextView.setText("无库存");
                }
                if ((wareInfo.getMainStockNum() != null) && (!wareInfo.getMainStockNum().equals("0")) && (!TextUtils.isEmpty(wareInfo.getMainStockNum()))) {
                    holder.packgeneMainNumTextView.setText(wareInfo.getMainStockNum());
                } else {
                    holder.packgeneMainNumTextView.setText("无库存");
                }
            }
        } else {
            if (publicValues.getIsSeeSelfStock()) {
                if ((wareInfo.getFststocknum() != null) && (!wareInfo.getFststocknum().equals("0")) && (!TextUtils.isEmpty(wareInfo.getFststocknum()))) {
                    holder.packgeneNumTextView.setText(wareInfo.getFststocknum());
                } else {
                    holder.packgeneNumTextView.setText("无库存");
                }
                holder.packgeneMainNumTextView.setText("");
            } else {
                holder.packgeneNumTextView.setText("");
            }

            holder.packgeneMainNumTextView.setText("");
        }
        holder.wareIDTextView.setText(wareInfo.getWareId() + "");
        String descNum = "";
        String giftNumDesc = "";
        // For bill type 9 the text comes from tmp_possale, split into a paid line (smlsale>0) and
        // a gift line (smlsale=0) for this storehouse; otherwise from tmp_waremove, keyed by the
        // out and in storehouse pair, with no gift text.
        if(billType!=9){
            descNum  = pubUtils.sltGetFieldAsString(mContext, "tmp_waremove", "descnum", "out_storeid=? and in_storeid=? and wareid=?", new String[]{outStorehouseID + "", inStorehouseID + "", wareInfo.getWareId() + ""});
            giftNumDesc="";
        }else{
            descNum  = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and smlsale>0", new String[]{billType + "", outStorehouseID + "" , wareInfo.getWareId() + ""});
            giftNumDesc = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and smlsale=0", new String[]{billType + "", outStorehouseID + "", wareInfo.getWareId() + ""});
        }
        // An in-memory order for the ware overrides the table values, even when its texts are null
        // or empty; the search runs from the end, so the last entry for the ware wins.
        for (int t = saleOrders.size() - 1; t >= 0; t--) {
            if ((mList.get(position).getWareId() + "").equals(saleOrders.get(t).getWareId())) {
                descNum = saleOrders.get(t).getDescNum();
                giftNumDesc = saleOrders.get(t).getGiftNumDesc();
                break;
            }
        }
        // Joins the two texts: quantity "3" and gift "1" give "3,赠:1", a gift alone gives "赠:1",
        // and neither gives an empty string.
        if (!TextUtils.isEmpty(descNum)) {
            if (!TextUtils.isEmpty(giftNumDesc)) {
                descNum += ",赠:" + giftNumDesc;
            }
        } else if (!TextUtils.isEmpty(giftNumDesc)) {
            descNum = "赠:" + giftNumDesc;
        } else {
            descNum = "";
        }
        // Selected wares are checked and show their text. An unselected ware that still has
        // quantity text is also checked, and message 95 with the row position is posted; because
        // this runs inside getView, it is posted again each time that row is bound.
        if (ids.indexOf(wareInfo.getWareId() + "") >= 0) {
            holder.checkedImageView.setImageResource(R.drawable.check_on);
            holder.saleNumTextView.setText(descNum.toString());
        } else if (!descNum.toString().equals("")) {
            holder.checkedImageView.setImageResource(R.drawable.check_on);
            holder.saleNumTextView.setText(descNum.toString());
            android.os.Message msg=new Message();
            msg.what=95;
            msg.arg1=position;
            handler.sendMessage(msg);

        } else {
            holder.checkedImageView.setImageResource(R.drawable.check_off);
            holder.saleNumTextView.setText("");
        }
        // For a selected ware, the click removes its id and its last matching order, resets the
        // row through updataView1 and posts 99; if no order matches, only the id is removed. For
        // an unselected ware it only posts 96 with the row position.
        holder.checkedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mList is read at click time, so after refresh the captured position refers to
                // whatever ware is then at that index.
                if (ids.indexOf(mList.get(position).getWareId() + "") >= 0) {
                    ids.remove(mList.get(position).getWareId() + "");
                    for (int t = saleOrders.size() - 1; t >= 0; t--) {
                        if ((mList.get(position).getWareId() + "").equals(saleOrders.get(t).getWareId())) {
                            saleOrders.remove(t);
                            updataView1(position, false);
                            handler.sendEmptyMessage(99);
                            break;
                        }
                    }

                } else {
                    android.os.Message msg=new Message();
                    msg.what=96;
                    msg.arg1=position;
                    handler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }


    /**
     * 更新事件
     * @param position
     * @param check
     */
    public void updataView1(int position, boolean check) {
        // Only on-screen rows exist as child views, and getChildAt counts from the first visible
        // one: position 12 with first visible 10 is child 2. Off-screen rows are skipped and take
        // their state from getView when scrolled in.
        int top = lv.getFirstVisiblePosition();
        int bottom = lv.getLastVisiblePosition();
        if (position >= top && position <= bottom) {
            View view = lv.getChildAt(position - top);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.editWareView.setVisibility(View.GONE);
            holder.checkedImageView.setImageResource(R.drawable.check_off);

        }
    }

    /**
     * Works on the passed ListView and order list, not the fields. For a visible row it finds the
     * ware's last order; if that order's main quantity plus gift quantity is zero, it posts 111
     * with the order index and unchecks the icon. Because of the break, only that last match is
     * tested.
     */
    public void updataView2(int position, ListView lv, ArrayList<SaleOrderInfo> saleOrders) {
        int top = lv.getFirstVisiblePosition();
        int bottom = lv.getLastVisiblePosition();
        if (position >= top && position <= bottom) {
            View view = lv.getChildAt(position - top);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.editWareView.setVisibility(View.GONE);
            for (int t = saleOrders.size() - 1; t >= 0; t--) {
                if (pubUtils.getInt(saleOrders.get(t).getWareId()) == mList.get(position).getWareId()) {
                    if (pubUtils.getdouble(saleOrders.get(t).getSmlNumber()) + pubUtils.getdouble(saleOrders.get(t).getSmlGiftNum()) == 0) {
                        android.os.Message msg=new Message();
                        msg.what=111;
                        msg.arg1=t;
                        handler.sendMessage(msg);

                        holder.checkedImageView.setImageResource(R.drawable.check_off);
                    }
                    break;
                }
            }

        }
    }

    /**
     * 更新事件
     *
     * @param position
     * @param lv
     * @param check
     * @param saleOrders
     * @param selectedIds
     */
    public void updataView(int position, final ListView lv, boolean check, final ArrayList<SaleOrderInfo> saleOrders, ArrayList<String> selectedIds) {
        // check shows or hides the inline editor, and selectedIds, not the ids field, decides the
        // icon at the end.
        int top = lv.getFirstVisiblePosition();
        int bottom = lv.getLastVisiblePosition();
        if (position >= top && position <= bottom) {
            View view = lv.getChildAt(position - top);
            ViewHolder holder = (ViewHolder) view.getTag();
            final WareInfos wareInfo = mList.get(position);
            if (check) {
                holder.editWareView.setVisibility(View.VISIBLE);
            } else {
                holder.editWareView.setVisibility(View.GONE);
            }
            String desc = "";
            // The loop has no break, so every matching order is loaded in turn and the one with
            // the lowest index is left bound to the boxes and the watcher.
            for (int t = saleOrders.size() - 1; t >= 0; t--) {
                if (wareInfo.getWareId() == pubUtils.getInt(saleOrders.get(t).getWareId())) {
                    // Watchers are detached before the setText calls below so that filling the
                    // boxes does not run updateNum; onClickListioner attaches them again
                    // afterwards.
                    holder.etFstNum.removeTextChangedListener(holder.myTextWatcher);
                    holder.etSndNum.removeTextChangedListener(holder.myTextWatcher);
                    holder.etSmlNum.removeTextChangedListener(holder.myTextWatcher);
                    // Points the watcher at order index t, so later edits write into
                    // saleOrders.get(t).
                    holder.updatePosition(position, saleOrders, t);
                    String fststr = saleOrders.get(t).getFstUnit();
                    String sndstr = saleOrders.get(t).getSndUnit();
                    String mainstr = saleOrders.get(t).getWareUnit();
                    holder.tvTotalSale.setText(saleOrders.get(t).getTotalSale());
                    holder.tvFstUnit.setText(fststr);
                    holder.tvSndUnit.setText(sndstr);
                    // Without a first unit, the first box is hidden, focus goes to the small box
                    // and the price shows the small price alone; otherwise it shows small
                    // price/first price and focuses the first box.
                    if (TextUtils.isEmpty(fststr)) {
                        InputMethodManager imm = (InputMethodManager) holder.etSmlNum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(holder.etSmlNum.getWindowToken(), 0);
                        holder.tvSale.setText(saleOrders.get(t).getSmlSale());
                        holder.llFstNum.setVisibility(View.GONE);
                        holder.etSmlNum.requestFocus();
                        holder.etSmlNum.findFocus();
                    } else {
                        InputMethodManager imm = (InputMethodManager) holder.etFstNum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(holder.etFstNum.getWindowToken(), 0);
                        holder.tvSale.setText(saleOrders.get(t).getSmlSale() + "/" + saleOrders.get(t).getFstSale());
                        holder.llFstNum.setVisibility(View.VISIBLE);
                        holder.etFstNum.setFocusableInTouchMode(true);
                        holder.etFstNum.requestFocus();
                        holder.etFstNum.findFocus();
                    }
                    if (TextUtils.isEmpty(sndstr)) {
                        holder.llSndNum.setVisibility(View.GONE);
                    } else {
                        holder.llSndNum.setVisibility(View.GONE);
                    }
                    // An empty main unit falls back to "个" for both the label and the description.
                    if (TextUtils.isEmpty(mainstr)) {
                        mainstr = "个";
                    }
                    holder.tvSmlUnit.setText(mainstr);
                    String fstnum = saleOrders.get(t).getFstNumber();
                    String fst = fstnum.substring(0, fstnum.indexOf('.', 0));
                    String snd = fstnum.substring(fstnum.indexOf('.', 0) + 1);
                    String smlnum = snd.substring(0, snd.indexOf('.', 0));
                    String sml = snd.substring(snd.indexOf('.', 0) + 1);
                    // Zero fields show as empty boxes rather than "0".
                    if (!fst.equals("0")) {
                        holder.etFstNum.setText(fst);
                    } else {
                        holder.etFstNum.setText("");
                    }
                    if (!smlnum.equals("0")) {
                        holder.etSndNum.setText(smlnum);
                    } else {
                        holder.etSndNum.setText("");
                    }
                    if (pubUtils.getdouble(sml) != 0) {
                        holder.etSmlNum.setText(pubUtils.subZeroAndDot(sml));
                    } else {
                        holder.etSmlNum.setText("");
                    }
                    // The caret goes to the end of whichever box received focus above.
                    if (TextUtils.isEmpty(fststr)) {
                        holder.etSmlNum.setSelection(holder.etSmlNum.length());
                    } else {
                        holder.etFstNum.setSelection(holder.etFstNum.length());
                    }
                    // Each field is added with its unit only when nonzero: fields 2, 0 and 5 with
                    // units A, B and C give "2A5C".
                    desc = ((pubUtils.getInt(fst) == 0) ? "" : (fst + fststr)) + (pubUtils.getInt(smlnum) == 0 ? "" : (smlnum + sndstr)) + (pubUtils.getdouble(sml) == 0 ? "" : (pubUtils.subZeroAndDot(sml) + mainstr));
                    // Attaches the watchers and the more link for order t.
                    onClickListioner(t, holder, saleOrders);
                }
            }
            if (holder == null) {
                holder = (ViewHolder) view.getTag();
            }
            // The table lookup below replaces desc whenever it finds text, so the text built from
            // the loaded order remains only when both table values are empty.
            String descNum = "";
            String giftNumDesc = "";
            if(billType!=9){
                descNum = pubUtils.sltGetFieldAsString(mContext, "tmp_waremove", "descnum", "out_storeid=? and in_storeid=? and wareid=?", new String[]{outStorehouseID + "", inStorehouseID + "", wareInfo.getWareId() + ""});
            }else{
                descNum = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and smlsale>0", new String[]{billType + "", outStorehouseID + "" , wareInfo.getWareId() + ""});
                giftNumDesc = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum", "billtype=? and storehouseid=? and wareid=? and smlsale=0", new String[]{billType + "", outStorehouseID + "", wareInfo.getWareId() + ""});
            }
            if (!TextUtils.isEmpty(descNum)) {
                if (!TextUtils.isEmpty(giftNumDesc)) {
                    desc = descNum + ",赠:" + giftNumDesc;
                } else {
                    desc = descNum;
                }
            } else if (!TextUtils.isEmpty(giftNumDesc)) {
                desc = "赠:" + giftNumDesc;
            }
            if (holder == null) {
                holder = (ViewHolder) view.getTag();
            }
            if (holder != null) {

                // Unlike getView, no message is posted for a described ware that is not selected.
                if (selectedIds.indexOf(wareInfo.getWareId() + "") >= 0 || !desc.toString().equals("")) {
                    holder.checkedImageView.setImageResource(R.drawable.check_on);
                    holder.saleNumTextView.setText(desc.toString());
                } else {
                    holder.checkedImageView.setImageResource(R.drawable.check_off);
                    holder.saleNumTextView.setText("");

                }
            }
        }
    }

    //点击事件
    private void onClickListioner(final int t, ViewHolder holder, final ArrayList<SaleOrderInfo> saleOrders) {
        // Attaches the holder's single watcher to all three boxes and stores it as each box's tag,
        // which is how getView finds it again to detach it.
        holder.etFstNum.addTextChangedListener(holder.myTextWatcher);
        holder.etSndNum.addTextChangedListener(holder.myTextWatcher);
        holder.etSmlNum.addTextChangedListener(holder.myTextWatcher);
        holder.etFstNum.setTag(holder.myTextWatcher);
        holder.etSndNum.setTag(holder.myTextWatcher);
        holder.etSmlNum.setTag(holder.myTextWatcher);
        holder.tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Tapping the underlined more link posts 98 with the order index t, not the row position.
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.os.Message msg=new Message();
                msg.what=98;
                msg.arg1=t;
                handler.sendMessage(msg);

            }
        });

    }

    //更新控件变化数据
    protected void updateNum(ViewHolder holder, int position, ArrayList<SaleOrderInfo> saleOrders, int what) {
        // position here is the order index given by the watcher. The boxes are converted to main
        // units as fst*fstpak + snd*sndpak + sml, rounded to 2 places: 2 first units of 12 plus 3
        // small gives 27. Empty boxes count as zero as far as pubUtils parses them so.
        int fst = pubUtils.getInt(holder.etFstNum.getText().toString());
        int snd = pubUtils.getInt(holder.etSndNum.getText().toString());
        double sml = pubUtils.getdouble(holder.etSmlNum.getText().toString());
        double fstpak = pubUtils.getdouble(saleOrders.get(position).getFstPackgene());   //获取整包转换量
        double sndpak = pubUtils.getdouble(saleOrders.get(position).getSndPackgene());     //获取中包转换量
        double smlsle = pubUtils.getdouble(saleOrders.get(position).getSmlSale());  //获取主售价
        double num = fst * fstpak + snd * sndpak + sml;//数量
        num = pubUtils.decimalRound(num, 2);
        // The limit applies when the order's gift quantity plus the new quantity exceeds its
        // stored stock number, and only when checkStoreCode is false and the bill type is not 9.
        if ((pubUtils.getdouble(saleOrders.get(position).getSmlGiftNum()) + num) > pubUtils.getdouble(saleOrders.get(position).getStoreNum()) && checkStoreCode == false && billType != 9) {// 输入数量大于库存
            // what says which box was edited (1 first, 2 second, 3 small); that box's text is
            // selected, 97 is posted with the order index and the order is left unchanged.
            switch (what) {
                case 1:
                    holder.etFstNum.selectAll();
                    break;
                case 2:
                    holder.etSndNum.selectAll();
                    break;
                case 3:
                    holder.etSmlNum.selectAll();
                    break;
            }
            android.os.Message msg=new Message();
            msg.what=97;
            msg.arg1=position;
            handler.sendMessage(msg);

        } else {
            // Otherwise the total comes from CalcTotalSale, and SmlToFst turns the quantity back
            // into the dotted first.second.small string that updataView parses.
            double total = pubUtils.CalcTotalSale(num, fstpak, smlsle, pubUtils.getdouble(saleOrders.get(position).getFstSale()));
            String fstnum = pubUtils.SmlToFst(num, fstpak, sndpak);  // 主量转化为FST
            saleOrders.get(position).setTotalSale(total + "");
            String fststr = saleOrders.get(position).getFstUnit();
            String sndstr = saleOrders.get(position).getSndUnit();
            String mainstr = saleOrders.get(position).getWareUnit();
            String desc = pubUtils.FstNumChanToDescNum(fstnum, fststr, sndstr, mainstr);
            String giftdesc = saleOrders.get(position).getGiftNumDesc();
            // The row text gets the gift suffix, but the stored description does not.
            String descWithGift = desc;
            if (!TextUtils.isEmpty(giftdesc)) {
                descWithGift = desc + ",赠:" + giftdesc;
            }
            saleOrders.get(position).setTotalSale(total + "");
            // Total, description, dotted string and main quantity are written into the shared
            // order before 99 is posted, so the handler sees the new values.
            saleOrders.get(position).setDescNum(desc);
            saleOrders.get(position).setFstNumber(fstnum);
            holder.tvTotalSale.setText(total + "");
            saleOrders.get(position).setSmlNumber(num + "");
            holder.saleNumTextView.setText(descWithGift);
            handler.sendEmptyMessage(99);
        }
    }


    /**
     * Caches a row's child views plus the watcher that edits them; lives in the row view's tag.
     */
    private class ViewHolder {
        private TextView wareNameTextView;
        private TextView wareSpecTextView;
        private TextView wareIDTextView;
        private TextView packgeneNumTextView;
        private TextView packgeneMainNumTextView;
        private TextView tv_locastorename;
        private TextView tv_storeName;
        private TextView saleNumTextView;
        private ImageView checkedImageView;
        private View editWareView;
        private TextView tvSale;
        private TextView tvTotalSale;
        private TextView tvFstUnit;
        private TextView tvSndUnit;
        private TextView tvSmlUnit;
        private EditText etFstNum;
        private EditText etSndNum;
        private EditText etSmlNum;
        private LinearLayout llFstNum;
        private LinearLayout llSndNum;
        private TextView tvMore;
        private TextView tvBarcode;
        MyTextWatcher myTextWatcher;

        /**
         * Forwards to the watcher so it knows this holder, the order list and which order index to
         * edit.
         */
        public void updatePosition(int position, ArrayList<SaleOrderInfo> saleOrders, int t) {
            myTextWatcher.updatePosition(position, this, saleOrders, t);
        }
    }

    /**
     * Routes text changes to updateNum according to whichever view holds focus in the Activity's
     * window, not the box that fired, so a change counts only while one of the three quantity
     * boxes is focused.
     */
    class MyTextWatcher implements TextWatcher {
        private ViewHolder holder;
        private ArrayList<SaleOrderInfo> strs;
        /**
         * Index into strs for the order being edited; updateNum reads the order at this index, so
         * it must be a real index once edits arrive, which updataView ensures.
         */
        private int orderIndex;
        private int mPosition;

        public void updatePosition(int position, ViewHolder holder, ArrayList<SaleOrderInfo> strs, int t) {
            mPosition = position;
            this.holder = holder;
            this.strs = strs;
            orderIndex = t;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            View v = mContext.getWindow().getDecorView().findFocus();
            // Any other focused view leaves the order unchanged.
            switch (v.getId()) {
                case R.id.et_frist_num:
                    updateNum(holder, orderIndex, strs, 1);
                    break;
                case R.id.et_snd_num:
                    updateNum(holder, orderIndex, strs, 2);
                    break;
                case R.id.et_sml_num:
                    updateNum(holder, orderIndex, strs, 3);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
