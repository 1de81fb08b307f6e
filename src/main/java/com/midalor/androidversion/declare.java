/*
 * Gathers the app's shared constants and a few mutable static fields in one class with no methods,
 * so other code refers to them by name. It holds the names of downloaded data tables with display
 * labels matched by index, and string keys ending in _PARANAME that name stored settings. It also
 * holds numeric codes for bill types and other actions, demo defaults, printing option values, and
 * the location of the local database. Nothing runs here except the field initializers, which run
 * once when the class is first used.
 */
package com.midalor.androidversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Every member is static, so callers read them through the class name. The only state that can
 * change after loading is the non-final fields near the end and the contents of the arrays and
 * list.
 */
public class declare {
	/**
	 * Table names for the download step, in download order, 33 entries. DOWNFILENAMES1 holds the
	 * label for each one at the same index. Adding, removing or reordering an entry here needs the
	 * same change there, or labels shift onto the wrong tables. The array is final but its
	 * elements are not, so any code can still overwrite an entry.
	 */
	public static final String[] DOWNFILENAMES = new String[] {"normalparasetup",		   //公用参数
		"payrcvmode",			//支付方式
		"peopleinfo",			//业务员信息
		"posusers",				//登陆信息
		"storehouseinfo",		//仓库信息
		"kindinfo",				//品名信息
		"wareinfo",				//商品基本信息
		"warebatchtime",		//商品批次信息
		"AccountingTitle",		//会计科目信息
		"Customer_Ware",		//客户商品某品名信息
		"Customer_Ware_Trace",	//客户商品某品名追溯信息
		"vdr_ctm_info",			//客户基本信息
		"CustomerKind",			//客户分类信息
		"enterpriseinfo",		//企业信息
		"BarcodeInfo",			//商品条码信息
		"Bill_ChkAcnt_m",		//账户流水帐
		"CustomTypes",			//巡店拍照功能
		"WareStockNum",			//商品库存
		"ctm_prepayment_remainder",//客户预收余款
		"customer_allbill",		//历史费用
		"customer_costs",		//客户支付项目
		"PriceSystem",			//价格体系
		"VehicleLine",			//业务员线路信息
		"BILL_PRESENT_D",		//赠品优惠（多个相加）
		"WAREPRESENT_DPDGRADE",	//店店惠信息
		"ware_multipst",	//商品计价条件
		"customer_vehicleline",   //客户当前线路
		"WarePriceSystem",	//商品体系价格
		"areainfo",	//大区信息
		"WARE_COMBINATIONSPLIT", //商品组合信息
		"SALE_LAST_AVGPRICE",
		"vdrctm_lendback_num_v_sum",
		"down_saleorder_m"
	};
	
	/**
	 * Labels matched by index to DOWNFILENAMES. For example, index 6 pairs "wareinfo" with "商品信息".
	 * The label at a given index is the string itself; the trailing comments repeat those of
	 * DOWNFILENAMES. Labels are not unique: indexes 23 and 24 are both "促销信息", so a search by
	 * label finds index 23 first.
	 */
	public static final String[] DOWNFILENAMES1 = new String[] {"配置信息",		   //公用参数
		"支付方式",			//支付方式
		"业务员信息",			//业务员信息
		"登陆信息",				//登陆信息
		"车辆库房信息",		//仓库信息
		"商品分类",				//品名信息
		"商品信息",				//商品基本信息
		"商品批次信息",		//商品批次信息
		"会计科目",		//会计科目信息
		"客户销售记录",		//客户商品某品名信息
		"商品价格记录",	//客户商品某品名追溯信息
		"客户信息",			//客户基本信息
		"客户分类",			//客户分类信息
		"公司信息",		//企业信息
		"商品条码信息",			//商品条码信息
		"账存批次信息",		//账户流水帐
		"巡店拍照类型",			//巡店拍照功能
		"商品库存信息",			//商品库存
		"客户预收款",//客户预收余款
		"客户欠款",		//历史费用
		"历史费用",		//客户支付项目
		"价格体系",			//价格体系
		"线路信息",			//业务员线路信息
		"促销信息",	//赠品优惠（多个相加）
		"促销信息",	//店店惠信息
		"组合搭赠",	//商品计价条件
		"当前线路客户",	//客户当前线路
		"商品体系价格",//商品体系价格
		"区域信息",	//大区信息
		"商品组合",
		"末次售价",
		"借货数据",
		"配送订单"
	};
	
