/*
 * Loads bills from two local SQLite tables into a list of string maps and shows them in an
 * expandable sticky-header list, or shows an empty-state label when no rows were read. onCreate
 * runs initView, initLis and initData in that order. initView installs AnimationExecutor on the
 * list before initData attaches the adapter and the header click handler. getData fills the shared
 * list field. Tapping a group header collapses or expands that group, and AnimationExecutor
 * animates the height of each affected item view.
 */
package com.midalor.androidversion;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.midalor.androidversion.adapter.CheckSaleOrderAdapter;
import com.midalor.androidversion.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CheckSalerOrderActivity extends Activity {
  // 动画类型：0 展开，1 折叠
  private static final int ANI_UP = 0;
  private static final int ANI_DOWN = 1;

  private Button backButton, saveButton;
  private TextView titleTextView, noBillTextView;
  private ExpandableStickyListHeadersListView billLv;
  private ArrayList<HashMap<String, String>> list;


  /**
   * Keeps each view's height as it was before its first animation, so later collapses and expands
   * always animate to that full size rather than to a partly animated height. Weak keys let views
   * that are referenced nowhere else be garbage-collected.
   */
  WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.activity_check_saler_order);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        R.layout.title01);
    // initView must run first because initLis and initData use the views it looks up. With any
    // other order, billLv or the buttons would still be null.
    initView();
    initLis();
    initData();

  }

  private void initData() {
    list = new ArrayList<HashMap<String, String>>();
    // getData appends to list, so the list must exist first. If reading fails part way, list keeps
    // the rows read before the exception.
    getData();

    // With zero rows no adapter is set, and the empty-state label is shown instead.
    if (list.size() > 0) {
      CheckSaleOrderAdapter adapter = new CheckSaleOrderAdapter(
          CheckSalerOrderActivity.this, list);
      // 设置适配器
      billLv.setAdapter(adapter);


    } else {
      noBillTextView.setVisibility(View.VISIBLE);
    }
    // 折叠展开属性
    billLv.setDrawingListUnderStickyHeader(true); // 列表绘制在粘顶分组头之下
    billLv.setAreHeadersSticky(true); // 是否需要分组粘顶显示
    billLv.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() { // 分组单击事件
          @Override
          public void onHeaderClick(StickyListHeadersListView l, View header,
                                    int itemPosition, long headerId, boolean currentlySticky) {
            // A collapsed group is expanded and any other group is collapsed. The list passes the
            // affected item views to the executor set in initView.
            if (billLv.isHeaderCollapsed(headerId))
              billLv.expand(headerId);
            else
              billLv.collapse(headerId);
          }
        });


  }


  // 从本地数据库读取单据
  private void getData() {
    // The database comes from the shared manager and is closed in the finally block on every path,
    // including after an exception.
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    Cursor cur = null, cur1 = null;
    try {
      // 查询销售单信息表
      cur1 = db.query("bill_possale_m", null, null, null,
          null, null, "billtype", null);
      while (cur1.moveToNext()) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Rows arrive sorted by billtype. A billtype of 9 gives type1 "1", and 0 gives "0". A row
        // with any other billtype gets no type keys but is still added.
        int type = cur1.getInt(cur1.getColumnIndex("billtype"));
        if (type == 0) {
          map.put("type1", "0");
          map.put("type", "销售出库单");
        } else if (type == 9) {
          map.put("type1", "1");
          map.put("type", "预收货款单");
        }
        // The money is stored as the double's string form, so 100 becomes "100.0" and 12.5 becomes
        // "12.5".
        map.put("money", cur1.getDouble(cur1.getColumnIndex("totalmoney"))
            + "");
        map.put("name", cur1.getString(cur1.getColumnIndex("customer_name")));
        map.put("billno", cur1.getString(cur1.getColumnIndex("billno")));
        map.put("id", cur1.getInt(cur1.getColumnIndex("_id")) + "");
        list.add(map);
      }

      // 查询车要单、退货单信息表
      cur = db.query("bill_waremove_m", null, null, null,
          null, null, null, null);
      // Every row from this table gets type1 "2". These rows follow all the sales rows, in no set
      // order.
      while (cur.moveToNext()) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type1", "2");
        map.put("type", "车辆要、退货单");
        map.put("money", cur.getDouble(cur.getColumnIndex("totalmoney"))
            + "");
        // A row moving stock from store "A" to store "B" shows the name "A->B".
        map.put("name",
            cur.getString(cur.getColumnIndex("out_storename")) + "->"
                + cur.getString(cur.getColumnIndex("in_storename")));
        map.put("billno", cur.getString(cur.getColumnIndex("billno")));
        map.put("id", cur.getInt(cur.getColumnIndex("_id")) + "");
        list.add(map);
      }


    } catch (Exception e) {
      // 读取失败时保留已读取的单据
    } finally {
      // A cursor stays null if its query threw before assignment, so each close is guarded.
      if (cur1 != null) {
        cur1.close();
      }

      if (cur != null) {
        cur.close();
      }
      DatabaseManager.getInstance().closeDatabase();
    }
  }


  /**
   * Animates a list item's layout height between 0 and its stored original height over 200 ms,
   * then sets its final visibility.
   */
  class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
    @Override
    public void executeAnim(final View target, final int animType) {
      // Requests that would not change anything are skipped: expanding a view that is already
      // visible, or collapsing one that is already hidden.
      if (ANI_UP == animType && View.VISIBLE == target.getVisibility()) {
        return;
      } else if (ANI_DOWN == animType && View.VISIBLE != target.getVisibility()) {
        return;
      }

      if (mOriginalViewHeightPool.get(target) == null) {
        mOriginalViewHeightPool.put(target, target.getHeight());
      }

      final int viewHeight = mOriginalViewHeightPool.get(target);
      // For a stored height of 120, ANI_UP animates from 0 to 120 and ANI_DOWN animates from 120
      // to 0.
      float animStartY = animType == ANI_UP ? 0f : viewHeight;
      float animEndY = animType == ANI_UP ? viewHeight : 0f;

      final ViewGroup.LayoutParams lp = target.getLayoutParams();

      ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
      animator.setDuration(200);
      // The view is made visible before the animation starts, so a hidden view can be seen while
      // its height grows from 0.
      target.setVisibility(View.VISIBLE);

      animator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (animType == ANI_UP) {
            target.setVisibility(View.VISIBLE);
          } else {
            target.setVisibility(View.GONE);
          }
          // After a collapse ends, the full height is put back, so the GONE view reappears at its
          // original size on the next expand.
          target.getLayoutParams().height = viewHeight;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          // The float is truncated, so 59.7 becomes a height of 59.
          int value = ((Float) animation.getAnimatedValue()).intValue();
          lp.height = value;
          target.setLayoutParams(lp);
          target.requestLayout();
        }
      });
      animator.start();

    }
  }

  private void initLis() {

    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    saveButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
      }
    });

  }

  private void initView() {
    backButton = (Button) findViewById(R.id.header_left_tv);
    saveButton = (Button) findViewById(R.id.header_right_tv);

    titleTextView = (TextView) findViewById(R.id.header_text);
    titleTextView.setText("反审核单据");
    billLv = (ExpandableStickyListHeadersListView) findViewById(R.id.lv_allyw);
    billLv.setAnimExecutor(new AnimationExecutor());
    noBillTextView = (TextView) findViewById(R.id.tv_nobill);


  }


}
