/*
 * Backs a ListView of wares being picked for a sale bill. getView draws each row: name, spec,
 * barcode and stock text, plus a quantity-and-gift description. That description comes from the
 * in-memory order lines in saleOrders, or from rows of the tmp_possale table chosen by billType.
 * The ids and saleOrders lists belong to the caller and are changed in place when a row is
 * unchecked. updataView opens a row's edit panel and attaches the shared text watcher to the
 * matching order line. From then on, typing runs updateNum, which rewrites that order line and
 * reports to the handler through numbered messages.
 */
package com.midalor.androidversion.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

/**
 * Rows are matched to selection and order data by ware id converted to a decimal string, so ids
 * and SaleOrderInfo ware ids must use that same text form.
 */
public class ChoseWareAdapter1 extends BaseAdapter {
    private ArrayList<WareInfos> mList;
    private Activity mContext;
    private CrashApplication publicValues;
    /**
     * Ware ids of checked rows, as strings; the click handler removes entries from this same list
     * object, so the caller sees the change.
     */
    private ArrayList<String> ids;
    /**
     * Index into saleOrders of the last order line matched for a ware, or -1; written and then
     * read within a single getView or updataView call to choose the row background.
     */
    private int myPos = -1;
    /**
     * Selects the tmp_possale query: 0 also counts billtype 21 rows, 1 also counts billtype 12
     * rows and ignores the storehouse, 2 excludes customer prepayment wares, any other value uses
     * a plain match.
     */
    private int billType;
    String currCtmID;
    String saleStorehouseID;
    private ArrayList<SaleOrderInfo> saleOrders;
    /**
     * Receives message codes 95, 96, 97, 98, 99 and 111; the adapter only sends them, and the
     * handler decides what each one does.
     */
    private Handler handler;
    private ListView lv;
    /**
     * When true, updateNum accepts any quantity without comparing it against stock.
     */
    private boolean code = false;
    /**
     * Used only together with saleorder == 25: with saleorder 25 and this flag false, the stock
     * check in updateNum is skipped.
     */
    private boolean mcode = false;
    /**
     * The value 25 also hides the stock text when the sale-order store differs from the local
     * store and self-stock viewing is on.
     */
    private int saleorder;

    public ChoseWareAdapter1(Activity context, ArrayList<WareInfos> list, ArrayList<String> ids, int billType,
                             String saleStorehouseID, String currCtmID, ArrayList<SaleOrderInfo> saleOrders, Handler handler,
                             ListView lv, boolean code, boolean mcode, int saleorder) {
        mList = list;
        mContext = context;
        this.ids = ids;
        // The hosting activity's Application must be a CrashApplication or this cast throws;
        // stock-visibility flags and store ids are read from it on every getView.
        publicValues = (CrashApplication) mContext.getApplication();
        this.billType = billType;
        this.currCtmID = currCtmID;
        this.saleStorehouseID = saleStorehouseID;
        this.saleOrders = saleOrders;
        this.handler = handler;
        this.lv = lv;
        this.code = code;
        this.mcode = mcode;
        this.saleorder = saleorder;
    }

    private ArrayList<WareInfos> mList1 = new ArrayList<WareInfos>();

    /** 刷新列表 **/
    public void refresh(ArrayList<WareInfos> list) {
        // Only swaps the reference; getCount and getView use the new list from the next redraw,
        // which the caller has to trigger.
        mList = list;
    }

