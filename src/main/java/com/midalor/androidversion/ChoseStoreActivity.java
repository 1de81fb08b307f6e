/*
 * Lets the user pick one node from a tree of stores, customer kinds, vehicle lines, expense types
 * or price systems and returns it to the caller. onCreate reads chosetype and mark and sets the
 * title. SrhStores then shows a progress dialog and runs SearchStoresThread on the thread pool.
 * That thread looks up the root id and rows for the chosen kind over HTTP, or from the local
 * database for expense types in offline mode. It stores them in rootid and storeinfos and posts
 * message 0. The main-thread handler builds FileBean nodes under an "all" root, fills the tree,
 * and on a leaf click returns "id,name" and finishes.
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.androidversion.entity.Node;
import com.midalor.androidversion.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ChoseStoreActivity extends Activity {
    private Button backButton;// 返回按钮
    private TextView titleTextView; // 标题

    /**
     * Picks the title, the root lookup and the tables queried in SearchStoresThread; it defaults
     * to 1 when the extra is absent.
     */
    private int choseType;// 1 选择所属仓库 2 选择客户分类 3 选择所属线路 4 选择费用类型
    // 5 选择价格体系
    private int mark;

    private ProgressDialog pd;// 联网时进度条
    private CrashApplication publicValues;// 存放各种全局参数
    /**
     * Written by SearchStoresThread and read by the handler after message 0; each row maps the
     * columns ID, CODE, NAME and PARENTID to strings, and null means the lookup failed.
     */
    private ArrayList<HashMap<String, String>> storeinfos = null;
    /**
     * Id of the tree root; -1 marks a failed root lookup and makes the thread skip the row query.
     */
    private int rootid = 0;
    private ListView mTree;
    /**
     * 新建的树形节点的排列
     */
    private List<FileBean> mDatas = new ArrayList<FileBean>();
    private TreeListViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.onlylistview);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_onlyleft);
        MobileApplication.getInstance().addActivity(this);

        publicValues = (CrashApplication) getApplication();

        Intent intent = this.getIntent();
        choseType = intent.getIntExtra("chosetype", 1);// 1
        // 选择所属仓库
        // 2
        // 选择客户分类
        // 3
        // 选择所属线路
        // 4
        // 选择费用类型
        // 5
        // 选择价格体系
        mark = intent.getIntExtra("mark", 0);

        // 绑定界面标签
        backButton = (Button) findViewById(R.id.header_left_tv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.header_text);

        if (choseType == 1) {
            titleTextView.setText("选择库房");
        } else if (choseType == 2) {
            titleTextView.setText("选择客户分类");
        } else if (choseType == 3) {
            titleTextView.setText("选择所属线路");
        } else if (choseType == 4) {
            titleTextView.setText("选择费用类型");
        } else if (choseType == 5) {
            titleTextView.setText("选择价格体系");
        }

        mTree = (ListView) findViewById(R.id.id_tree);

        SrhStores();// 检索数据
    }

    /**
     * 显示进度条并启动线程检索数据
     */
    private void SrhStores() {
        pd = new ProgressDialog(this);
        pd.setTitle("获取信息");
        pd.setMessage("正在从服务器获取数据，请稍候...");
        pd.show();
        // Work leaves the main thread here; the handler cancels the dialog when message 0 arrives.
        ThreadPoolManager.getInstance().execute(new SearchStoresThread());// 启动线程获取数据
    }

    class SearchStoresThread implements Runnable {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            Message m = handler.obtainMessage();

            String str = "";// SQL语句

            if (choseType == 1)// 1 选择所属仓库
            {
                // 取得根结点，编号为X
                String rootstr = httpConn.getHttpString("getFieldAsString",
                        "SELECT nvl(to_char(id),'0') FROM storehouseinfo WHERE code='X'",
                        publicValues.getSrvUrl());
                // Either error marker from httpConn sets rootid to -1; an empty answer is read as
                // root id 0.
                if (rootstr.equals("ERR_CONN") || rootstr.equals("ERR_GETRST"))// 获取网络或数据信息失败时
                {
                    rootid = -1;
                } else {
                    rootid = pubUtils.getInt(TextUtils.isEmpty(rootstr) ? "0"
                            : rootstr);
                }
                // 默认所有库房
                str = "SELECT ID,CODE,NAME,PARENTID FROM StorehouseInfo WHERE Code<>'X' and UseState<>'02' and length(name)>0 order by name";

                // With mark 1, a user who holds permission 612 but not 614 sees only the local and
                // main store ids, e.g. id in(3,1) when the local store is 3 and the main store is
                // 1.
                if (mark == 1) {
                    if (pubUtils.getPermission(ChoseStoreActivity.this, "612",
                            publicValues)
                            && !pubUtils.getPermission(ChoseStoreActivity.this,
                            "614", publicValues)) {
                        str = "SELECT ID,CODE,NAME,PARENTID FROM StorehouseInfo WHERE id in("
                                + publicValues.getLocalStoreID()
                                + ","
                                + publicValues.getMainStoreID()
                                + ") order by name";
                    }
                }
            } else if (choseType == 2)// 2 选择客户分类
            {
                String rootstr = httpConn.getHttpString("getFieldAsString",
                        "SELECT nvl(to_char(id),'0') FROM customerKind WHERE code='X'",
                        publicValues.getSrvUrl());// 取得根结点
                if (rootstr.equals("ERR_CONN") || rootstr.equals("ERR_GETRST"))// 获取网络或数据信息失败时
                {
                    rootid = -1;
                } else {
                    rootid = pubUtils.getInt(TextUtils.isEmpty(rootstr) ? "0"
                            : rootstr);
                }
                str = "SELECT ID,CODE,NAME,PARENTID FROM CustomerKind WHERE Code<>'X' and UseState<>'02' and length(name)>0  order by name";
            } else if (choseType == 3)// 3 选择所属线路
            {
                String rootstr = httpConn.getHttpString("getFieldAsString",
                        "SELECT nvl(to_char(id),'0') FROM vehicleLine WHERE code='X'",
                        publicValues.getSrvUrl());// 取得根结点
                if (rootstr.equals("ERR_CONN") || rootstr.equals("ERR_GETRST"))// 获取网络或数据信息失败时
                {
                    rootid = -1;
                } else {
                    rootid = pubUtils.getInt(TextUtils.isEmpty(rootstr) ? "0"
                            : rootstr);
                }
                str = "SELECT ID,CODE,NAME,PARENTID FROM VehicleLine WHERE Code<>'X' and UseState<>'02'  and length(name)>0 order by name";
            } else if (choseType == 4)// 4 选择费用类型
            {
                // Mode 0 fetches over the network; mode 1 reads the local database.
                if (publicValues.getGetDataMode() == 0)// 联网获取数据
                {
                    String factcodeStr = httpConn
                            .getHttpString(
                                    "getFieldAsString",
                                    "SELECT factcode FROM accountingtitle WHERE id=43",
                                    publicValues.getSrvUrl());
                    if (factcodeStr.equals("ERR_CONN") || factcodeStr.equals("ERR_GETRST"))// 获取网络或数据信息失败时
                    {
                        rootid = -1;
                    } else {
                        rootid = 43;
                    }
                    // Prefix match on the fact code of account 43: if it is "6601", a length of 4
                    // keeps the rows whose FactCode starts with "6601". Id 43 itself is excluded
                    // because it becomes the root.
                    str = "SELECT ID,CODE,NAME,PARENTID FROM AccountingTitle WHERE Substr(FactCode,1,"
                            + factcodeStr.length()
                            + ")='"
                            + factcodeStr
                            + "' and UseState<>'02' and length(name)>0  and id<>43 order by name";
                } else if (publicValues.getGetDataMode() == 1)// 不联网获取数据
                {
                    String rootstr = pubUtils.sltGetFieldAsString(
                            ChoseStoreActivity.this, "accountingtitle",
                            "factcode", "id=?", new String[]{"43"});// 取得根结点
                    // Offline, the root is always 43, and the local lookup is not checked for
                    // errors.
                    rootid = 43;
                    str = "SELECT ID,CODE,NAME,PARENTID FROM AccountingTitle WHERE Substr(FactCode,1,"
                            + rootstr.length()
                            + ")='"
                            + rootstr
                            + "' and UseState<>'02'  and length(name)>0 and id<>43 order by name";
                }
            } else if (choseType == 5)// 5 选择价格体系
            {
                String rootstr = httpConn.getHttpString("getFieldAsString",
                        "SELECT nvl(to_char(id),'0') FROM PriceSystem WHERE code='X'",
                        publicValues.getSrvUrl());// 取得根结点
                if (rootstr.equals("ERR_CONN") || rootstr.equals("ERR_GETRST"))// 获取网络或数据信息失败时
                {
                    rootid = -1;
                } else {
                    rootid = pubUtils.getInt(TextUtils.isEmpty(rootstr) ? "0"
                            : rootstr);
                }
                str = "SELECT ID,CODE,NAME,PARENTID FROM PriceSystem WHERE Code<>'X' and UseState<>'02' and length(name)>0 order by name";
            }

            // The offline expense-type case reads rows from the local AccountingTitle table
            // through sltGetTableInfos with bound arguments, ordered by name; every other case
            // sends str to the server.
            if (choseType == 4 && publicValues.getGetDataMode() == 1) {
                String rootstr = pubUtils.sltGetFieldAsString(
                        ChoseStoreActivity.this, "AccountingTitle", "factcode",
                        "id=?", new String[]{"43"});// 取得根结点
                rootid = 43;
                storeinfos = pubUtils.sltGetTableInfos(
                        ChoseStoreActivity.this,
                        "AccountingTitle",// 表名
                        new String[]{"ID,CODE,NAME,PARENTID"},// 要检索的列名
                        "substr(factcode,1," + rootstr.length() + ")=? and id<>?",// where
                        // 子句
                        new String[]{rootstr, "43"},// where 参数
                        null, null, "name", null);
            } else {
                // A failed root lookup skips the row query, so the handler sees null and shows the
                // error toast.
                if (rootid == -1) {
                    storeinfos = null;
                } else {
                    storeinfos = httpConn.getTableInfos("getTableContexts", str,
                            "ID,CODE,NAME,PARENTID", publicValues.getSrvUrl());
                }
            }

            // Sent in every case, including failure, so the handler always cancels the progress
            // dialog.
            m.what = 0;
            handler.sendMessage(m);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)// 展示检索到的树形信息
            {
                pd.cancel();
                mDatas.clear();

                // Null and empty results both count as failure; the tree stays empty and the user
                // can only go back.
                if (storeinfos == null || storeinfos.size() <= 0) {
                    Toast.makeText(ChoseStoreActivity.this, "网络不通!获取信息不成功",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The "all" node takes id rootid and parent -1, so rows whose PARENTID equals
                    // rootid hang under it.
                    mDatas.add(new FileBean(rootid, -1, "全部"));
                    for (int a = 0, len = storeinfos.size(); a < len; a++) {
                        HashMap<String, String> info = new HashMap<String, String>();
                        info = storeinfos.get(a);
                        // ID and PARENTID strings are converted with pubUtils.getInt; NAME becomes
                        // the node label.
                        mDatas.add(new FileBean(pubUtils.getInt(info.get("ID")
                                .toString()), pubUtils.getInt(info
                                .get("PARENTID").toString()), info.get("NAME")
                                .toString()));
                    }
                    try {
                        mAdapter = new SimpleTreeAdapter<FileBean>(mTree,
                                ChoseStoreActivity.this, mDatas, 10);
                        mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                            @Override
                            public void onClick(Node node, int position) {
                                // Only leaves return a choice; clicks on other nodes do nothing
                                // here.
                                if (node.isLeaf())// 对叶子节点做处理
                                {
                                    // Returned under the storeinfo extra as "id,name", e.g.
                                    // "12,Main" for node 12 named Main, with result code 0.
                                    String storeinfo = node.getId() + ","
                                            + node.getName();
                                    Intent intent = new Intent();
                                    intent.putExtra("storeinfo", storeinfo);
                                    setResult(0, intent);
                                    finish();
                                }
                            }
                        });
                        mTree.setAdapter(mAdapter);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