	/**
	 * Eighteen table names. Seven of them, customer_vehicleline, ctm_prepayment_remainder,
	 * customer_costs, customer_allbill, Customer_Ware, Customer_Ware_Trace and vdr_ctm_info, are
	 * also download tables in DOWNFILENAMES. "tmp_ctm_warestock" appears twice, so a loop over
	 * this array meets that name twice.
	 */
	public static final String[] RESETCTMIDS1 = new String[] {"buyer_visit_log","tmp_salesman_picture",
		"bill_possale_m","history_wareprice","tmp_buyer_visit_log","tmp_ctm_warestock","Tmp_possale_m",
		"tmp_ctm_warestock","salesman_picture","customer_vehicleline","ctm_prepayment_remainder",
		"ctm_warestock","customer_costs","customer_allbill","customer_price",
		"Customer_Ware","Customer_Ware_Trace","vdr_ctm_info"};
	
	public static final String APPENDCTMPRICESYS_PARANAME = "appendctmpricesys";
	public static final int ADV = 777;
	public static final String CTMADV_PARANAME = "ctmadv";//客户当前紧急信息
	public static final String ADVERTHOTLINE_PARANAME = "adverthotline";//紧急电话
	/**
	 * One shared, public, non-final formatter. SimpleDateFormat keeps internal state and is not
	 * synchronized, so calls from several threads at once can garble output. Any code may also
	 * replace it. The pattern turns a day into eight digits, year then month then day, with no
	 * separators, using the default time zone.
	 */
	public static SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Store settings come in pairs: an id key and a name key. The variants ending in "1" are
	 * separate keys with their own stored values, not aliases of the plain ones.
	 */
	public static final String LSTOREID_PARANAME = "localstoreid";
	public static final String LSTORENAME_PARANAME = "localstorename";
	
	public static final String MSTOREID_PARANAME = "mainstoreid";
	public static final String MSTORENAME_PARANAME = "mainstorename";
	
	//移入移出
	public static final String MISTOREID_PARANAME = "moveinstoreid";
	public static final String MISTORENAME_PARANAME = "moveinstorename";
	
	//移入
	public static final String MISTOREID_PARANAME1 = "moveinstoreid1";
	public static final String MISTORENAME_PARANAME1 = "moveinstorename1";
		
	//销售退货
	public static final String SSTOREID_PARANAME = "stnstoreid";
	public static final String SSTORENAME_PARANAME = "stnstorename";
	
	//销售退货
	public static final String SSTOREID_PARANAME1 = "stnstoreid1";
	public static final String SSTORENAME_PARANAME1 = "stnstorename1";
	
	//销售订单（配送单）
	public static final String SALOREID_PARANAME = "salestoreid";
	/**
	 * The name key's text ("saleorderstorename") does not share the id key's prefix
	 * ("salestoreid"). Match stored entries by these exact strings, not by a pattern.
	 */
	public static final String SALORENAME_PARANAME = "saleorderstorename";

	//销售订单（配送单）
	public static final String SALOREID_PARANAME1 = "salestoreid1";
	public static final String SALORENAME_PARANAME1 = "saleorderstorename1";
	
	public static final String ISSALEORDER_PARANAME = "issaleorder";
	public static final String WAREUNIT_PARANAME = "wareunit";
	public static final String SMLUNIT_PARANAME = "smlunit";
	public static final String FSTUNIT_PARANAME = "fstunit";
	public static final String HOTLINE_PARANAME = "hotline";//我的电话
	
	
	//以下为参数表里面的常量
	public static final String SNDUNIT_PARANAME = "sndunit";
	public static final String RUNPAPER_PARANAME = "runpaper";
	public static final String USERCODE_PARANAME = "usercode";//用户代码
	public static final String USERPSD_PARANAME = "userpsd";//用户密码
	public static final String HEADER1_PARANAME = "header1";//页头1
	public static final String SCANNERCODE_PARANAME = "scannercode";//扫描前缀
	public static final String ISCHANGE_PARANAME = "isurlchange";//是否更改地址
	public static final String TERNIMALNO_PARANAME = "terminalno";//终端号
	public static final String PAYMONEY_PARANAME = "isRcvMoney";//是否收款
	public static final String ISSHOW_PARANAME = "isshow";//是否参数显示
	