    public void refresh1(ArrayList<SaleOrderInfo> saleOrders, ArrayList<String> ids) {
        this.saleOrders = saleOrders;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than throwing.
        if (null == mList)
            return 0;
        else
            return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        // Binds one row in a fixed order. It detaches any watcher left from an earlier use of a
        // recycled row, then fills static text and stock. Next it works out the sale description,
        // first from tmp_possale and then from a matching saleOrders entry. Finally it sets the
        // check image, text and background, and wires the check click.
        View view = convertview;
        ViewHolder holder;
        // A new row gets a holder with its own MyTextWatcher; a recycled row reuses both,
        // re-pointed at this position with order index -1 until updataView supplies a real index.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_wares, null);
            holder = new ViewHolder();
            holder.wareNameTextView = (TextView) view.findViewById(R.id.tvWareName);
            holder.wareSpecTextView = (TextView) view.findViewById(R.id.tvWareSpec);
            holder.wareIDTextView = (TextView) view.findViewById(R.id.tvWareID);
            holder.packgeneNumTextView = (TextView) view.findViewById(R.id.tvWarePackgeneNum);
            holder.saleNumTextView = (TextView) view.findViewById(R.id.tvSaleNum);
            holder.checkedImageView = (ImageView) view.findViewById(R.id.ivChecked);
            holder.editWareView = view.findViewById(R.id.editware);
            holder.tvBarcode = (TextView) view.findViewById(R.id.tvBarcode);
            holder.tvMore = (TextView) view.findViewById(R.id.tvMore);
            holder.tvSale = (TextView) view.findViewById(R.id.tvWarePrice);
            holder.tvTotalSale = (TextView) view.findViewById(R.id.tvWareTotalMoney);
            holder.etFstNum = (EditText) view.findViewById(R.id.et_frist_num);
            holder.etSndNum = (EditText) view.findViewById(R.id.et_snd_num);
            holder.etSmlNum = (EditText) view.findViewById(R.id.et_sml_num);
            holder.tvFstUnit = (TextView) view.findViewById(R.id.tv_frist_unit);
            holder.tvSndUnit = (TextView) view.findViewById(R.id.tv_snd_unit);
            holder.tvSmlUnit = (TextView) view.findViewById(R.id.tv_sml_unit);
            holder.llFstNum = (LinearLayout) view.findViewById(R.id.ll_warenum_frist);
            holder.llSndNum = (LinearLayout) view.findViewById(R.id.ll_warenum_snd);
            holder.etFstNum.setFocusableInTouchMode(true);
            holder.etSndNum.setFocusableInTouchMode(true);
            holder.etSmlNum.setFocusableInTouchMode(true);
            // The tag starts as the Integer position; onClickListioner later replaces it with the
            // watcher, which is what the instanceof checks below look for.
            holder.etFstNum.setTag(position);
            holder.etSndNum.setTag(position);
            holder.etSmlNum.setTag(position);
            holder.myTextWatcher = new MyTextWatcher();
            holder.updatePosition(position, saleOrders, -1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            holder.updatePosition(position, saleOrders, -1);
        }

        // Clears focus so a recycled row does not stay focused for the item it showed before.
        holder.etFstNum.clearFocus();
        holder.etSndNum.clearFocus();
        holder.etSmlNum.clearFocus();

        holder.etFstNum.setOnTouchListener(null);
        holder.etSndNum.setOnTouchListener(null);
        holder.etSmlNum.setOnTouchListener(null);
        // Consumes the touch by returning true: the field selects all on focus, takes focus, and
        // the soft keyboard is hidden, so default touch handling such as cursor placement does not
        // run.
        holder.etFstNum.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ((EditText) v).setSelectAllOnFocus(true);
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        holder.etSndNum.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ((EditText) v).setSelectAllOnFocus(true);
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        holder.etSmlNum.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ((EditText) v).setSelectAllOnFocus(true);
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        // Detaches the watcher left by a previous updataView on this recycled view, so edits here
        // cannot write into another ware's order line; updataView attaches it again when needed.
        if (holder.etFstNum.getTag() instanceof TextWatcher) {
            holder.etFstNum.removeTextChangedListener(((TextWatcher) holder.etFstNum.getTag()));
        }
        if (holder.etSndNum.getTag() instanceof TextWatcher) {
            holder.etSndNum.removeTextChangedListener(((TextWatcher) holder.etSndNum.getTag()));
        }
        if (holder.etSmlNum.getTag() instanceof TextWatcher) {
            holder.etSmlNum.removeTextChangedListener(((TextWatcher) holder.etSmlNum.getTag()));
        }
        final WareInfos waresInfo = mList.get(position);
        // An empty barcode hides the label; otherwise it is shown wrapped in 【】.
        if (TextUtils.isEmpty(waresInfo.getWarebarcode())) {
            holder.tvBarcode.setVisibility(View.GONE);
        } else {
            holder.tvBarcode.setVisibility(View.VISIBLE);
            holder.tvBarcode.setText("【" + waresInfo.getWarebarcode() + "】");
        }
        holder.wareNameTextView.setText(waresInfo.getWareName());
        holder.wareSpecTextView.setText(waresInfo.getWareSpecs());
        // The edit panel always starts hidden; only updataView shows it.
        holder.editWareView.setVisibility(View.GONE);

        // Stock text is shown when either the see-stock or the see-self-stock flag is on, and is
        // blank when both are off. With see-self-stock on, saleorder 25 and a sale-order store
        // different from the local store also give blank text. Otherwise fststocknum "0" shows
        // 无库存, and a non-empty mStock is appended in brackets: fststocknum "12" with mStock "8"
        // gives "12(8)".
        if (publicValues.getIsSeeStock()) {
            if (publicValues.getIsSeeSelfStock()) {
                if (saleorder == 25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID())) {
                    holder.packgeneNumTextView.setText("");
                } else {
                    if (waresInfo.getFststocknum().equals("0")) {
                        if (TextUtils.isEmpty(waresInfo.getmStock())) {
                            holder.packgeneNumTextView.setText("无库存");
                        } else {
                            holder.packgeneNumTextView.setText("无库存" + "(" + waresInfo.getmStock() + ")");
                        }
                    } else {
                        if (TextUtils.isEmpty(waresInfo.getmStock())) {
                            holder.packgeneNumTextView.setText(waresInfo.getFststocknum());
                        } else {
                            holder.packgeneNumTextView.setText(waresInfo.getFststocknum() + "(" + waresInfo.getmStock() + ")");
                        }
                    }
                }
            } else {
                if (waresInfo.getFststocknum().equals("0")) {
                    if (TextUtils.isEmpty(waresInfo.getmStock())) {
                        holder.packgeneNumTextView.setText("无库存");
                    } else {
                        holder.packgeneNumTextView.setText("无库存" + "(" + waresInfo.getmStock() + ")");
                    }
                } else {
                    if (TextUtils.isEmpty(waresInfo.getmStock())) {
                        holder.packgeneNumTextView.setText(waresInfo.getFststocknum());
                    } else {
                        holder.packgeneNumTextView.setText(waresInfo.getFststocknum() + "(" + waresInfo.getmStock() + ")");
                    }
                }
            }

        } else {
            if (publicValues.getIsSeeSelfStock()) {
                if (saleorder == 25 && !publicValues.getSaleOrderStoreID1().equals(publicValues.getLocalStoreID())) {
                    holder.packgeneNumTextView.setText("");
                } else {
                    if (waresInfo.getFststocknum().equals("0")) {
                        if (TextUtils.isEmpty(waresInfo.getmStock())) {
                            holder.packgeneNumTextView.setText("无库存");
                        } else {
                            holder.packgeneNumTextView.setText("无库存" + "(" + waresInfo.getmStock() + ")");
                        }
                    } else {
                        if (TextUtils.isEmpty(waresInfo.getmStock())) {
                            holder.packgeneNumTextView.setText(waresInfo.getFststocknum());
                        } else {
                            holder.packgeneNumTextView.setText(waresInfo.getFststocknum() + "(" + waresInfo.getmStock() + ")");
                        }
                    }
                }
            } else {
                holder.packgeneNumTextView.setText("");
            }

        }

