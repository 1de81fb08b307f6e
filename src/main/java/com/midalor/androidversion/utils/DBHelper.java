/*
 * Opens the app's local SQLite database file through one shared helper and brings older files up
 * to the schema of DATABASE_VERSION. getInstance lazily builds the single helper, and
 * SQLiteOpenHelper then calls onCreate or onUpgrade the first time the database is opened.
 * onUpgrade walks a chain of numbered steps. Each step tests oldVersion against one exact value,
 * applies that step's table creations and column additions, and then sets oldVersion to the next
 * value so the following step runs in the same call. A step that ends without advancing oldVersion
 * stops the chain, because every later step tests an exact value. tryExecSQL lets the later steps
 * run a statement on its own and drop its failure.
 */
package com.midalor.androidversion.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The constructor is private, so getInstance is the only way to obtain a helper, and every caller
 * in the process shares it together with the database connection that SQLiteOpenHelper keeps open.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String TAG = "DBHelper";
    // 如需更改数据库版本请在这里修改数据库版本 ,版本号若小于数据库版本一定会崩溃啊
    public static int DATABASE_VERSION = 29;

    private Context context;

    /**
     * Only builds the helper. SQLiteOpenHelper opens the file, and so runs onCreate or onUpgrade,
     * on the first getWritableDatabase or getReadableDatabase call rather than here.
     */
    private DBHelper(Context context) {
        // The name is an absolute path to mobilePos.db in the application's databases directory,
        // built from the build's application id. DATABASE_VERSION is read once here, so changing
        // it after the first getInstance call does not affect the existing helper.
        super(context, "/data/data/" + com.midalor.androidversion.BuildConfig.APPLICATION_ID + "/databases/mobilePos.db", null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Holds the one shared helper. It is volatile so that a thread which sees it as non-null in
     * the unlocked check also sees the fully constructed object.
     */
    private static volatile DBHelper DBHelper;

    /**
     * This is double-checked locking. The outer check skips the lock once the helper exists. The
     * inner check, made under the class lock, stops two threads that both saw null from each
     * building a helper. Only the context from the first call is kept; the arguments of later
     * calls are ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (DBHelper == null) {
            synchronized (DBHelper.class) {
                if (DBHelper == null) {
                    DBHelper = new DBHelper(context);
                }
            }
        }
        return DBHelper;
    }

    /**
     * Runs when the file has no stored version yet. It creates no tables, and onUpgrade is not
     * called in that case, so none of the upgrade steps below run for a new file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Called when the stored version is below DATABASE_VERSION, with the stored value as
     * oldVersion. The steps are plain ifs rather than else-ifs, so each reassigned oldVersion
     * carries into the next test. A file at 26 runs step 26, which sets 27; step 27 then sets 28;
     * then step 28 runs. newVersion is never read, so the last step decides where the chain ends.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 随着版本的更新数据库会有其中的修改如新增，更改，删除字段
        if (oldVersion == 1) {
            // Step 1 to 2. This transaction has no try or finally. If execSQL throws, the
            // exception leaves onUpgrade before endTransaction runs and before oldVersion is
            // advanced.
            db.beginTransaction();
            // With if not exists, the statement does nothing when customer_price is already
            // present. The composite key allows one sale price for each pair of customerid and
            // wareid.
            db.execSQL("create table if not exists customer_price(" +
                    "customerid integer default 0," +
                    "wareid integer default 0," +
                    "saleprice numeric(14,4) default 0," +
                    "primary key(customerid,wareid))");
            db.setTransactionSuccessful();
            db.endTransaction();
            oldVersion = 2;
        }
        if (oldVersion == 2) {
            db.beginTransaction();
            // Step 2 to 3. The tmp_ table gets its _id from AUTOINCREMENT, while salesman_picture
            // uses id as a plain integer primary key without AUTOINCREMENT. Apart from that, both
            // tables have the same picture columns.
            db.execSQL("create table if not exists tmp_salesman_picture(_id integer PRIMARY KEY AUTOINCREMENT,machineno varchar(30),buyerid integer,buyercode varchar2(30),buyername varchar2(30),operatorid integer,operatorcode varchar2(30),operatorname varchar2(30),customerid integer,customercode varchar2(30),customername varchar2(300),picturetype varcahr2(60),filename varchar2(300),localtime varchar2(30),longitude varchar2(20),latitude varchar2(20),address varchar2(300))");
            db.execSQL("create table if not exists salesman_picture(id integer PRIMARY KEY,machineno varchar(30),buyerid integer,buyercode varchar2(30),buyername varchar2(30),operatorid integer,operatorcode varchar2(30),operatorname varchar2(30),customerid integer,customercode varchar2(30),customername varchar2(300),picturetype varcahr2(60),filename varchar2(300),localtime varchar2(30),longitude varchar2(20),latitude varchar2(20),address varchar2(300))");
            // SQLite accepts the bracket-quoted names and the Oracle-style types used here and
            // further down, such as varchar2, NUMBER(12) and numeric(14,4). It maps them by type
            // affinity: varchar2 becomes TEXT because the name contains CHAR, and NUMBER becomes
            // NUMERIC. The sizes are not enforced. [_id] integer PRIMARY KEY is the rowid, so a
            // row inserted without an _id gets the next rowid.
            db.execSQL("Create  TABLE if not exists pre_possale_d(" +
                    "[id] integer,[billtype] int DEFAULT 0 ,[storehouseid] integer ,[wareid] integer ,[warecode] varchar(30) ,[warename] varchar(300) ,[wareunit] varchar(10) ,[warespec] varchar(100) ,[warebarcode] varchar(30) ,[colorcode] varchar(10) ,[colorname] varchar(30) ,[sizecode] varchar(10) ,[sizename] varchar(30) ,[fstpackgene] numeric(14,4) DEFAULT 0 ,[sndpackgene] numeric(14,4) DEFAULT 0 ,[Normal_SmlSale] numeric(14,4) DEFAULT 0 ,[fstsale] numeric(14,4) DEFAULT 0 ,[smlsale] numeric(14,4) DEFAULT 0 ,[fstnumber] varchar(30) ,[descnum] varchar(60) ,[smlnumber] numeric(14,4) DEFAULT 0 ,[totalsale] numeric(14,4) DEFAULT 0 ,[original_agiorate] numeric(6,2) DEFAULT 1 ,[agiorate] numeric(6,2) DEFAULT 1 ,[agiomoney] numeric(14,4) DEFAULT 0 ,[lowest_smlbatchprice] numeric(14,4) DEFAULT 0 ,[authorizerid] integer ,[_id] integer PRIMARY KEY ," +
                    "[RtnCause] integer ,[Memo] varchar(100) ,[fstunit] varchar(10) ,[sndunit] varchar(10) ) ");
            db.execSQL("Create  TABLE if not exists pre_possale_m( [_id] integer PRIMARY KEY ,[billno] varchar(30) ,[chosebillno] varchar(60) ,[customerid] integer ,[customer_name] varchar(300) ,[storehouseid] integer ,[store_name] varchar(100) ,[buyer] integer ,[buyer_name] varchar(100) ,[deptid] integer ,[operator] integer ,[operatorcode] varchar(30) ,[operatorname] varchar(30) ,[idate] datetime ,[agio_money] numeric(14,4) DEFAULT 0 ,[totalmoney] numeric(14,4) DEFAULT 0 ,[factpay] numeric(14,4) DEFAULT 0 ,[rtnmoney] numeric(14,4) DEFAULT 0 ,[machineno] varchar(30) ,[memberno] varchar(30) ,[cardcent] numeric(12,2) DEFAULT 0 ,[billtype] int DEFAULT 0 ,[spaymoney] varchar(100) ,[usestate] char(2) DEFAULT '01' ,[memo] varchar(300) ) ");
            // The key holds one row per cashbank_id for each pair of id and billtype, so a single
            // bill can carry several rows here, one for each cashbank_id.
            db.execSQL("Create  TABLE if not exists pre_possale_pay( [id] integer ,[billtype] int DEFAULT 0 ,[cashbank_id] integer ,[money] numeric(12,2) DEFAULT 0 ,[rtnmoney] numeric(12,2) DEFAULT 0 ,[factpay] numeric(12,2) DEFAULT 0 , Primary Key(id,billtype,cashbank_id) ) ");
            // Same layout as pre_possale_pay, keyed on payrcv_id instead, with cardno and
            // arrearmoney added.
            db.execSQL("Create  TABLE if not exists pre_possale_pay1( [id] integer ,[billtype] int DEFAULT 0 ,[payrcv_id] integer ,[money] numeric(12,2) DEFAULT 0 ,[rtnmoney] numeric(12,2) DEFAULT 0 ,[factpay] numeric(12,2) DEFAULT 0 ,[cardno] varchar(300) ,[arrearmoney] numeric(12,2) DEFAULT 0 , Primary Key(id,billtype,payrcv_id) ) ");
            db.setTransactionSuccessful();
            db.endTransaction();
            // Runs only after endTransaction, so it shows that step 2 got through without an
            // exception.
            LogUtil.e("\n\n\n\nok\n\n\n\n\n\n\n\n\n\n");
            oldVersion = 3;
        }
        // Step 3 to 4 runs with no transaction and no try of its own. A failure propagates out of
        // onUpgrade and leaves oldVersion at 3.
        if (oldVersion == 3){
            db.execSQL("Create Table if not exists ctm_prepayment_remainder(" +
                    "[customerid] integer,[customercode] varchar(20),[customername] varchar(100)," +
                    "[wareid] varchar(1000),[wareids] varchar(500),[waredesc] varchar(200)," +
                    "[fstpackgene] number(10,4) default 1,[sndpackgene] number(10,4) default 1," +
                    "[fstunit] varchar(10),[sndunit] varchar(10),[wareunit] varchar(10)," +
                    "[price] numeric(14,4) DEFAULT 0,[smlnumber] numeric(14,4) DEFAULT 0," +
                    "[advcharge] numeric(12,2) DEFAULT 0)");
            LogUtil.e("\n\n\n\nok\n\n\n\n\n\n\n\n\n\n");
            oldVersion = 4;
        }
        if (oldVersion == 4) {
            // Step 4 to 5. SQLite's ALTER TABLE ADD COLUMN has no if not exists form. Adding
            // billstate to a table that already has it therefore throws, and here nothing catches
            // that, so onUpgrade ends at this point.
            db.execSQL("alter table bill_possale_m add billstate varchar(2) default '01'");
            db.execSQL("alter table bill_waremove_m add billstate varchar(2) default '01'");
            db.execSQL("update bill_possale_m set billstate='01'");
            db.execSQL("update bill_waremove_m set billstate='01'");
            oldVersion = 5;
        }
        if (oldVersion==5){
            // Step 5 to 6 and the steps up to 16 share one form. Everything runs inside try, and
            // setTransactionSuccessful and the new oldVersion come last. Any failing statement
            // jumps to catch, the transaction ends without being marked successful, and oldVersion
            // keeps its value. Because each later step tests an exact value, none of them then
            // runs.
            db.beginTransaction();
            try {
                // Both advance-charge columns are added to all three header tables,
                // bill_possale_m, pre_possale_m and tmp_possale_m, and each defaults to 0 for
                // existing rows.
                db.execSQL("alter table bill_possale_m add addadvcharge numeric(12,2) DEFAULT 0");
                db.execSQL("alter table bill_possale_m add cutadvcharge numeric(12,2) DEFAULT 0");
                db.execSQL("alter table pre_possale_m add addadvcharge numeric(12,2) DEFAULT 0");
                db.execSQL("alter table pre_possale_m add cutadvcharge numeric(12,2) DEFAULT 0");
                db.execSQL("alter table tmp_possale_m add addadvcharge numeric(12,2) DEFAULT 0");
                db.execSQL("alter table tmp_possale_m add cutadvcharge numeric(12,2) DEFAULT 0");
                db.setTransactionSuccessful();
                oldVersion=6;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 6) {
            db.beginTransaction();
            try {
                // Step 6 to 7. The detail table repeats the column list of pre_possale_d from step
                // 2, including the _id rowid key.
                db.execSQL("create Table if not exists down_saleorder_d(" +
                        "[id] integer,[billtype] int DEFAULT 0," +
                        "[storehouseid] integer,[wareid] integer," +
                        "[warecode] varchar(30),[warename] varchar(300)," +
                        "[wareunit] varchar(10),[warespec] varchar(100)," +
                        "[warebarcode] varchar(30),[colorcode] varchar(10)," +
                        "[colorname] varchar(30),[sizecode] varchar(10)," +
                        "[sizename] varchar(30)," +
                        "[fstpackgene] numeric(14,4) DEFAULT 0," +
                        "[sndpackgene] numeric(14,4) DEFAULT 0," +
                        "[Normal_SmlSale] numeric(14,4) DEFAULT 0," +
                        "[fstsale] numeric(14,4) DEFAULT 0," +
                        "[smlsale] numeric(14,4) DEFAULT 0," +
                        "[fstnumber] varchar(30),[descnum] varchar(60)," +
                        "[smlnumber] numeric(14,4) DEFAULT 0," +
                        "[totalsale] numeric(14,4) DEFAULT 0," +
                        "[original_agiorate] numeric(6,2) DEFAULT 1," +
                        "[agiorate] numeric(6,2) DEFAULT 1," +
                        "[agiomoney] numeric(14,4) DEFAULT 0," +
                        "[lowest_smlbatchprice] numeric(14,4) DEFAULT 0," +
                        "[authorizerid] integer,[_id] integer PRIMARY KEY," +
                        "[RtnCause] integer,[Memo] varchar(100)," +
                        "[fstunit] varchar(10),[sndunit] varchar(10))");
                // DEFAULT (0) and DEFAULT ('01') in parentheses are valid SQLite default
                // expressions with the same effect as the bare literals. usestatecode starts as
                // '07' on new rows.
                db.execSQL("CREATE TABLE if not exists [down_saleorder_m] ([_id] integer PRIMARY KEY,  [billno] varchar(30), [customerid] integer, [customer_name] varchar(300), [storehouseid] integer,  [store_name] varchar(100), [buyer] integer, [buyer_name] varchar(100), [operator] integer, [operatorcode] varchar(30), [operatorname] varchar(30), [totalmoney] numeric(14,4) DEFAULT (0), [memo] varchar(300), [usestate] char(2) DEFAULT ('01'), usestatecode varchar(2) DEFAULT '07')");
                db.setTransactionSuccessful();
                oldVersion=7;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 7){
            db.beginTransaction();
            try {
                // Step 7 to 8. None of these CREATE TABLE statements use if not exists. If any of
                // these tables already exists, the step goes to catch and oldVersion stays at 7.
                db.execSQL("create table customer_costs(" +
                        "BILLTYPE  varCHAR2(30)," +
                        "BILLID    NUMBER(12)," +
                        " BILLNO       VARCHAR2(30)," +
                        "CUSTOMERID   NUMBER(12)," +
                        "  CUSTOMERNAME VARCHAR2(100) ," +
                        " COSTID       NUMBER(12) , " +
                        " COSTNAME     VARCHAR2(60) ," +
                        "BUYERID      NUMBER(12) ," +
                        "BUYERNAME    VARCHAR2(20)," +
                        " OPERATORID   NUMBER(12) ," +
                        "OPERATORNAME VARCHAR2(20) ," +
                        "MEMO         VARCHAR2(100) ," +
                        "WAREID       NUMBER  , " +
                        "WARENAME     VARCHAR2(100)," +
                        "WARESPEC     VARCHAR2(60) , " +
                        "FSTSALE      NUMBER ," +
                        "SMLSALE      NUMBER , " +
                        "SMLNUMBER    NUMBER  , " +
                        "TOTALMONEY   NUMBER  , " +
                        "DETAILMEMO   VARCHAR2(300)," +
                        "mobilecode varchar(30))");
                // tmp_ctm_warestock and ctm_warestock are created with the same columns, and step
                // 14 adds buyerid to both.
                db.execSQL("create table tmp_ctm_warestock(" +
                        "ID          NUMBER(12) ," +
                        "PDA_ID      NUMBER(12)," +
                        "CUSTOMERID  NUMBER(12), " +
                        "WAREID      NUMBER(12),  " +
                        "FSTPACKGENE NUMBER(10,4), " +
                        "SNDPACKGENE NUMBER(10,4) , " +
                        "FSTNUMBER   VARCHAR2(20) ," +
                        "FSTNUM_INT  NUMBER(10)  ," +
                        "SNDNUM_INT  NUMBER(10)  , " +
                        "SMLNUM_FLT  NUMBER(14,4) , " +
                        "FSTSALE     NUMBER(14,4) ,  " +
                        "SMLSALE     NUMBER(14,4) ," +
                        "STOCKNUM    NUMBER(14,4) , " +
                        "TOTALSALE   NUMBER(14,4) ," +
                        "DESCNUM     VARCHAR2(60) ," +
                        "PRODUCTDATE DATE ," +
                        "MATUREDATE  DATE," +
                        "PDADATE     DATE," +
                        "IDATE       DATE,mobilecode varchar(30))");
                db.execSQL("create table ctm_warestock(" +
                        "ID          NUMBER(12) ," +
                        "PDA_ID      NUMBER(12)," +
                        "CUSTOMERID  NUMBER(12), " +
                        "WAREID      NUMBER(12),  " +
                        "FSTPACKGENE NUMBER(10,4), " +
                        "SNDPACKGENE NUMBER(10,4) , " +
                        "FSTNUMBER   VARCHAR2(20) ," +
                        "FSTNUM_INT  NUMBER(10)  ," +
                        "SNDNUM_INT  NUMBER(10)  , " +
                        "SMLNUM_FLT  NUMBER(14,4) , " +
                        "FSTSALE     NUMBER(14,4) ,  " +
                        "SMLSALE     NUMBER(14,4) ," +
                        "STOCKNUM    NUMBER(14,4) , " +
                        "TOTALSALE   NUMBER(14,4) ," +
                        "DESCNUM     VARCHAR2(60) ," +
                        "PRODUCTDATE DATE ," +
                        "MATUREDATE  DATE," +
                        "PDADATE     DATE," +
                        "IDATE       DATE ,mobilecode varchar(30) " +
                        ")");
                // ID integer primary key makes ID the rowid, so each ID is unique and one is
                // assigned when a row is inserted without it.
                db.execSQL("create table PriceSystem(" +
                        "ID integer primary key ," +
                        "CODE varchar(20)," +
                        "NAME varchar(20)," +
                        "PARENTID integer" +
                        ")");
                // tmp_Vdr_ctm_info is created with mobilecode already, which is why it is not
                // among the ALTER statements that follow.
                db.execSQL("CREATE TABLE tmp_Vdr_ctm_info([id] integer,[code] varchar(20),[name] varchar(100),[address] varchar(100),[phone] varchar(60),[fax] varchar(60),[linkman] varchar(30),[linkman_phone] varchar(60),[pricesystem] int DEFAULT 1,[salesman] integer,[isvdr_ctm] char(1) DEFAULT '0',[searchnames] varchar(200),[customerkind] integer,[vendorkind] integer,[PayInAdv] numeric(12,2) DEFAULT 0,[AdvCharge] numeric(12,2) DEFAULT 0,[HavePayMoney] numeric(12,2) DEFAULT 0,[HaveGetMoney] numeric(12,2) DEFAULT 0,[memo] varchar(600),[longitude] varchar(100),[latitude] varchar(100),[vehicleline] integer DEFAULT 0,[mobilecode] VARCHAR(30))");
                // Twelve ALTER statements add mobilecode to existing tables. If any one of them
                // fails, for example because the table is missing or already has the column, the
                // whole step goes to catch and oldVersion stays at 7.
                db.execSQL("alter table buyer_visit_log add mobilecode varchar(30)");
                db.execSQL("alter table tmp_salesman_picture add mobilecode varchar(30)");
                db.execSQL("alter table bill_possale_m add mobilecode varchar(30)");
                db.execSQL("alter table tmp_buyer_visit_log add mobilecode varchar(30)");
                db.execSQL("alter table Tmp_possale_m add mobilecode varchar(30)");
                db.execSQL("alter table salesman_picture add mobilecode varchar(30)");
                db.execSQL("alter table Vdr_ctm_info add mobilecode varchar(30)");
                db.execSQL("alter table ctm_prepayment_remainder add mobilecode varchar(30)");
                db.execSQL("alter table customer_allbill add mobilecode varchar(30)");
                db.execSQL("alter table customer_price add mobilecode varchar(30)");
                db.execSQL("alter table customer_ware add mobilecode varchar(30)");
                db.execSQL("alter table customer_ware_trace add mobilecode varchar(30)");
                // StorehouseInfo gets parentid in the same step, so that change also depends on
                // every statement before it succeeding.
                db.execSQL("alter table StorehouseInfo add parentid integer");
                db.setTransactionSuccessful();
                oldVersion=8;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 8){
            db.beginTransaction();
            try {
                // Step 8 to 9. Both columns are added without defaults, so existing rows read NULL
                // for them.
                db.execSQL("alter table posusers add vehiclelines varchar2(100)");
                db.execSQL("alter table tmp_waremove add smlstocknum NUMERIC(14, 4)");
                db.setTransactionSuccessful();
                oldVersion=9;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 9){
            db.beginTransaction();
            try {
                // Step 9 to 10. The table is created without if not exists, so if it already
                // exists the step fails and stays at 9.
                db.execSQL("CREATE TABLE [customer_vehicleline](" +
                        "[customerid] NUMBER(12)," +
                        "[shopcode] VARCHAR2(30), " +
                        "[vehicleline] NUMBER(12)" +
                        ")");
                db.setTransactionSuccessful();
                oldVersion=10;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 10){
            db.beginTransaction();
            try {
                // Step 10 to 11. updatetime defaults to the string '0', so existing wareinfo rows
                // get '0' rather than NULL. mainStocknum and mainNumber are added with no default.
                db.execSQL("alter table customer_vehicleline add mobilecode VARCHAR(30)");
                db.execSQL("alter table wareinfo add mainStocknum NUMERIC(14, 4)");
                db.execSQL("alter table wareinfo add updatetime VARCHAR(30)  DEFAULT '0'");
                db.execSQL("alter table wareinfo add mainNumber VARCHAR(100)");
                // AUTOINCREMENT stops ids from being reused after rows are deleted; SQLite tracks
                // the last id in its sqlite_sequence table.
                db.execSQL("CREATE TABLE " +
                        "[resetLog](" +
                        " [id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "  [buyerid] INTEGER," +
                        "  [buyername] varcHAR," +
                        "  [opeaterid] INTEGER," +
                        " [opeatername] VARCHAR," +
                        "  [resettime] VARCHAR)");
                db.setTransactionSuccessful();
                oldVersion=11;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 11){
            db.beginTransaction();
            try {
                // Step 11 to 12. SQLite matches table names without regard to case, so
                // vdr_ctm_info here is the same table that step 7 altered as Vdr_ctm_info.
                // Existing customers start with a lineofcredit of 0.
                db.execSQL("alter table vdr_ctm_info add lineofcredit NUMBER(12, 2) DEFAULT 0");
                db.setTransactionSuccessful();
                oldVersion=12;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 12){
            db.beginTransaction();
            try {
                // Step 12 to 13. visitplanid has no default, so existing posusers rows read NULL.
                db.execSQL("alter table posusers  add visitplanid NUMBER(6) ");
                db.setTransactionSuccessful();
                oldVersion=13;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 13){
            db.beginTransaction();
            try {
                // Step 13 gives tmp_vdr_ctm_info the same lineofcredit column, with default 0,
                // that vdr_ctm_info got in step 11.
                db.execSQL("alter table tmp_vdr_ctm_info  add lineofcredit NUMBER(12, 2) DEFAULT 0 ");
                db.setTransactionSuccessful();
                oldVersion=14;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 14){
            db.beginTransaction();
            try {
                // Step 14 to 15. SQLite cannot change a table's primary key with ALTER, so
                // down_saleorder_m is rebuilt: a new table keyed on (_id, billno) is created, the
                // old one is dropped, and the new one is renamed into its place. In the new table
                // _id is no longer the rowid and is not filled in automatically.
                db.execSQL("CREATE TABLE [down_saleorder_m1](" +
                        " [_id] integer," +
                        "   [billno] varchar(30), " +
                        " [customerid] integer," +
                        "   [customer_name] varchar(300), " +
                        " [storehouseid] integer, " +
                        " [store_name] varchar(100), " +
                        "  [buyer] integer, " +
                        " [buyer_name] varchar(100), " +
                        " [operator] integer, " +
                        " [operatorcode] varchar(30), " +
                        "  [operatorname] varchar(30), " +
                        "[totalmoney] numeric(14, 4) DEFAULT (0), " +
                        "[memo] varchar(300), " +
                        "  [usestate] char(2) DEFAULT ('01'), " +
                        " [usestatecode] varchar(2) DEFAULT '07', " +
                        "  PRIMARY KEY([_id], [billno])" +
                        ")");
                // buyerid is added to both warestock tables from step 7, with no default.
                db.execSQL("alter table tmp_ctm_warestock  add buyerid number(12)");
                db.execSQL("alter table ctm_warestock  add buyerid number(12)");
                // The detail rows are deleted, and the old header rows go with the dropped table
                // without being copied. No saved order survives this step, and headers and details
                // stay consistent with each other.
                db.execSQL("delete from down_saleorder_d ");
                // The drop has to come before the rename, because otherwise the rename would clash
                // with the existing down_saleorder_m.
                db.execSQL("drop table down_saleorder_m");
                db.execSQL("alter table down_saleorder_m1 rename to down_saleorder_m");
                // billno is added to the now empty detail table, matching the billno that is part
                // of the new header key.
                db.execSQL("alter table down_saleorder_d add billno varchar ");
                db.setTransactionSuccessful();
                oldVersion=15;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        // Step 15 to 16. From here on several catch blocks print nothing, so a failure in them
        // leaves no trace in the log and simply stops the chain at that version.
        if (oldVersion == 15){

            db.beginTransaction();
            try {
                // productdate is added as plain varchar to wareinfo and to the four sale detail
                // tables.
                db.execSQL("alter table wareinfo add productdate varchar");
                db.execSQL("alter table tmp_possale add productdate varchar");
                db.execSQL("alter table tmp_possale_d add productdate varchar");
                db.execSQL("alter table bill_possale_d add productdate varchar");
                db.execSQL("alter table pre_possale_d add productdate varchar");
                db.setTransactionSuccessful();
                oldVersion=16;
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion == 16){

            db.beginTransaction();
            try {
                // Step 16 to 17. execSQL accepts the trailing semicolon inside the string.
                // CTM_SHOPCODE defaults to 'ALL' and is part of the key, so a row inserted without
                // a shop code is keyed under 'ALL'.
                db.execSQL("CREATE TABLE WAREPRESENT_DPDGRADE(" +
                        "BILLID NUMBER(12),BILLNO VARCHAR2(20)," +
                        "STARTDATE DATE, ENDDATE DATE, " +
                        "CUSTOMERID NUMBER(12)," +
                        "CTM_SHOPCODE VARCHAR2(200) DEFAULT 'ALL', " +
                        "PRESENTTYPE NUMBER(2) DEFAULT 1, " +
                        "PAIDCOST_MODE NUMBER(2) DEFAULT 1, " +
                        "REFERENCETYPE NUMBER(2) DEFAULT 1, " +
                        "SWAREIDS VARCHAR2(4000), " +
                        "MAXNUM_WAREIDS VARCHAR2(4000)," +
                        " PRIMARY KEY(BILLID,CUSTOMERID,CTM_SHOPCODE));");

                // The key (ID, SELLNUM, WAREID) lets a ware appear once under a given ID for each
                // sellnum value.
                db.execSQL("CREATE TABLE BILL_PRESENT_D( " +
                        "ID NUMBER(12), " +
                        " sellnum Number(14,4) default 0," +
                        " WAREID NUMBER(12)," +
                        " IWARECODE VARCHAR2(30), " +
                        "FSTPACKGENE NUMBER(10,4) DEFAULT 1, " +
                        " SNDPACKGENE NUMBER(10,4) DEFAULT 1," +
                        " FSTSALE NUMBER(14,4) DEFAULT 0," +
                        " SMLSALE NUMBER(14,4) DEFAULT 0, " +
                        "PRESENTNUM NUMBER(12,2) DEFAULT 0," +
                        " SWWAREIDS VARCHAR2(500), " +
                        " SWNUMS VARCHAR2(60), " +
                        " ROW_ID NUMBER(12), PRIMARY KEY(ID,SELLNUM,WAREID) );");
                db.setTransactionSuccessful();
                oldVersion=17;
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }

        }
        if (oldVersion==17){
            db.beginTransaction();
            try {
                // Step 17 to 18. With if not exists, the CREATE passes when tmp_salepro is already
                // present, but any other failure of it skips to the outer catch and leaves
                // oldVersion at 17.
                db.execSQL("CREATE TABLE if not exists [tmp_salepro](" +
                        " [id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        " [swareid] VARCHAR, " +
                        "[presentnum] NUMBER, " +
                        " [wareid] VARCHAR)");
                // The inner try swallows only this ALTER's failure, for example when issalepro
                // already exists. The step still commits the new table and advances to 18.
                try {
                    db.execSQL("alter table tmp_possale add issalepro varchar DEFAULT 0");
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
                oldVersion=18;
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion==18){
            db.beginTransaction();
            try {
                // From here on, ALTERs are grouped in inner try blocks, and each statement of a
                // group runs through tryExecSQL. A failing statement, for example adding a column
                // that already exists, is skipped alone: the rest of its group and the other
                // groups still run, and the statements that succeeded are committed with the
                // step. If tmp_waremove already has mark, the four other mark columns are added.
                try {
                    tryExecSQL(db, "alter table tmp_waremove add mark VARCHAR(1) DEFAULT 0");
                    tryExecSQL(db, "alter table tmp_waremove_m add mark VARCHAR(1) DEFAULT 0");
                    tryExecSQL(db, "alter table bill_waremove_m add mark VARCHAR(1) DEFAULT 0");
                    tryExecSQL(db, "alter table tmp_waremove_d add mark VARCHAR(1) DEFAULT 0");
                    tryExecSQL(db, "alter table bill_waremove_d add mark VARCHAR(1) DEFAULT 0");
                } catch (Exception e) {
                }
                try {
                    tryExecSQL(db, "alter table tmp_waremove add memo VARCHAR(300)");
                    tryExecSQL(db, "alter table tmp_waremove_d add memo VARCHAR(300)");
                    tryExecSQL(db, "alter table bill_waremove_d add memo VARCHAR(300)");
                } catch (Exception e) {
                }
                try {
                    tryExecSQL(db, "alter table tmp_waremove add maturedate DATETIME");
                    tryExecSQL(db, "alter table tmp_waremove_d add maturedate DATETIME");
                    tryExecSQL(db, "alter table bill_waremove_d add maturedate DATETIME");
                } catch (Exception e) {
                }
                try {
                    tryExecSQL(db, "alter table tmp_waremove add productdate DATETIME");
                    tryExecSQL(db, "alter table tmp_waremove_d add productdate DATETIME");
                    tryExecSQL(db, "alter table bill_waremove_d add productdate DATETIME");
                } catch (Exception e) {
                }
                // Committing and advancing are reached even when every statement above failed, so
                // the version moves on to 19 either way.
                try {
                    db.setTransactionSuccessful();
                    oldVersion=19;
                } catch (Exception e) {
                }
            } finally {
                db.endTransaction();
            }

        }
        // Step 19 to 20 follows the same form as step 18. The key of areainfo is the text code,
        // not the integer id, so codes must be unique while ids may repeat.
        if (oldVersion==19){
            db.beginTransaction();
            try {
                try {
                    tryExecSQL(db, "CREATE TABLE if not exists [areainfo](" +
                            " [id] integer, " +
                            "[code] varchar Primary Key , " +
                            "[name] varchar, " +
                            "[parentid] integer" +
                            ")");
                    // vdr_ctm_info and tmp_vdr_ctm_info both get area, just as both got
                    // lineofcredit in steps 11 and 13.
                    tryExecSQL(db, "alter table vdr_ctm_info add area integer");
                    tryExecSQL(db, "alter table tmp_vdr_ctm_info add area integer");
                } catch (Exception e) {
                }
                try {
                    db.setTransactionSuccessful();
                    oldVersion=20;
                } catch (Exception e) {
                }
            } finally {
                db.endTransaction();
            }

        }
        // Step 20 to 21. billmemo goes onto the four sale detail tables, and agiorate goes onto
        // the three header tables.
        if (oldVersion==20){
            db.beginTransaction();
            try {
                try {
                    tryExecSQL(db, "alter table tmp_possale add billmemo VARCHAR ");
                    tryExecSQL(db, "alter table tmp_possale_d add billmemo VARCHAR ");
                    tryExecSQL(db, "alter table bill_possale_d add billmemo VARCHAR ");
                    tryExecSQL(db, "alter table pre_possale_d add billmemo VARCHAR ");
                } catch (Exception e) {
                }
                try {
                    // On the header tables agiorate defaults to 0, whereas the detail tables
                    // created in steps 2 and 6 declare agiorate with a default of 1.
                    tryExecSQL(db, "alter table bill_possale_m add agiorate NUMERIC DEFAULT 0 ");
                    tryExecSQL(db, "alter table tmp_possale_m add agiorate NUMERIC DEFAULT 0 ");
                    tryExecSQL(db, "alter table pre_possale_m add agiorate NUMERIC DEFAULT 0 ");
                } catch (Exception e) {
                }
                try {
                    db.setTransactionSuccessful();
                    oldVersion=21;
                } catch (Exception e) {
                }
            } finally {
                db.endTransaction();
            }

        }
        // Step 21 to 22 returns to the earlier form. The CREATE runs directly in the outer try, so
        // if it fails oldVersion stays at 21.
        if (oldVersion==21){
           db.beginTransaction();
           try {
               db.execSQL("create table if not exists rtndebtbill(debtbillid integer,money numeric(14, 4)," +
                       "rtnbillid integer, state INTEGER DEFAULT 0)");
               db.setTransactionSuccessful();
               oldVersion=22;
           } catch (Exception e) {
           } finally {
               db.endTransaction();
           }
       }
        if (oldVersion==22){
            db.beginTransaction();
            try {
                try {
                    // Step 22 to 23 calls execSQL directly inside an inner try, which works like
                    // tryExecSQL. A failing ALTER, for example when flag is already on
                    // VehicleLine, is dropped and the step still advances to 23.
                    db.execSQL("alter table VehicleLine add flag INTEGER");

                } catch (Exception e) {
                }
                try {
                    db.setTransactionSuccessful();
                    oldVersion=23;
                } catch (Exception e) {
                }
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion==23){
            db.beginTransaction();
            try {
                try {
                    // Step 23 to 24. Ten columns are added, each through its own tryExecSQL call:
                    // cutadv_agiorate and cutadvold on the three _m header tables, and mark on
                    // bill_possale_d, tmp_possale_d, pre_possale_d and tmp_possale.
                    tryExecSQL(db, "alter table bill_possale_m add cutadv_agiorate NUMERIC");
                    tryExecSQL(db, "alter table tmp_possale_m add cutadv_agiorate NUMERIC");
                    tryExecSQL(db, "alter table pre_possale_m add cutadv_agiorate NUMERIC");

                    tryExecSQL(db, "alter table pre_possale_m add cutadvold NUMERIC");
                    tryExecSQL(db, "alter table bill_possale_m add cutadvold NUMERIC");
                    tryExecSQL(db, "alter table tmp_possale_m add cutadvold NUMERIC");
                    tryExecSQL(db, "alter table bill_possale_d add mark integer DEFAULT 0");
                    tryExecSQL(db, "alter table tmp_possale_d add mark integer DEFAULT 0");
                    tryExecSQL(db, "alter table pre_possale_d add mark integer DEFAULT 0");
                    tryExecSQL(db, "alter table tmp_possale add mark integer DEFAULT 0");
                } catch (Exception e) {
                }
                try {
                    db.setTransactionSuccessful();
                    oldVersion=24;
                } catch (Exception e) {
                }
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion==24){
            db.beginTransaction();
            try {
                try {
                    // Step 24 to 25. isgift defaults to 0 on the two waremove detail tables and on
                    // tmp_waremove.
                    tryExecSQL(db, "alter table bill_waremove_d add isgift integer DEFAULT 0");
                    tryExecSQL(db, "alter table tmp_waremove_d add isgift integer DEFAULT 0");
                    tryExecSQL(db, "alter table tmp_waremove add isgift integer DEFAULT 0");

                } catch (Exception e) {
                }
                try {
                    db.setTransactionSuccessful();
                    oldVersion=25;
                } catch (Exception e) {
                }
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion==25){
            db.beginTransaction();
            try {
                try {
                    // Step 25 to 26 has the same form as step 22. If lastvisitdate already exists,
                    // the failure is dropped and oldVersion still reaches 26.
                    db.execSQL("alter table vdr_ctm_info add lastvisitdate DATE");
                } catch (Exception e) {
                }
                try {
                    db.setTransactionSuccessful();
                    oldVersion=26;
                } catch (Exception e) {
                }
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion==26){
            db.beginTransaction();
            try {
                // Step 26 to 27. This CREATE runs outside the inner group, directly in the outer
                // try. If it fails, the ALTERs below are skipped and oldVersion stays at 26; if
                // not exists stops an existing table from causing that.
                db.execSQL(" CREATE TABLE if not exists WARE_COMBINATIONSPLIT(" +
                        "  BILLID NUMBER(12)," +
                        "  COMBINATION_SPLIT VARCHAR2(1) DEFAULT '1'," +
                        "  M_WAREID NUMBER(12)," +
                        "  M_SMLNUMBER NUMBER(12) DEFAULT 1," +
                        "  M_SMLPURCHASE NUMBER(14,4) DEFAULT 0," +
                        "  M_SMLSALEPRICE NUMBER(14,4) DEFAULT 0," +
                        "  D_WAREID NUMBER(12)," +
                        "  D_SMLPURCHASE NUMBER(14,4) DEFAULT 0," +
                        "  D_SMLSALEPRICE NUMBER(14,4) DEFAULT 0," +
                        "  D_SMLNUMBER NUMBER(12,2) DEFAULT 0," +
                        "  PRIMARY KEY(BILLID,M_WAREID,D_WAREID));");
                try {
                    // rtnstorehouseid and swwareids are added one statement at a time, so any of
                    // these columns may already exist without stopping the step.
                    tryExecSQL(db, "alter table bill_possale_m add rtnstorehouseid integer");
                    tryExecSQL(db, "alter table tmp_possale_m add rtnstorehouseid integer");
                    tryExecSQL(db, "alter table pre_possale_m add rtnstorehouseid integer");
                    tryExecSQL(db, "alter table tmp_possale add rtnstorehouseid integer");
                    tryExecSQL(db, "alter table tmp_possale add swwareids VARCHAR(1000)");
                    tryExecSQL(db, "alter table tmp_possale_d add swwareids VARCHAR(1000)");
                    tryExecSQL(db, "alter table bill_possale_d add swwareids VARCHAR(1000)");
                    tryExecSQL(db, "alter table pre_possale_d add swwareids VARCHAR(1000)");
                } catch (Exception e) {
                }
                // Reached even when every ALTER above failed, because tryExecSQL never throws.
                db.setTransactionSuccessful();
                oldVersion=27;
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion==27){
            // Logs oldVersion, which is 27 at this point whatever version the file started at.
            LogUtil.e("数据库版本-"+oldVersion);
            //ware_multipst
            db.beginTransaction();
            try {
                // A statement of this group that fails is skipped alone; the remaining ones, down
                // to the productdate columns, still run, and the step goes on to the second group.
                try {
                    // The key (multipst_billid, customerid, shopcode), with shopcode defaulting to
                    // 'all', follows the same shape as WAREPRESENT_DPDGRADE from step 16.
                    tryExecSQL(db, "CREATE TABLE ware_multipst("+
                            "  multipst_billid number(12),"+
                            "  multipst_billno varchar2(30),"+
                            "  multipst_name varchar2(100),"+
                            "  customerid number(12),"+
                            "  shopcode varchar2(200) default 'all',"+
                            "  so_startdate date,  "+
                            " so_enddate date,"+
                            "  presenttype number(2) default 1,"+
                            "  paidcost_mode number(2) default 1,"+
                            "  so_limitnum number(14,4) default 0,"+
                            "  ctm_limitnum number(14,4) default 0,"+
                            "  so_salednum number(14,4) default 0,"+
                            "  swareidwithnums varchar2(1000),"+
                            "  pwareidwithnums varchar2(1000),"+
                            "  primary key(multipst_billid,customerid,shopcode) "+
                            " )");
                    // The three multipst_ columns are added to five sale detail tables, for
                    // fifteen ALTER statements in all.
                    tryExecSQL(db, "alter table tmp_possale add multipst_billno varchar");
                    tryExecSQL(db, "alter table tmp_possale_d add multipst_billno varchar");
                    tryExecSQL(db, "alter table bill_possale_d add multipst_billno varchar");
                    tryExecSQL(db, "alter table pre_possale_d add multipst_billno varchar");
                    tryExecSQL(db, "alter table down_saleorder_d add multipst_billno varchar");
                    tryExecSQL(db, "alter table tmp_possale add multipst_name varchar");
                    tryExecSQL(db, "alter table tmp_possale_d add multipst_name varchar");
                    tryExecSQL(db, "alter table bill_possale_d add multipst_name varchar");
                    tryExecSQL(db, "alter table pre_possale_d add multipst_name varchar");
                    tryExecSQL(db, "alter table down_saleorder_d add multipst_name varchar");
                    tryExecSQL(db, "alter table tmp_possale add multipst_num NUMERIC(14, 4) DEFAULT 0");
                    tryExecSQL(db, "alter table tmp_possale_d add multipst_num NUMERIC(14, 4) DEFAULT 0");
                    tryExecSQL(db, "alter table bill_possale_d add multipst_num NUMERIC(14, 4) DEFAULT 0");
                    tryExecSQL(db, "alter table pre_possale_d add multipst_num NUMERIC(14, 4) DEFAULT 0");
                    tryExecSQL(db, "alter table down_saleorder_d add multipst_num NUMERIC(14, 4) DEFAULT 0");

                    tryExecSQL(db, "CREATE TABLE [enterpriseinfo](" +
                            "[name] VARCHAR, " +
                            "[address] VARCHAR, "+
                            " [phone] VARCHAR," +
                            "[fax] VARCHAR," +
                            "[linkman] VARCHAR, " +
                            "[taxid] VARCHAR, "+
                            " [longitude] NUMERIC, " +
                            "[latitude] NUMERIC)");
                    tryExecSQL(db, "alter table tmp_waretotal add productdate varchar");
                    tryExecSQL(db, "alter table down_saleorder_d add productdate varchar");
                    //新增保质期
                } catch (Exception e) {
                }
                try {
                    // Unlike the first group, these statements call execSQL directly. The CREATEs
                    // pass if their tables already exist, but the wareinfo ALTERs throw if the
                    // barcode columns are already there. That skips SALE_LAST_AVGPRICE,
                    // setTransactionSuccessful and oldVersion=28, so step 28 does not run in this
                    // call.
                    db.execSQL("CREATE TABLE if not exists warebatchtime(wareid integer,billno varchar(60),stock_num numeric(14, 4) DEFAULT 0,productdate varchar)");
                    db.execSQL("create table if not exists saleforstock (sale_billid integer,wareid integer,warenum numeric(14,4),sproductdate varchar," +
                                            "wproductdate varchar,wbillno varchar,issale INTEGER DEFAULT 0)");
                    db.execSQL("alter table wareinfo add fstibarcode varchar2(1500)");
                    db.execSQL("alter table wareinfo add sndibarcode varchar2(1500)");
                    db.execSQL("alter table wareinfo add sglibarcode varchar2(1500)");
                    db.execSQL("CREATE TABLE if not exists SALE_LAST_AVGPRICE(" +
                                            "  WAREID NUMBER(12), " +
                                            " CUSTOMERID NUMBER(12), " +
                                            " AVG_SMLSALE NUMBER(18,6) DEFAULT 0, " +
                                            " AVG_FSTSALE NUMBER(18,6) DEFAULT 0, " +
                                            " PRIMARY KEY(WAREID,CUSTOMERID))");
                    db.setTransactionSuccessful();
                    oldVersion=28;
                } catch (Exception e) {
                }
            } finally {
                db.endTransaction();
            }

        }
        if (oldVersion==28){
            db.beginTransaction();
            try {
                // Step 28 is the last step and does not move oldVersion on, because no step
                // follows it. As in the other steps, its catch swallows a failure and onUpgrade
                // returns normally.
                db.execSQL("CREATE TABLE if not exists [vdrctm_lendback_num_v_sum](" +
                        "[vdrctm_id] NUMBER(22) " +
                            ",[billmark] CHAR(4)" +
                            " ,[wareid] NUMBER(22) , " +
                            "[fstunit] VARCHAR2(10) ," +
                            " [sndunit] VARCHAR2(10) ," +
                            "[smallunit] VARCHAR2(10) ," +
                            "[fstnum_int] NUMBER(22) , " +
                            "[sndnum_int] NUMBER(22) ," +
                            "[smlnum_flt] NUMBER(22) ,"+
                            "[sndpackgene] NUMBER(22) DEFAULT 1,"+
                            "[smlnumber] NUMBER(22),"+
                            " [descnum] VARCHAR2(151) " +
                            " )");
                // paidmoney starts at 0 on down_saleorder_m, the table rebuilt in step 14.
                db.execSQL("alter table down_saleorder_m add paidmoney numeric(14,4) DEFAULT 0");
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    // 单独执行一条升级语句：失败（如列已存在、表缺失）只跳过这一条，同组其余语句照常执行
    private static void tryExecSQL(SQLiteDatabase db, String sql) {
        // Because the exception is caught here, the inner catch blocks around groups of tryExecSQL
        // calls are never reached by a failing statement, and the caller simply continues with the
        // next statement.
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

}