	public static final String SALERTNLASTSALE_PARANAME = "salertnlastsale";//退货永远按最后一次售价退货
	
	public static final String REGCODE_PARANAME = "regcode";//注册码
	public static final String ISLOCALCHANGE_PARANAME = "islocalchange";//是否同步本地地址或者端口
	public static final String SRVIP_PARANAME = "websrvip";//服务器ip或者url路径
	public static final String SRVPORT_PARANAME = "websrvport";//服务端口
	public static final String SRVFILE_PARANAME = "websrvfile";//服务名字
	public static final String SRVPATH_PARANAME = "websrvpath";//站点名字
	public static final String SRVURL_PARANAME = "websrvurl";//服务url
	
	public static final String LASTDOWNTIME_PARANAME = "lastdowntime";//最后一次下载数据时间
	public static final String SAVEPSD_PARANAME = "issavepsd";//是否保存密码
	public static final String BUYERID_PARANAME = "buyerid";//客户ID
	public static final String BUYERNAME_PARANAME = "buyername";//客户名字
	public static final String BUYERTYPE_PARANAME = "buyertype";//客户类型
	public static final String USERID_PARANAME = "userid";//用户ID
	public static final String USERNAME_PARANAME = "username";//用户名称
	public static final String PRINTBILL_PARANAME = "isPrintBill";//是否打印小票
	/**
	 * BLUETOOTHADDR_PARANAME and BTADDRESS_PARANAME hold the same text, as do
	 * BLUETOOTHNAME_PARANAME and BTNAME_PARANAME. Either name of a pair reads and writes the same
	 * entry.
	 */
	public static final String BLUETOOTHADDR_PARANAME = "bluetoothaddress";//蓝牙地址
	public static final String BLUETOOTHNAME_PARANAME = "bluetoothname";
	public static final String BTADDRESS_PARANAME = "bluetoothaddress";
	public static final String BTNAME_PARANAME = "bluetoothname";
	public static final String DATE_PARANAME = "mydate";
	public static final String FLOWNO_PARANAME = "flowno";//流水号
	public static final String COMPANYCHOP_PARANAME = "companychop";//客户单位盖章
	public static final String BILLCOPIES_PARANAME = "billcopies";//打印份数
	public static final String HEADER2_PARANAME = "header2";//打印小票抬头名
	public static final String FOOTER1_PARANAME = "footer1";//页脚1
	public static final String FOOTER2_PARANAME = "footer2";//页脚2
	public static final String ISPASS_PARANAME = "ispass";//审核本地单据
	public static final String NETTYPE_PARANAME = "nettype";//网络类型
	/**
	 * Expected values are PAPERWIDTH_80 or PAPERWIDTH_58, declared further down.
	 */
	public static final String PAPERWIDTH_PARANAME = "paperwidth";//纸张宽度
	/**
	 * Expected values are PRINTPRICE_LARGE or PRINTPRICE_SMALL, declared further down.
	 */
	public static final String PRINTPRICE_PARANAME ="printprice";//打印小票金额价格，取值为大单位和小单位
	public static final String PRINTCOLLECT_PARANAME = "printcollect";//打印小票期间合计
	public static final String PRINTAVAILABLEDAYS_PARANAME ="printavailabledays";//打印小票可用天数
	public static final String ISPRINTGIFTMONEY_PARANAME ="isprintgiftmoney";//是否打印赠品金额
	public static final String CASHSUBJECTID_PARANAME = "cashsubjectid";//现金的科目ID
	public static final String USERREGISTERED_PARANAME = "userregistered";//用户是否注册
	public static final String MODIPRICE_PARANAME = "modiprice";//改价
	public static final String LEAVESHOP_PARANAME = "leaveshop";//离店
	public static final String MYBILLTYPE_PARANAME = "mybilltype";//类型
	public static final String MODILOCALPARA_PARANAME = "modifylocalpara";//修正本地运行参数
	public static final String CTMDEBT_PARANAME = "ctmdebt";
	public static final String VEHICLELINES_PARANAME = "vehiclelines";
	public static final String SHEBEI_PARANAME = "shebei";//设备
	public static final String PDAIMEI_PARANAME = "pdaimei";//IMEI码
	public static final String PROGVER_PARANAME = "progver";//程序版本
	public static final String PRINTFONTSIZE_PARANAME = "PrintFontSize";//打印机字体
	public static final String PRINTNAMEFONTSIZE_PARANAME = "PrintNAMEFontSize";//打印机字体
	public static final String PRINTTITLEFONTSIZE_PARANAME ="PrintTitleFontSize";//大标题打印字体
	public static final String PRINTWARENAMEFONTSIZE_PARANAME ="PrintwarenameFontSize";//商品名字打印字体
	public static final String PRINTMONEYFONTSIZE_PARANAME ="PrintMoneyFontSize";//打印机金额字体
	public static final String TAKEPHOTOTYPE_PARANAME ="takephototype";//拍照类型
	/**
	 * Constants ending in _CODE are numeric strings, separate from the _PARANAME key strings.
	 * Several settings have both, such as SEESTOCK_CODE "612" with SEESTOCK_PARANAME "seestock".
	 */
	public static final String ISPRINTCOLLECT_CODE ="154";//是否打印合计信息
	public static final String PRINTMODE_PARANAME ="PrintMode";
	public static final String PRINTALLSIZEBIG = "PrintAllSizeBig";
	public static final String SALERTNSTOREISRTN_PARANAME = "salertnstoreisrtn";//销售退货仓库管控
	public static final String PRINTBARCODE_PARANAME = "printbarcode";//打印条码
	/**
	 * The key's value is meant to be one of the two label strings below. Code comparing against
	 * them must match the exact Chinese text.
	 */
	public static final String COUNTWARESTYLE = "countwarestyle";//合计方式
	public static final String COUNTWARESTYLEB = "大单位合计";
	public static final String COUNTWARESTYLES = "小单位合计";
	public static final String EDITWARETYPE_PARANAME = "editwaretype";
	public static final String TERMINALCHECKED_PARANAME = "terminalchecked";//终端是否到达过
	