        // desc1 is the quantity text (mark=0) and desc2 the gift text (mark=1), both read from the
        // descnum column of tmp_possale for this ware.
        String desc1 = "";
        String desc2 = "";
        // Bill type 2 filters on storehouse and skips wares that have a ctm_prepayment_remainder
        // row for the current customer.
        if (billType == 2) {
            //计算数量
            desc1 = pubUtils.sltGetFieldAsString(mContext,
                    "tmp_possale",
                    "descnum",
                    "billtype=? and storehouseid=? and wareid=? and mark=0 and wareid not in (Select wareid From ctm_prepayment_remainder where customerid=?)",
                    new String[]{"" + billType, saleStorehouseID, "" + waresInfo.getWareId(), currCtmID});

            //计算赠送
            desc2 = pubUtils.sltGetFieldAsString(mContext,
                    "tmp_possale",
                    "descnum",
                    "billtype=? and storehouseid=? and wareid=? and mark=1 and wareid not in (Select wareid From ctm_prepayment_remainder where customerid=?)",
                    new String[]{"" + billType, saleStorehouseID, "" + waresInfo.getWareId(), currCtmID});
        } else if (billType == 1) {
            //先计算数量
            String desc1_1 = "";
            // Bill type 1 also counts billtype 12 rows and does not filter by storehouse.
            String desc1_2 = "";
            desc1_1 = pubUtils.sltGetFieldAsString(mContext,
                    "tmp_possale",
                    "descnum",
                    "billtype in(?,?)  and wareid=? and mark=0",
                    new String[]{"" + billType, "12", "" + waresInfo.getWareId()});

            desc1_2 = pubUtils.sltGetFieldAsString(mContext,
                    "tmp_possale",
                    "descnum",
                    "billtype in(?,?)  and wareid=? and mark=1",
                    new String[]{"" + billType, "12", "" + waresInfo.getWareId()});

            desc1 = desc1_1;
            desc2 = desc1_2;
        } else if (billType == 0) {
            //计算数量
            String desc1_1 = "";
            // Bill type 0 also counts billtype 21 rows, filtered to the sale storehouse.
            String desc1_2 = "";
            desc1_1 = pubUtils.sltGetFieldAsString(mContext,
                    "tmp_possale",
                    "descnum",
                    "billtype in(?,?) and storehouseid=? and wareid=? and mark=0",
                    new String[]{"" + billType, "21", saleStorehouseID, "" + waresInfo.getWareId()});

            desc1_2 = pubUtils.sltGetFieldAsString(mContext,
                    "tmp_possale",
                    "descnum",
                    "billtype in(?,?) and storehouseid=? and wareid=? and mark = 1",
                    new String[]{"" + billType, "21", saleStorehouseID, "" + waresInfo.getWareId()});

            desc1 = desc1_1;
            desc2 = desc1_2;
        } else {
            //计算数量
            desc1 = pubUtils.sltGetFieldAsString(mContext,
                    "tmp_possale",
                    "descnum",
                    "billtype =? and storehouseid=? and wareid=? and mark=0",
                    new String[]{"" + billType, saleStorehouseID, "" + waresInfo.getWareId()});

            //计算赠送
            desc2 = pubUtils.sltGetFieldAsString(mContext,
                    "tmp_possale",
                    "descnum",
                    "billtype =? and storehouseid=? and wareid=? and mark = 1",
                    new String[]{"" + billType, saleStorehouseID, "" + waresInfo.getWareId()});
        }
        // && binds tighter than ||, so this branch runs when saleOrders is non-empty or both texts
        // are empty. A matching order line, searched from the end, then replaces the tmp_possale
        // texts. Example: saleOrders empty and desc1 "2箱" gives false || (false && …), so the else
        // branch sends message 95 with the row position.
        if (saleOrders.size() != 0 || TextUtils.isEmpty(desc1) && TextUtils.isEmpty(desc2)) {
            for (int i = saleOrders.size() - 1; i >= 0; i--) {
                if (("" + mList.get(position).getWareId()).equals(saleOrders.get(i).getWareId())) {
                    myPos = i;

                    desc1 = saleOrders.get(i).getDescNum();
                    desc2 = saleOrders.get(i).getGiftNumDesc();
                    break;
                }
            }
        } else {
            Message message = new Message();
            message.what = 95;
            message.arg1 = position;
            handler.sendMessage(message);
        }

