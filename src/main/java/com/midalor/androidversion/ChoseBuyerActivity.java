/*
 * Lets the user pick a salesperson from a list filtered by a name substring and returns the choice
 * to the caller. Each search shows a progress dialog and runs SearchBuyersThread on a pool thread.
 * That thread fills buyerinfos from either the server or a local table, depending on the addtm
 * extra, and then posts message 0. The handler cancels the dialog and binds the rows on the main
 * thread. Tapping a row finishes the activity with an "ID,NAME,CODE" string in the result intent.
 */
package com.midalor.androidversion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择业务员
 *
 */
public class ChoseBuyerActivity extends Activity {
  private Button backButton;
  private TextView titleTextView;
  private List<FileBean> mDatas = new ArrayList<FileBean>();
  private ListView mTree;
  private SimpleAdapter mAdapter;
  private CrashApplication publicValues;
  private ProgressDialog pd;
  private ArrayList<HashMap<String, String>> buyerinfos = null;
  private int addtm = 0;// 是否支持离线新增0不支持，1支持
  private EditText etQuary;
  private TextView tvQuary;
  private LinearLayout llQuary;

  /**
   * The handler is created on the main thread, so handleMessage runs there and can update views
   * after the background search.
   */
  Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        pd.cancel();
        mDatas.clear();
        if ((buyerinfos != null) && (buyerinfos.size() > 0)) {
          // CODE fills tv2 and NAME fills tv1 in each row.
          mAdapter = new SimpleAdapter(
              ChoseBuyerActivity.this,
              buyerinfos,
              R.layout.item_chosebuyer_layout,
              new String[] {"CODE", "NAME" },

              new int[] { R.id.tv2, R.id.tv1, });
          mTree.setAdapter(mAdapter);

          // 条目单击事件
          mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

              HashMap<String, String> item = buyerinfos.get(position);

              // Values are trimmed and joined with commas, so ID "12", NAME "N" and CODE "007"
              // give "12,N,007".
              String buyerinfo = item.get("ID").toString().trim() + ","
                  + item.get("NAME").toString().trim() + ","
                  + item.get("CODE").toString().trim();

              Intent data = new Intent();
              data.putExtra("buyerinfo", buyerinfo);
              // The caller gets the choice through the "buyerinfo" extra, with result code
              // RESULT_CANCELED.
              setResult(RESULT_CANCELED, data);
              finish();
            }

          });

        } else {
          // A null or empty result clears the list and shows a toast.
          mTree.setAdapter(null);
          Toast.makeText(ChoseBuyerActivity.this, "获取业务员信息不成功",
              Toast.LENGTH_SHORT).show();
        }
      }
    }

  };

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.onlylistview);
    MobileApplication.getInstance().addActivity(this);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        R.layout.title_onlyleft);

    MobileApplication.getInstance().addActivity(this);
    publicValues = (CrashApplication) getApplication();

    backButton = (Button) findViewById(R.id.header_left_tv);
    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();

      }
    });
    titleTextView = (TextView) findViewById(R.id.header_text);
    titleTextView.setText("选择业务员");

    mTree = (ListView) findViewById(R.id.id_tree);

    // The default of 0 selects the server query below.
    addtm = getIntent().getIntExtra("addtm", 0);

    // 查询条件
    llQuary = (LinearLayout) findViewById(R.id.ll_quary);
    llQuary.setVisibility(View.VISIBLE);
    tvQuary = (TextView) findViewById(R.id.tvSrhWares);
    etQuary = (EditText) findViewById(R.id.ed_name);
    tvQuary.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        SrhBuyers();


      }
    });

    // The first search runs with an empty field, so the pattern '%%' matches every non-null name.
    SrhBuyers();

  }

  class SearchBuyersThread implements Runnable {
    public void run() {
      // The search runs off the main thread. It replaces the buyerinfos field, which the handler
      // reads only after the message below arrives.
      Message msg = handler.obtainMessage();
      if (addtm == 0) {
        // 单引号转义，避免拼接进SQL的查询条件改变语句
        String strCmd = "SELECT ID,CODE,NAME FROM PeopleInfo WHERE UseState<>'02' and NAME like "
            + "'%" + etQuary.getText().toString().trim().replace("'", "''") + "%' order by NAME";

        buyerinfos = httpConn.getTableInfos("getTableContexts", strCmd,
            "ID,CODE,NAME", publicValues.getSrvUrl());
      } else {
        // The local branch passes the name pattern as a bound argument instead of inlining it, and
        // orders the rows by name.
        buyerinfos = pubUtils
            .sltGetTableInfos(ChoseBuyerActivity.this,
                "PeopleInfo", new String[]{"ID", "CODE",
                    "NAME"}, "name like ? ",
                new String[]{"%"
                    + etQuary.getText().toString().trim()
                    + "%"},

                null, null, "name", null);
      }

      msg.what = 0;
      // The message is sent only after buyerinfos has been assigned, so the handler sees the new
      // rows.
      handler.sendMessage(msg);
    }
  }

  private void SrhBuyers() {

    // Each search creates a new dialog, and the handler cancels the one held in pd at that moment.
    pd = new ProgressDialog(this);
    pd.setTitle("获取业务员信息");
    pd.setMessage("正在从服务器获取数据，请稍候...");
    pd.show();

    ThreadPoolManager.getInstance().execute(new SearchBuyersThread());

  }

}