	public static final String SHOWPAYSTYLE_PARANAME = "ShowPayStyle";//显示支付方式

	/**
	 * Three edition codes that can be compared with the value stored under PROGVER_PARANAME.
	 */
	public static final String PROGVER_PRO = "Z06";
	public static final String PROGVER_ENT = "Z08";
	public static final String PROGVER_ALL = "Z10";
	public static final int OFFSETADVID = 100;
	public static final int ADDSETADVID = 101;
	public static final String COORTYPE = "bd09ll";//百度坐标类型
	public static final String BAIDUMAP_PRODNAME = "hcSoftware";
	public static final String SEESTOCK_PARANAME = "seestock";//检查库存（送货单）
	public static final int EDITHISDATA_MODE = 1;//修改历史数据
	public static final int CANCELHISDATA_MODE = 2;//作废历史数据
	public static final String GETDATAMODE_PARANAME = "getdatamode";//获取的数据的类型

	/**
	 * Demo counterparts of the server settings keyed by websrvport, websrvip, websrvfile and
	 * websrvpath.
	 */
	public static final String TSRVPORT = "80";//服务端口（演示）
	public static final String TSRVIP = "demo.example";//服务器ip或者url路径（演示）
	public static final String TSRVPAGE="service1.asmx";//服务名字（演示）
	public static final String TSRVPATH = "wsatest2";//站点名字（演示）
	
	/**
	 * Bill type codes. All 25 values in this group are distinct, so a switch or comparison on a
	 * bill type can tell each one apart. Two-digit and three-digit codes such as 51, 61, 551 and
	 * 661 are separate types, not variants chosen by digit.
	 */
	public static final int BILLTYPE_SALE = 0;
	public static final int BILLTYPE_SALERTN = 1;
	public static final int BILLTYPE_RTNGOODS = 2;
	
	public static final int BILLTYPE_RCVMONEY = 3;
	public static final int BILLTYPE_PAYMONEY = 4;
	public static final int BILLTYPE_PAYMONEY2 = 42;
	/**
	 * Protected, unlike its neighbours, so only this package and subclasses can see it.
	 */
	protected static final int BILLTYPE_PAYMONEY3 = 46;
	
	public static final int BILLTYPE_MOVEIN = 5;
	public static final int BILLTYPE_MOVEOUT = 6;
	public static final int BILLTYPE_MOVEINX = 51;
	public static final int BILLTYPE_MOVEOUTX = 61;
	public static final int BILLTYPE_BORRIN = 661;//借货
	public static final int BILLTYPE_RTNBORRIN = 662;//退还借货
	