        // Joins the parts: "2箱" and gift "1个" give "2箱,赠:1个"; gift only gives "赠:1个"; neither
        // gives an empty string.
        if (!TextUtils.isEmpty(desc1)) {
            if (!TextUtils.isEmpty(desc2)) {
                desc1 += ",赠:" + desc2;
            }
        } else {
            if (!TextUtils.isEmpty(desc2)) {
                desc1 = "赠:" + desc2;
            } else {
                desc1 = "";
            }
        }
        // A checked ware shows its description. When an order line was matched, billtype 21 or 12
        // on that line colours the row Blue02.
        if (ids.indexOf("" + waresInfo.getWareId()) >= 0) {
            holder.checkedImageView.setImageResource(R.drawable.check_on);
            holder.saleNumTextView.setText(desc1.toString());
            if (myPos != -1) {
                if (pubUtils.getInt(saleOrders.get(myPos).getBillType()) == 21 || pubUtils.getInt(saleOrders.get(myPos).getBillType()) == 12) {
                    view.setBackgroundResource(R.color.Blue02);
                } else {
                    view.setBackgroundResource(R.color.Background);
                }
            }
        } else {
            // An unchecked ware that still has tmp_possale text is drawn as checked. The
            // background is Blue02 if billtype 12 rows exist (bill type 1) or Blue03 if billtype
            // 21 rows exist (bill type 0).
            if (!desc1.toString().equals("")) {
                myPos = -1;
                holder.checkedImageView.setImageResource(R.drawable.check_on);
                holder.saleNumTextView.setText(desc1.toString());
                if (billType == 1) {
                    if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = '12'", new String[]{"" + waresInfo.getWareId()}) > 0) {
                        view.setBackgroundResource(R.color.Blue02);
                    } else {
                        view.setBackgroundResource(R.color.Background);
                    }
                } else if (billType == 0) {
                    if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?", new String[]{"" + waresInfo.getWareId(), "21"}) > 0) {
                        view.setBackgroundResource(R.color.Blue03);
                    } else {
                        view.setBackgroundResource(R.color.Background);
                    }
                } else {
                    view.setBackgroundResource(R.color.Background);
                }
            } else {
                // No selection and no recorded text gives an unchecked, blank row on the default
                // background.
                holder.checkedImageView.setImageResource(R.drawable.check_off);
                holder.saleNumTextView.setText("");
                view.setBackgroundResource(R.color.Background);
            }
        }
        // position is captured when the row is bound, and mList is read again at click time.
        holder.checkedImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unchecking removes the id and the last order line for the ware, resets the
                // visible row and sends 99. If no order line exists, only the id is removed and
                // nothing is sent.
                if (ids.indexOf("" + mList.get(position).getWareId()) >= 0) {
                    ids.remove("" + mList.get(position).getWareId());
                    for (int i = saleOrders.size() - 1; i >= 0; i--) {
                        if (("" + mList.get(position).getWareId()).equals(saleOrders.get(i).getWareId())) {
                            saleOrders.remove(i);
                            updataView1(position, false);
                            handler.sendEmptyMessage(99);
                            break;
                        }
                    }
                } else {
                    // Checking is not done here; message 96 carries the row position and the
                    // handler is left to add the selection.
                    Message message = new Message();
                    message.what = 96;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            }
        });
        return view;
    }

    protected void updataView1(int position, boolean b) {
        // Works only on a visible row: the child index is position minus the first visible
        // position, so position 13 with first 10 gives child 3.
        int first = lv.getFirstVisiblePosition();
        int lastItem = lv.getLastVisiblePosition();
        if (position < first || position > lastItem) {
            return;
        }
        View view = lv.getChildAt(position - first);
        ViewHolder tag = (ViewHolder) view.getTag();
        // Only the edit panel and the check image change; the description text and background keep
        // their old values until the row is rebound.
        tag.editWareView.setVisibility(View.GONE);
        tag.checkedImageView.setImageResource(R.drawable.check_off);
    }

    /**
     * Uses the ListView passed in, not the lv field; closes the row's edit panel and looks at the
     * ware's last order line.
     */
    public void updataView2(int position, ListView lv, ArrayList<SaleOrderInfo> saleOrders) {
        int first = lv.getFirstVisiblePosition();
        int lastItem = lv.getLastVisiblePosition();
        if (position < first || position > lastItem) {
            return;
        }
        View view = lv.getChildAt(position - first);
        ViewHolder tag = (ViewHolder) view.getTag();
        tag.editWareView.setVisibility(View.GONE);
        for (int i = saleOrders.size() - 1; i >= 0; i--) {
            if (pubUtils.getInt(saleOrders.get(i).getWareId()) == mList.get(position).getWareId()) {
                // When small quantity plus small gift quantity is zero, message 111 carries the
                // order-line index and the row is unchecked. The method returns after the first
                // matching line in either case.
                if ((pubUtils.getdouble(saleOrders.get(i).getSmlNumber()) + pubUtils.getdouble(saleOrders.get(i).getSmlGiftNum())) == 0) {
                    Message message = new Message();
                    message.what = 111;
                    message.arg1 = i;
                    handler.sendMessage(message);
                    tag.checkedImageView.setImageResource(R.drawable.check_off);
                }
                return;
            }
        }
    }

    /**
     * Redraws a visible row after an edit, opening the quantity editor when b is true. With a
     * matching order line it fills the fields and attaches the watcher, then sets text, check
     * image and background as getView does. The displayed text prefers the order line unless
     * tmp_possale has both quantity and gift text.
     */
    public void updataView(int position, ListView lv, boolean b, ArrayList<SaleOrderInfo> saleOrders) {
        int first = lv.getFirstVisiblePosition();
        int lastItem = lv.getLastVisiblePosition();
        if (position < first || position > lastItem) {
            return;
        }
        View view = lv.getChildAt(position - first);

        ViewHolder holder = (ViewHolder) view.getTag();
        final WareInfos waresInfo = mList.get(position);
        if (b) {
            holder.editWareView.setVisibility(View.VISIBLE);
        } else {
            holder.editWareView.setVisibility(View.GONE);
        }
        String desc3 = "";//订单中的数量信息
        String desc4 = "";//订单中的赠送信息
        myPos = -1;
        for (int i = saleOrders.size() - 1; i >= 0; i--) {
            if (waresInfo.getWareId() == pubUtils.getInt(saleOrders.get(i).getWareId())) {
                myPos = i;
                // The watcher is detached before the fields are filled, so the setText calls below
                // do not run updateNum.
                holder.etFstNum.removeTextChangedListener(holder.myTextWatcher);
                holder.etSndNum.removeTextChangedListener(holder.myTextWatcher);
                holder.etSmlNum.removeTextChangedListener(holder.myTextWatcher);
                // Points the shared watcher at this row and at order-line index i; updateNum will
                // edit saleOrders.get(i).
                holder.updatePosition(position, saleOrders, i);
                String fstUnit = saleOrders.get(i).getFstUnit();
                String sndUnit = saleOrders.get(i).getSndUnit();
                String wareUnit = saleOrders.get(i).getWareUnit();
                String totalSale = saleOrders.get(i).getTotalSale();
                holder.tvTotalSale.setText(totalSale);
                holder.tvFstUnit.setText(fstUnit);
                holder.tvSndUnit.setText(sndUnit);
                // Without a first unit only the small-unit field is used and focused, and the
                // price shows the small price alone. Otherwise the first-unit field is shown and
                // focused, and the price reads small/first.
                if (TextUtils.isEmpty(fstUnit)) {
                    InputMethodManager imm = (InputMethodManager)
                            holder.etSmlNum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holder.etSmlNum.getWindowToken(), 0);
                    holder.tvSale.setText(saleOrders.get(i).getSmlSale());
                    holder.llFstNum.setVisibility(View.GONE);
                    holder.etSmlNum.requestFocus();
                    holder.etSmlNum.findFocus();
                } else {
                    InputMethodManager imm = (InputMethodManager)
                            holder.etFstNum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holder.etFstNum.getWindowToken(), 0);
                    holder.tvSale.setText(saleOrders.get(i).getSmlSale() + "/" + saleOrders.get(i).getFstSale());
                    holder.etFstNum.setFocusableInTouchMode(true);
                    holder.etFstNum.requestFocus();
                    holder.etFstNum.findFocus();
                    holder.llFstNum.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(sndUnit)) {
                    holder.llSndNum.setVisibility(View.GONE);
                } else {
                    holder.llSndNum.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(wareUnit)) {
                    // An empty small unit is shown as 个.
                    wareUnit = "个";
                }
                holder.tvSmlUnit.setText(wareUnit);
                String fstNumber = saleOrders.get(i).getFstNumber();
                // fstNumber must hold at least two dots, as "first.second.small"; with fewer,
                // indexOf gives -1 and substring throws. Example: "2.1.0" gives fstNum "2",
                // sndNumber "1.0", sndNum "1", smlNum "0".
                String fstNum = fstNumber.substring(0, fstNumber.indexOf('.', 0));
                String sndNumber = fstNumber.substring(fstNumber.indexOf('.', 0) + 1);
                String sndNum = sndNumber.substring(0, sndNumber.indexOf('.', 0));
                String smlNum = sndNumber.substring(sndNumber.indexOf('.', 0) + 1);

                // Zero counts leave the field empty instead of showing 0.
                if (!fstNum.equals("0")) {
                    holder.etFstNum.setText(fstNum);
                } else {
                    holder.etFstNum.setText("");
                }
                if (!sndNum.equals("0")) {
                    holder.etSndNum.setText(sndNum);
                } else {
                    holder.etSndNum.setText("");
                }
                if (pubUtils.getdouble(smlNum) != 0.0) {
                    holder.etSmlNum.setText(pubUtils.subZeroAndDot(smlNum));
                } else {
                    holder.etSmlNum.setText("");
                }
                // Builds text from the non-zero parts: "2.1.0" with units 箱 and 盒 gives "2箱1盒".
                desc3 = (pubUtils.getInt(fstNum) == 0 ? "" : fstNum + fstUnit) + (pubUtils.getInt(sndNum) == 0 ? "" : sndNum + sndUnit)
                        + (pubUtils.getdouble(smlNum) == 0 ? "" : pubUtils.subZeroAndDot(smlNum) + wareUnit);
                desc4 = saleOrders.get(i).getGiftNumDesc();
                // The cursor is moved to the end of whichever field received focus above.
                if (TextUtils.isEmpty(fstUnit)) {
                    if (!TextUtils.isEmpty(holder.etSmlNum.getText())) {
                        holder.etSmlNum.setSelection(holder.etSmlNum.getText().toString().length());
                    }
                } else {
                    if (!TextUtils.isEmpty(holder.etFstNum.getText())) {
                        holder.etFstNum.setSelection(holder.etFstNum.getText().toString().length());
                    }
                }
                // Attaches the watcher only after all fields are filled, and passes the order-line
                // index i, which becomes arg1 of message 98.
                onClickListioner(i, holder, saleOrders);
                break;
            }
        }
        // saleDesc is built from the order line only; it stays empty when no order line matched.
        String saleDesc;
        if (!TextUtils.isEmpty(desc3)) {
            if (!TextUtils.isEmpty(desc4)) {
                saleDesc = desc3 + ",赠:" + desc4;
            } else {
                saleDesc = desc3;
            }
        } else {
            if (!TextUtils.isEmpty(desc4)) {
                saleDesc = "赠:" + desc4;
            } else {
                saleDesc = "";
            }
        }
        if (holder == null) {
            holder = (ViewHolder) view.getTag();
        }
        String desc1 = "";
        String desc2 = "";
        // Same tmp_possale queries as getView, per bill type.
        if (billType == 2) {
            //计算数量
            desc1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum",
                    "billtype=? and storehouseid=? and wareid=? and mark=0 and wareid not in (Select wareid From ctm_prepayment_remainder where customerid=?)",
                    new String[]{"" + billType, saleStorehouseID, "" + waresInfo.getWareId(), currCtmID});
            //计算赠送
            desc2 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum",
                    "billtype=? and storehouseid=? and wareid=? and mark=1 and wareid not in (Select wareid From ctm_prepayment_remainder where customerid=?)",
                    new String[]{"" + billType, saleStorehouseID, "" + waresInfo.getWareId(), currCtmID});

        } else if (billType == 1) {
            //先计算数量
            String desc1_1 = "";
            String desc1_2 = "";
            desc1_1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum",
                    "billtype in(?,?)  and wareid=? and mark=0",
                    new String[]{"" + billType, "12", "" + waresInfo.getWareId()});

            desc1_2 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum",
                    "billtype in(?,?) and wareid=? and mark=1",
                    new String[]{"" + billType, "12", "" + waresInfo.getWareId()});
            desc1 = desc1_1;

            desc2 = desc1_2;
        } else if (billType == 0) {
            //计算数量
            String desc1_1 = "";
            String desc1_2 = "";
            desc1_1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum",
                    "billtype in(?,?) and storehouseid=? and wareid=? and mark=0",
                    new String[]{"" + billType, "21", saleStorehouseID, "" + waresInfo.getWareId()});
            desc1_2 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum",
                    "billtype in(?,?) and storehouseid=? and wareid=? and mark = 1",
                    new String[]{"" + billType, "21", saleStorehouseID, "" + waresInfo.getWareId()});
            desc1 = desc1_1;
            desc2 = desc1_2;
        } else {
            //计算数量
            desc1 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum",
                    "billtype =? and storehouseid=? and wareid=? and mark=0",
                    new String[]{"" + billType, saleStorehouseID, "" + waresInfo.getWareId()});
            //计算赠送
            desc2 = pubUtils.sltGetFieldAsString(mContext, "tmp_possale", "descnum",
                    "billtype =? and storehouseid=? and wareid=? and mark = 1",
                    new String[]{"" + billType, saleStorehouseID, "" + waresInfo.getWareId()});
        }
        // When tmp_possale has both quantity and gift text, that text replaces saleDesc and desc1.
        if (!TextUtils.isEmpty(desc1)) {
            if (!TextUtils.isEmpty(desc2)) {
                saleDesc = desc1 + ",赠:" + desc2;
                desc1 = saleDesc;
            }
        } else {
            if (!TextUtils.isEmpty(desc2)) {
                desc1 = "赠:" + desc2;
            } else {
                desc1 = "";
            }
        }
        // A checked ware shows saleDesc; myPos is read against the saleOrders field, while the
        // search above used the parameter.
        if (ids.indexOf("" + waresInfo.getWareId()) >= 0) {
            holder.checkedImageView.setImageResource(R.drawable.check_on);
            holder.saleNumTextView.setText(saleDesc.toString());
            if (myPos != -1) {
                if (pubUtils.getInt(this.saleOrders.get(myPos).getBillType()) == 21 || pubUtils.getInt(this.saleOrders.get(myPos).getBillType()) == 12) {
                    view.setBackgroundResource(R.color.Blue02);
                } else {
                    view.setBackgroundResource(R.color.Background);
                }
            }
        } else {
            // An unchecked ware that has tmp_possale text is still drawn checked, in black text,
            // with the same background rules as getView.
            if (!desc1.toString().equals("")) {
                myPos = -1;
                holder.checkedImageView.setImageResource(R.drawable.check_on);
                holder.saleNumTextView.setText(desc1.toString());
                if (billType == 1) {
                    if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale",
                            "ifnull(count(*),0)", "wareid=? and billtype = '12'", new String[]{"" + waresInfo.getWareId()}) > 0) {
                        holder.saleNumTextView.setTextColor(Color.BLACK);
                        view.setBackgroundResource(R.color.Blue02);
                    } else {
                        holder.saleNumTextView.setTextColor(Color.BLACK);
                        view.setBackgroundResource(R.color.Background);
                    }
                } else if (billType == 0) {
                    if (pubUtils.sltGetFieldAsInteger(mContext, "tmp_possale", "ifnull(count(*),0)", "wareid=? and billtype = ?",
                            new String[]{"" + waresInfo.getWareId(), "21"}) > 0) {
                        holder.saleNumTextView.setTextColor(Color.BLACK);
                        view.setBackgroundResource(R.color.Blue03);
                    } else {
                        holder.saleNumTextView.setTextColor(Color.BLACK);
                        view.setBackgroundResource(R.color.Background);
                    }
                } else {
                    holder.saleNumTextView.setTextColor(Color.BLACK);
                    view.setBackgroundResource(R.color.Background);
                }
            } else {
                // With nothing recorded, the row is unchecked and the description colour is grey.
                myPos = -1;
                holder.checkedImageView.setImageResource(R.drawable.check_off);
                holder.saleNumTextView.setText("");
                holder.saleNumTextView.setTextColor(Color.GRAY);
                view.setBackgroundResource(R.color.Background);
            }
        }
    }

    /**
     * 编辑框输入事件监听器
     */
    class MyTextWatcher implements TextWatcher {

        /**
         * Row position, used by updateNum to read the ware's own stock from mList.
         */
        private int mPosition;
        private ViewHolder holder;
        /**
         * The order-line list and the index i within it that edits are written to.
         */
        private ArrayList<SaleOrderInfo> strs;
        private int i;

        /**
         * Called through ViewHolder.updatePosition, from getView with i = -1 and from updataView
         * with a real index.
         */
        public void updatePosition(int position, ViewHolder holder, ArrayList<SaleOrderInfo> temp, int i) {
            mPosition = position;
            this.holder = holder;
            this.strs = temp;
            this.i = i;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The changed field is found from the window's focused view rather than from s. Its id
            // maps to 1, 2 or 3 for updateNum; any other focused view does nothing.
            View mView = mContext.getWindow().getDecorView().findFocus();
            int vId = mView.getId();
            if (vId == R.id.et_frist_num) {
                updateNum(holder, i, strs, 1, mPosition);
            } else if (vId == R.id.et_snd_num) {
                updateNum(holder, i, strs, 2, mPosition);
            } else if (vId == R.id.et_sml_num) {
                updateNum(holder, i, strs, 3, mPosition);
            }
        }
    }

    /**
     * Re-reads all three fields, not only the changed one, and converts them to small units.
     * Example: first pack 12 and second pack 6 with entries 2, 1, 3 give 2*12 + 1*6 + 3 = 33.
     */
    protected void updateNum(ViewHolder holder, int i, ArrayList<SaleOrderInfo> strs, int num, final int position) {
        int fstNum = pubUtils.getInt(holder.etFstNum.getText().toString());
        int sndNum = pubUtils.getInt(holder.etSndNum.getText().toString());
        double smlNum = pubUtils.getdouble(holder.etSmlNum.getText().toString());
        smlNum = pubUtils.round(smlNum, 2);
        double fstPackgene = pubUtils.getdouble(strs.get(i).getFstPackgene());
        double sndPackgene = pubUtils.getdouble(strs.get(i).getSndPackgene());
        double smlSale = pubUtils.getdouble(strs.get(i).getSmlSale());
        boolean flags = false;
        double number = fstNum * fstPackgene + sndNum * sndPackgene + smlNum;
        number = pubUtils.decimalRound(number, 2);
        // 超出库存时不接受输入
        if (!(pubUtils.getdouble(strs.get(i).getSmlGiftNum()) + number > pubUtils.getdouble(strs.get(i).getStoreNum()) + mList.get(position).getmSmlStock())
                || code || billType == 1 || !((mcode && saleorder == 25) || saleorder != 25)) {
            // Accepts when gift plus number does not exceed storeNum plus the ware's mSmlStock. It
            // also accepts when code is true, billType is 1, or saleorder is 25 with mcode false.
            // Example: gift 2, number 33, storeNum 30, stock 4 gives 35 > 34, which is rejected
            // unless one of those other cases holds.
            flags = true;
        }

        if (flags) {
            // Accepted input is written into order line i in place: total, description, fstNumber
            // and small number. The row text is refreshed and message 99 is sent.
            double totalSale = pubUtils.CalcTotalSale(number, fstPackgene, smlSale, pubUtils.getdouble(strs.get(i).getFstSale()));
            String num1 = pubUtils.SmlToFst(number, fstPackgene, sndPackgene);
            strs.get(i).setTotalSale(totalSale + "");
            String descNum = pubUtils.FstNumChanToDescNum(num1, strs.get(i).getFstUnit(), strs.get(i).getSndUnit(), strs.get(i).getWareUnit());
            String GiftString = strs.get(i).getGiftNumDesc();
            String PString = descNum;
            // Gift text is appended to the row text only; the stored descNum keeps just the
            // quantity.
            if (!TextUtils.isEmpty(GiftString)) {
                PString += ",赠:" + GiftString;
            }
            strs.get(i).setDescNum(descNum);
            strs.get(i).setFstNumber(num1);
            holder.tvTotalSale.setText(totalSale + "");
            strs.get(i).setSmlNumber(number + "");
            holder.saleNumTextView.setText(PString);

            handler.sendEmptyMessage(99);
            return;
        } else {
            // Rejected input leaves the order line unchanged and the typed text in place, and
            // selects it all. Message 97 carries the order index and the row position.
            if (num == 1) {
                holder.etFstNum.selectAll();
            } else if (num == 2) {
                holder.etSndNum.selectAll();
            } else if (num == 3) {
                holder.etSmlNum.selectAll();
            }
            Message message = new Message();
            message.what = 97;
            message.arg1 = i;
            message.arg2 = position;
            handler.sendMessage(message);
        }
    }

    /**
     * Wires a row's editor for order line position. The watcher goes on all three fields, and each
     * field's tag is set to it so getView can detach it on recycle. The tvMore link sends message
     * 98.
     */
    private void onClickListioner(final int position, ViewHolder holder,
                                  final ArrayList<SaleOrderInfo> saleOrders) {
        holder.etFstNum.addTextChangedListener(holder.myTextWatcher);
        holder.etSndNum.addTextChangedListener(holder.myTextWatcher);
        holder.etSmlNum.addTextChangedListener(holder.myTextWatcher);
        holder.etFstNum.setTag(holder.myTextWatcher);
        holder.etSndNum.setTag(holder.myTextWatcher);
        holder.etSmlNum.setTag(holder.myTextWatcher);
        holder.tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                message.what = 98;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Caches a row's child views together with its single watcher; stored as the row view's tag.
     */
    class ViewHolder {
        //商品名字
        private TextView wareNameTextView;
        //规格
        private TextView wareSpecTextView;
        private TextView wareIDTextView;
        private TextView packgeneNumTextView;
        private TextView saleNumTextView;
        //单选框
        private ImageView checkedImageView;
        private View editWareView;
        private TextView tvBarcode;
        private TextView tvSale;
        private TextView tvFstUnit;
        private TextView tvSndUnit;
        private TextView tvTotalSale;
        private TextView tvMore;
        private TextView tvSmlUnit;
        private EditText etFstNum;
        private EditText etSndNum;
        private EditText etSmlNum;
        private LinearLayout llFstNum;
        private LinearLayout llSndNum;
        /**
         * One watcher shared by the three quantity fields; which field changed is decided from
         * focus in afterTextChanged.
         */
        MyTextWatcher myTextWatcher;

        /**
         * Passes this holder along with the position and order index into the watcher.
         */
        public void updatePosition(int position, ArrayList<SaleOrderInfo> saleOrders2, int i) {
            myTextWatcher.updatePosition(position, this, saleOrders2, i);
        }
    }
}