	public static final int BILLTYPE_ADVCHARGE = 9;//转款
	
	public static final int BILLTYPE_CHANGE = 66;
	public static final int BILLTYPE_CHANGEIN = 551;
	public static final int BILLTYPE_CHANGEOUT = 552;
	
	public static final int BILLTYPE_SAMECHANGEIN = 553;
	public static final int BILLTYPE_SAMECHANGEOUT = 554;
	public static final int BILLTYPE_SALEORDER = 8;//预售
	public static final int BILLTYPE_SALECUTADV = 21;
	public static final int BILLTYPE_SPECIALSALE = 22;
	public static final int BILLTYPE_MULTIPST = 23;//计价销售
	public static final int BILLTYPE_RTNMULTIPST = 13;//计价销售申请过来的退货
	public static final int BILLTYPE_SALERTNADV = 12;
	
	/**
	 * Upper bound on rows fetched per download request. A table larger than this needs more than
	 * one request: 2500 rows take three, at 1000, 1000 and 500.
	 */
	public static final int MAXREC_DOWN = 1000;//每次下载通用的最大数据条数
	
	public static final String SEESELFSTOCK_PARANAME = "seeselfstock";//己条码扫描销售退货看己仓库库存
	
	public static final String SEESELFSTOCK_CODE = "614";//己条码扫描销售退货看己仓库库存
	public static final String GETSERVERDATE_CODE = "150";//获取服务器时间
	
	/**
	 * Yes and no are stored as these Chinese words, so setting checks compare strings, not
	 * booleans.
	 */
	public static final String BOOLEAN_YES = "是";
	public static final String BOOLEAN_NO = "否";
	
	
	/**
	 * Demo customer and store defaults. TSTOREID/TSTORENAME and TMAINSTOREID/TMAINSTORENAME mirror
	 * the local and main store keys above.
	 */
	public static final String TBUYERNAME = "李明";
	public static final int TBUYERID = 10;
	
	public static final int TSTOREID = 21;
	public static final String TSTORENAME = "1号车";
	
	public static final int TMAINSTOREID = 1;
	public static final String TMAINSTORENAME = "库房";
	public static final String TTERMINALNO = "001";//终端号演示版
	
	public static final String REPEATADDWARE_CODE = "158";//账上是否允许有重复品名的商品
	public static final String SEESTOCK_CODE = "612";//检查库存（送货单）
	public static final String GETSERVERDATE_PARANAME = "getserverdate";//获取服务器时间指令
	public static final String REPEATADDWARE_PARANAME = "repeataddware";//账上是否允许有重复品名的商品
	
	/**
	 * These two ints tell where data is read from: 1 for local, 0 for remote.
	 */
	public static final int LOCALMODE = 1;//本地数据获取
	public static final int REMOTEMODE = 0;//远程数据获取
	
	public static final String ENTERSHOP_ONLYSCANCODE_CODE = "611";//进店只允许扫描商品
	public static final String ISONLYSCANSTYLE_PARANAME = "isOnlyScanStyle";//进店只允许扫描商品
	
	public static final String PRINTPRICE_LARGE = "大单位售价";
	public static final String PRINTPRICE_SMALL = "小单位售价";
	
	public static final String PAPERWIDTH_80 = "80mm";
	public static final String PAPERWIDTH_58 = "58mm";
	
	/**
	 * The standard Bluetooth Serial Port Profile UUID, used to open an RFCOMM connection to a
	 * serial-port device.
	 */
	public static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Integer action codes. The values from here to CTMDEBT/RTNISADDPRODUCTDATE do not repeat one
	 * another or ADV, MOLING, CTMLOCATION, SALEORDERP, CTMSTORE, SALERORDER or CHAOPER. This lets
	 * one handler compare a returned code against all of them; a new code must avoid every value
	 * already used.
	 */
	public static final int ALTERBILL = 894;
	public static final int ALTERPRICESYS = 893;//修改价格体系
	public static final int SPECIALSALE = 891;//优惠销售
	public static final int ALTERSALE = 890;//修改销售单
	public static final int HISTORYSALE = 882;
	public static final int SEESTORES = 883;//查看所有车辆仓库库存
	public static final int SETTING = 884;//系统设置
	public static final int CREDIT = 885;//欠款
	public static final int PREPRINT = 887;//预打印
	public static final int ADDCTM = 999;//增加用户信息
	public static final int ALTERCTMINFO = 900;//修改用户信息
	
	public static final int MOVEOUTSTORE = 666;
	public static final int MOVEINSTORE = 888;
	public static final int SALERTN = 895;
	public static final int PROFIT = 896;
	public static final int ENTERTAKEPHOTO = 897;
	public static final int LEAVETAKEPHOTO = 898;
	public static final int HISPAY = 899;
	public static final int MYLOCATION = 881;//我的位置信息
	public static final int SALENOGIFT = 901;
	public static final int GOTOGETLOCATION = 902;
	public static final int ENTERSHOPVISIT = 903;
	public static final int ENTERSHOPOUT = 904;
	public static final int ISADDGIFT = 905;
	public static final int CTMDEBT = 906;
	public static final int RTNISADDPRODUCTDATE = 907;
	public static final int SHOPDISTENCE = 30000;
	/**
	 * Display filters stored as digit strings "0" to "3", so comparisons must use string equality.
	 */
	public static final String SHOWSTYLE_ONLYAND = "3";//显示含和同部门
	public static final String SHOWSTYLE_ONLY = "2";//显示有库存的
	public static final String SHOWSTYLE_NOSTORE = "1";
	public static final String SHOWSTYLE_ALL = "0";//显示全部

	public static final int CASHPAYID = 6;//现金
	
	public static final int SALEORDERP = 333;
	public static final int CTMSTORE = 892;
	public static final int SALERORDER = 222;
	public static final int CHAOPER = 55;
	
	//选择项的类别
	public static final int CHOSESTORE = 1;
	public static final int CHOSECTMKIND = 2;
	public static final int CHOSECTMLINE = 3;
	public static final int CHOSECOSTTYPE = 4;
	public static final int CHOSEPRICESYS = 5;
	public static final int CHOSEAREA = 6;
	
	public static final int PRICESYSTERM = 4;
	
	public static final String ISADDRTNPRODUCT_PARANAME ="isaddrtnproduct";//退货时是否能增加商品
	public static final String ISADDGIFT_PARANAME = "isaddgift";
	
	public static final String LONGITUDE_PARANAME = "longitude";
	public static final String LATITUDE_PARANAME = "latitude";
	
	public static final int SALE = 111;
	public static final int TAKEPHOTO = 444;
	
	public static final String ENTERWITHPICTURE_CODE = "615";//进店图片
	public static final String LEAVEWITHPICTURE_CODE = "616";//离店图片
	public static final String SALEPREPRINT_CODE = "619";
	
	public static final String DAYREPORT_PRNDETAIL_CODE = "620";//日报表（打印明细）
	
	public static final int COSTSUBJECTID = 43;
	
	/**
	 * Mutable static scratch fields shared by all code in the process. Any caller can overwrite
	 * them, so a value written by one screen is only valid until the next write.
	 */
	public static double doubleValue;
	
	public static final int CAMERA_ACTIVITY = 30;
	
	public static String tempString;
	/**
	 * Created once when the class loads and kept for the life of the process. ArrayList is not
	 * synchronized, so concurrent updates need outside locking. Entries stay until some code
	 * removes them.
	 */
	public static ArrayList<HashMap<String, String>> al_hm_string = new ArrayList<HashMap<String,String>>();
	
	public static final String CTMID_PARANAME = "ctmid";
	public static final String CTMNAME_PARANAME = "ctmname";
	
	public final static String SLT_DB_NAME = "mobilePos.db";
	// 拷贝到手机目录
	public final static String SLT_DB_PATH = "/data/data/com.hctest.androidversion/databases/";
	
	public static final int MOLING = 889;
	
	public static final int CTMLOCATION = 555;
	
	public static final String CTMMOBILECODE_PARANAME = "ctmmobilecode";
	
	public static final String PICTUREPATH = "midalor";
	
	/**
	 * Font size choices: 0 for normal, 1 for middle.
	 */
	public static final int FONT_NORMAL = 0;
	public static final int FONT_MIDDLE = 1;
	
	/**
	 * User-facing failure messages. The first is for failing to get the server's result, the
	 * second for failing to get data from the interface.
	 */
	public static final String MESSAGE_ERR_GETRST = "获取服务器数据失败！";
	public static final String MESSAGE_ERR_CONN = "获取接口数据失败！";
}
