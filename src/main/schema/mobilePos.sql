-- Local SQLite schema of the app (assets/mobilePos.db), at DBHelper.DATABASE_VERSION 29:
-- every table and column that the code's local SQL reads and writes, including what
-- DBHelper.onUpgrade adds, so onUpgrade never runs on this file.
-- Build: sqlite3 mobilePos.db < mobilePos.sql
-- Tables marked "downloaded" are filled by utils/downloadData from the server table of the
-- same name, selecting the local column list (pubUtils.sltGetFieldNames): the server's
-- table needs every column of its local twin.

-- downloaded (declare.DOWNFILENAMES): parameters
CREATE TABLE [normalparasetup](
  [code] varchar(10),
  [paravalue] varchar(300)
);
-- downloaded (declare.DOWNFILENAMES): payment modes; server filter: usestate<>'02'
CREATE TABLE [payrcvmode](
  [id] INTEGER,
  [subjectid] INTEGER,
  [code] varchar(30),
  [name] varchar(100)
);
-- downloaded (declare.DOWNFILENAMES): salesmen and operators; server filter: usestate<>'02'
CREATE TABLE [peopleinfo](
  [id] INTEGER,
  [code] varchar(30),
  [name] varchar(100)
);
-- downloaded (declare.DOWNFILENAMES): login users
CREATE TABLE [posusers](
  [userid] INTEGER,
  [password] varchar(100),
  [str_permissions] varchar(1000),
  [vehiclelines] varchar2(100),
  [visitplanid] NUMBER(6)
);
-- downloaded (declare.DOWNFILENAMES): stores and vehicles (server filter: code, usestate)
CREATE TABLE [storehouseinfo](
  [id] INTEGER,
  [code] varchar(30),
  [name] varchar(100),
  [parentid] INTEGER
);
-- downloaded (declare.DOWNFILENAMES): ware kinds; server filter: usestate<>'02'
CREATE TABLE [kindinfo](
  [id] INTEGER,
  [code] varchar(30),
  [name] varchar(100),
  [parentid] INTEGER
);
-- downloaded (declare.DOWNFILENAMES): wares (server filter: usestate)
-- the server's wareinfo needs every column below except productdate, which the download query takes from warebatchtime; stocknum is then set from the server's warebatchtime (step WareStockNum), mainStocknum/mainNumber/updatetime by httpConn.getMainStockData
CREATE TABLE [wareinfo](
  [id] INTEGER,
  [code] varchar(30),
  [name] varchar(300),
  [searchnames] varchar(300),
  [specs] varchar(100),
  [basicspec] varchar(100),
  [ibarcode] varchar(30),
  [kind] INTEGER,
  [smallunit] varchar(10),
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [fstpackgene] numeric(14,4) DEFAULT 1,
  [sndpackgene] numeric(14,4) DEFAULT 1,
  [smallpurchase] numeric(14,4) DEFAULT 0,
  [fstpurchase] numeric(14,4) DEFAULT 0,
  [smlbatchprice] numeric(14,4) DEFAULT 0,
  [fstbatchprice] numeric(14,4) DEFAULT 0,
  [lowest_smlbatchprice] numeric(14,4) DEFAULT 0,
  [highest_smlbatchprice] numeric(14,4) DEFAULT 0,
  [low_saleprice] numeric(14,4) DEFAULT 0,
  [high_saleprice] numeric(14,4) DEFAULT 0,
  [availabledays] INTEGER DEFAULT 0,
  [combinationsplit_mark] INTEGER DEFAULT 0,
  [stocknum] numeric(14,4) DEFAULT 0,
  [mainStocknum] NUMERIC(14, 4),
  [updatetime] VARCHAR(30) DEFAULT '0',
  [mainNumber] VARCHAR(100),
  [productdate] varchar,
  [fstibarcode] varchar2(1500),
  [sndibarcode] varchar2(1500),
  [sglibarcode] varchar2(1500)
);
-- downloaded (declare.DOWNFILENAMES): stock batches of the local store (download query: wareid,productdate,billno,sum(stock_num) where storehouseid = local store)
CREATE TABLE [warebatchtime](
  [wareid] INTEGER,
  [billno] varchar(60),
  [stock_num] numeric(14, 4) DEFAULT 0,
  [productdate] varchar
);
-- downloaded (declare.DOWNFILENAMES): account titles (cost items); server filter: usestate<>'02'
CREATE TABLE [AccountingTitle](
  [id] INTEGER,
  [code] varchar(30),
  [name] varchar(100),
  [parentid] INTEGER,
  [factcode] varchar(30)
);
-- downloaded (declare.DOWNFILENAMES): customer ware codes (so_startdate/so_enddate sent as text)
CREATE TABLE [Customer_Ware](
  [customerid] INTEGER,
  [wareid] INTEGER,
  [c_warecode] varchar(30),
  [so_startdate] varchar(20),
  [so_enddate] varchar(20),
  [mobilecode] varchar(30)
);
-- downloaded (declare.DOWNFILENAMES): customer ware trace
CREATE TABLE [Customer_Ware_Trace](
  [customerid] INTEGER,
  [wareid] INTEGER,
  [mobilecode] varchar(30)
);
-- downloaded (declare.DOWNFILENAMES): customers (server filter: usestate, isdowntopos, isvdr_ctm)
CREATE TABLE [vdr_ctm_info](
  [id] INTEGER,
  [code] varchar(20),
  [name] varchar(100),
  [address] varchar(100),
  [phone] varchar(60),
  [fax] varchar(60),
  [linkman] varchar(30),
  [linkman_phone] varchar(60),
  [pricesystem] INT DEFAULT 1,
  [salesman] INTEGER,
  [isvdr_ctm] char(1) DEFAULT '0',
  [searchnames] varchar(200),
  [customerkind] INTEGER,
  [vendorkind] INTEGER,
  [PayInAdv] numeric(12,2) DEFAULT 0,
  [AdvCharge] numeric(12,2) DEFAULT 0,
  [HavePayMoney] numeric(12,2) DEFAULT 0,
  [HaveGetMoney] numeric(12,2) DEFAULT 0,
  [memo] varchar(600),
  [longitude] varchar(100),
  [latitude] varchar(100),
  [vehicleline] INTEGER DEFAULT 0,
  [mobilecode] varchar(30),
  [lineofcredit] NUMBER(12, 2) DEFAULT 0,
  [area] INTEGER,
  [lastvisitdate] DATE
);
-- downloaded (declare.DOWNFILENAMES): customer kinds; server filter: usestate<>'02'
CREATE TABLE [CustomerKind](
  [id] INTEGER,
  [code] varchar(30),
  [name] varchar(100),
  [parentid] INTEGER
);
-- downloaded (declare.DOWNFILENAMES): company
CREATE TABLE [enterpriseinfo](
  [name] VARCHAR,
  [address] VARCHAR,
  [phone] VARCHAR,
  [fax] VARCHAR,
  [linkman] VARCHAR,
  [taxid] VARCHAR,
  [longitude] NUMERIC,
  [latitude] NUMERIC
);
-- downloaded (declare.DOWNFILENAMES): extra ware barcodes; server filter: usestate<>'02'
CREATE TABLE [BarcodeInfo](
  [wareid] INTEGER,
  [barcode] varchar(30)
);
-- downloaded (declare.DOWNFILENAMES): the code reads none of its columns; server filter: usestate<>'02'
CREATE TABLE [Bill_ChkAcnt_m](
  [id] INTEGER,
  [billno] varchar(30)
);
-- downloaded (declare.DOWNFILENAMES): photo and cost types
CREATE TABLE [CustomTypes](
  [id] INTEGER,
  [kindid] INTEGER,
  [Name] varchar(100)
);
-- downloaded (declare.DOWNFILENAMES): customer prepayments
CREATE TABLE [ctm_prepayment_remainder](
  [customerid] INTEGER,
  [customercode] varchar(20),
  [customername] varchar(100),
  [wareid] varchar(1000),
  [wareids] varchar(500),
  [waredesc] varchar(200),
  [fstpackgene] number(10,4) DEFAULT 1,
  [sndpackgene] number(10,4) DEFAULT 1,
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [wareunit] varchar(10),
  [price] numeric(14,4) DEFAULT 0,
  [smlnumber] numeric(14,4) DEFAULT 0,
  [advcharge] numeric(12,2) DEFAULT 0,
  [mobilecode] varchar(30)
);
-- downloaded (declare.DOWNFILENAMES): customer bills with open debt (server filter: usestate<>'06')
CREATE TABLE [customer_allbill](
  [BillID] INTEGER,
  [BillNO] varchar(30),
  [customerid] INTEGER,
  [BillMoney] numeric(14,4) DEFAULT 0,
  [PaidMoney] numeric(14,4) DEFAULT 0,
  [DeductMoney] numeric(14,4) DEFAULT 0,
  [UseState] char(2) DEFAULT '01',
  [LendMark] char(2) DEFAULT '01',
  [mobilecode] varchar(30),
  [BillDate] DATE
);
-- downloaded (declare.DOWNFILENAMES): customer cost items of the last six months
CREATE TABLE [customer_costs](
  [BILLTYPE] varCHAR2(30),
  [BILLID] NUMBER(12),
  [BILLNO] VARCHAR2(30),
  [CUSTOMERID] NUMBER(12),
  [CUSTOMERNAME] VARCHAR2(100),
  [COSTID] NUMBER(12),
  [COSTNAME] VARCHAR2(60),
  [BUYERID] NUMBER(12),
  [BUYERNAME] VARCHAR2(20),
  [OPERATORID] NUMBER(12),
  [OPERATORNAME] VARCHAR2(20),
  [MEMO] VARCHAR2(100),
  [WAREID] NUMBER,
  [WARENAME] VARCHAR2(100),
  [WARESPEC] VARCHAR2(60),
  [FSTSALE] NUMBER,
  [SMLSALE] NUMBER,
  [SMLNUMBER] NUMBER,
  [TOTALMONEY] NUMBER,
  [DETAILMEMO] VARCHAR2(300),
  [mobilecode] varchar(30)
);
-- downloaded (declare.DOWNFILENAMES): price systems (download query: ID,CODE,NAME,PARENTID)
CREATE TABLE [PriceSystem](
  [ID] INTEGER PRIMARY KEY,
  [CODE] varchar(20),
  [NAME] varchar(20),
  [PARENTID] INTEGER
);
-- downloaded (declare.DOWNFILENAMES): salesman lines (server filter: code, usestate)
CREATE TABLE [VehicleLine](
  [id] INTEGER,
  [code] varchar(30),
  [name] varchar(100),
  [parentid] INTEGER,
  [flag] INTEGER
);
-- downloaded (declare.DOWNFILENAMES): gift promotions
CREATE TABLE [BILL_PRESENT_D](
  [ID] NUMBER(12),
  [sellnum] Number(14,4) DEFAULT 0,
  [WAREID] NUMBER(12),
  [IWARECODE] VARCHAR2(30),
  [FSTPACKGENE] NUMBER(10,4) DEFAULT 1,
  [SNDPACKGENE] NUMBER(10,4) DEFAULT 1,
  [FSTSALE] NUMBER(14,4) DEFAULT 0,
  [SMLSALE] NUMBER(14,4) DEFAULT 0,
  [PRESENTNUM] NUMBER(12,2) DEFAULT 0,
  [SWWAREIDS] VARCHAR2(500),
  [SWNUMS] VARCHAR2(60),
  [ROW_ID] NUMBER(12),
  PRIMARY KEY(ID,sellnum,WAREID)
);
-- downloaded (declare.DOWNFILENAMES): shop promotions
CREATE TABLE [WAREPRESENT_DPDGRADE](
  [BILLID] NUMBER(12),
  [BILLNO] VARCHAR2(20),
  [STARTDATE] DATE,
  [ENDDATE] DATE,
  [CUSTOMERID] NUMBER(12),
  [CTM_SHOPCODE] VARCHAR2(200) DEFAULT 'ALL',
  [PRESENTTYPE] NUMBER(2) DEFAULT 1,
  [PAIDCOST_MODE] NUMBER(2) DEFAULT 1,
  [REFERENCETYPE] NUMBER(2) DEFAULT 1,
  [SWAREIDS] VARCHAR2(4000),
  [MAXNUM_WAREIDS] VARCHAR2(4000),
  PRIMARY KEY(BILLID,CUSTOMERID,CTM_SHOPCODE)
);
-- downloaded (declare.DOWNFILENAMES): combined-sale promotions
CREATE TABLE [ware_multipst](
  [multipst_billid] number(12),
  [multipst_billno] varchar2(30),
  [multipst_name] varchar2(100),
  [customerid] number(12),
  [shopcode] varchar2(200) DEFAULT 'all',
  [so_startdate] date,
  [so_enddate] date,
  [presenttype] number(2) DEFAULT 1,
  [paidcost_mode] number(2) DEFAULT 1,
  [so_limitnum] number(14,4) DEFAULT 0,
  [ctm_limitnum] number(14,4) DEFAULT 0,
  [so_salednum] number(14,4) DEFAULT 0,
  [swareidwithnums] varchar2(1000),
  [pwareidwithnums] varchar2(1000),
  PRIMARY KEY(multipst_billid,customerid,shopcode)
);
-- downloaded (declare.DOWNFILENAMES): customers of each line
CREATE TABLE [customer_vehicleline](
  [customerid] NUMBER(12),
  [shopcode] VARCHAR2(30),
  [vehicleline] NUMBER(12),
  [mobilecode] VARCHAR(30)
);
-- downloaded (declare.DOWNFILENAMES): ware prices per price system
CREATE TABLE [WarePriceSystem](
  [wareid] INTEGER,
  [pricesystemid] INTEGER,
  [saleprice] numeric(14,4) DEFAULT 0,
  [fstsaleprice] numeric(14,4) DEFAULT 0
);
-- downloaded (declare.DOWNFILENAMES): areas (download query: ID,CODE,NAME,PARENTID)
CREATE TABLE [areainfo](
  [id] INTEGER,
  [code] varchar PRIMARY KEY,
  [name] varchar,
  [parentid] INTEGER
);
-- downloaded (declare.DOWNFILENAMES): ware combinations
CREATE TABLE [WARE_COMBINATIONSPLIT](
  [BILLID] NUMBER(12),
  [COMBINATION_SPLIT] VARCHAR2(1) DEFAULT '1',
  [M_WAREID] NUMBER(12),
  [M_SMLNUMBER] NUMBER(12) DEFAULT 1,
  [M_SMLPURCHASE] NUMBER(14,4) DEFAULT 0,
  [M_SMLSALEPRICE] NUMBER(14,4) DEFAULT 0,
  [D_WAREID] NUMBER(12),
  [D_SMLPURCHASE] NUMBER(14,4) DEFAULT 0,
  [D_SMLSALEPRICE] NUMBER(14,4) DEFAULT 0,
  [D_SMLNUMBER] NUMBER(12,2) DEFAULT 0,
  PRIMARY KEY(BILLID,M_WAREID,D_WAREID)
);
-- downloaded (declare.DOWNFILENAMES): last average sale prices
CREATE TABLE [SALE_LAST_AVGPRICE](
  [WAREID] NUMBER(12),
  [CUSTOMERID] NUMBER(12),
  [AVG_SMLSALE] NUMBER(18,6) DEFAULT 0,
  [AVG_FSTSALE] NUMBER(18,6) DEFAULT 0,
  PRIMARY KEY(WAREID,CUSTOMERID)
);
-- downloaded (declare.DOWNFILENAMES): lent goods per customer
CREATE TABLE [vdrctm_lendback_num_v_sum](
  [vdrctm_id] NUMBER(22),
  [billmark] CHAR(4),
  [wareid] NUMBER(22),
  [fstunit] VARCHAR2(10),
  [sndunit] VARCHAR2(10),
  [smallunit] VARCHAR2(10),
  [fstnum_int] NUMBER(22),
  [sndnum_int] NUMBER(22),
  [smlnum_flt] NUMBER(22),
  [sndpackgene] NUMBER(22) DEFAULT 1,
  [smlnumber] NUMBER(22),
  [descnum] VARCHAR2(151)
);
-- downloaded per customer by downloadData (case CUSTOMER_PRICE), not listed in DOWNFILENAMES
CREATE TABLE [customer_price](
  [customerid] INTEGER DEFAULT 0,
  [wareid] INTEGER DEFAULT 0,
  [saleprice] numeric(14,4) DEFAULT 0,
  [mobilecode] varchar(30),
  PRIMARY KEY(customerid,wareid)
);
-- customer stock counts (downloadData has a case CTM_WARESTOCK; not listed in DOWNFILENAMES)
CREATE TABLE [ctm_warestock](
  [ID] NUMBER(12),
  [PDA_ID] NUMBER(12),
  [CUSTOMERID] NUMBER(12),
  [WAREID] NUMBER(12),
  [FSTPACKGENE] NUMBER(10,4),
  [SNDPACKGENE] NUMBER(10,4),
  [FSTNUMBER] VARCHAR2(20),
  [FSTNUM_INT] NUMBER(10),
  [SNDNUM_INT] NUMBER(10),
  [SMLNUM_FLT] NUMBER(14,4),
  [FSTSALE] NUMBER(14,4),
  [SMLSALE] NUMBER(14,4),
  [STOCKNUM] NUMBER(14,4),
  [TOTALSALE] NUMBER(14,4),
  [DESCNUM] VARCHAR2(60),
  [PRODUCTDATE] DATE,
  [MATUREDATE] DATE,
  [PDADATE] DATE,
  [IDATE] DATE,
  [mobilecode] varchar(30),
  [buyerid] number(12)
);
-- filled from the server by pubUtils.downSaleOrders (delivery orders), with down_saleorder_d
CREATE TABLE [down_saleorder_m](
  [_id] INTEGER,
  [billno] varchar(30),
  [customerid] INTEGER,
  [customer_name] varchar(300),
  [storehouseid] INTEGER,
  [store_name] varchar(100),
  [buyer] INTEGER,
  [buyer_name] varchar(100),
  [operator] INTEGER,
  [operatorcode] varchar(30),
  [operatorname] varchar(30),
  [totalmoney] numeric(14, 4) DEFAULT 0,
  [memo] varchar(300),
  [usestate] char(2) DEFAULT '01',
  [usestatecode] varchar(2) DEFAULT '07',
  [paidmoney] numeric(14,4) DEFAULT 0,
  PRIMARY KEY(_id,billno)
);
-- filled from the server by pubUtils.downSaleOrders, with down_saleorder_m
CREATE TABLE [down_saleorder_d](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [storehouseid] INTEGER,
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [colorcode] varchar(10),
  [colorname] varchar(30),
  [sizecode] varchar(10),
  [sizename] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [Normal_SmlSale] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [original_agiorate] numeric(6,2) DEFAULT 1,
  [agiorate] numeric(6,2) DEFAULT 1,
  [agiomoney] numeric(14,4) DEFAULT 0,
  [lowest_smlbatchprice] numeric(14,4) DEFAULT 0,
  [authorizerid] INTEGER,
  [_id] INTEGER PRIMARY KEY,
  [RtnCause] INTEGER,
  [Memo] varchar(100),
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [billno] varchar,
  [multipst_billno] varchar,
  [multipst_name] varchar,
  [multipst_num] NUMERIC(14, 4) DEFAULT 0,
  [productdate] varchar
);
-- read by RepeatMoveFromStockActivity; nothing fills it
CREATE TABLE [DWM_BUYER_WARE_TRACE](
  [BUYERID] INTEGER,
  [WAREID] INTEGER,
  [DWM_PRICE] numeric(14,4) DEFAULT 0
);
-- saved sale-type bills (tmp_possale_* hold those not yet uploaded, pre_possale_* the pre-printed ones)
CREATE TABLE [bill_possale_m](
  [_id] INTEGER PRIMARY KEY,
  [billno] varchar(30),
  [chosebillno] varchar(60),
  [customerid] INTEGER,
  [customer_name] varchar(300),
  [storehouseid] INTEGER,
  [store_name] varchar(100),
  [buyer] INTEGER,
  [buyer_name] varchar(100),
  [deptid] INTEGER,
  [operator] INTEGER,
  [operatorcode] varchar(30),
  [operatorname] varchar(30),
  [idate] datetime,
  [agio_money] numeric(14,4) DEFAULT 0,
  [totalmoney] numeric(14,4) DEFAULT 0,
  [factpay] numeric(14,4) DEFAULT 0,
  [rtnmoney] numeric(14,4) DEFAULT 0,
  [machineno] varchar(30),
  [memberno] varchar(30),
  [cardcent] numeric(12,2) DEFAULT 0,
  [billtype] INT DEFAULT 0,
  [spaymoney] varchar(100),
  [usestate] char(2) DEFAULT '01',
  [memo] varchar(300),
  [billstate] varchar(2) DEFAULT '01',
  [addadvcharge] numeric(12,2) DEFAULT 0,
  [cutadvcharge] numeric(12,2) DEFAULT 0,
  [mobilecode] varchar(30),
  [agiorate] NUMERIC DEFAULT 0,
  [cutadv_agiorate] NUMERIC,
  [cutadvold] NUMERIC,
  [rtnstorehouseid] INTEGER
);
CREATE TABLE [bill_possale_d](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [storehouseid] INTEGER,
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [colorcode] varchar(10),
  [colorname] varchar(30),
  [sizecode] varchar(10),
  [sizename] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [Normal_SmlSale] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [original_agiorate] numeric(6,2) DEFAULT 1,
  [agiorate] numeric(6,2) DEFAULT 1,
  [agiomoney] numeric(14,4) DEFAULT 0,
  [lowest_smlbatchprice] numeric(14,4) DEFAULT 0,
  [authorizerid] INTEGER,
  [_id] INTEGER PRIMARY KEY,
  [RtnCause] INTEGER,
  [Memo] varchar(100),
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [productdate] varchar,
  [billmemo] VARCHAR,
  [mark] INTEGER DEFAULT 0,
  [swwareids] VARCHAR(1000),
  [multipst_billno] varchar,
  [multipst_name] varchar,
  [multipst_num] NUMERIC(14, 4) DEFAULT 0
);
CREATE TABLE [bill_possale_pay](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [cashbank_id] INTEGER,
  [money] numeric(12,2) DEFAULT 0,
  [rtnmoney] numeric(12,2) DEFAULT 0,
  [factpay] numeric(12,2) DEFAULT 0,
  PRIMARY KEY(id,billtype,cashbank_id)
);
CREATE TABLE [bill_possale_pay1](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [payrcv_id] INTEGER,
  [money] numeric(12,2) DEFAULT 0,
  [rtnmoney] numeric(12,2) DEFAULT 0,
  [factpay] numeric(12,2) DEFAULT 0,
  [cardno] varchar(300),
  [arrearmoney] numeric(12,2) DEFAULT 0,
  PRIMARY KEY(id,billtype,payrcv_id)
);
CREATE TABLE [tmp_possale_m](
  [_id] INTEGER PRIMARY KEY,
  [billno] varchar(30),
  [chosebillno] varchar(60),
  [customerid] INTEGER,
  [customer_name] varchar(300),
  [storehouseid] INTEGER,
  [store_name] varchar(100),
  [buyer] INTEGER,
  [buyer_name] varchar(100),
  [deptid] INTEGER,
  [operator] INTEGER,
  [operatorcode] varchar(30),
  [operatorname] varchar(30),
  [idate] datetime,
  [agio_money] numeric(14,4) DEFAULT 0,
  [totalmoney] numeric(14,4) DEFAULT 0,
  [factpay] numeric(14,4) DEFAULT 0,
  [rtnmoney] numeric(14,4) DEFAULT 0,
  [machineno] varchar(30),
  [memberno] varchar(30),
  [cardcent] numeric(12,2) DEFAULT 0,
  [billtype] INT DEFAULT 0,
  [spaymoney] varchar(100),
  [usestate] char(2) DEFAULT '01',
  [memo] varchar(300),
  [mark] varchar(1) DEFAULT 0,
  [addadvcharge] numeric(12,2) DEFAULT 0,
  [cutadvcharge] numeric(12,2) DEFAULT 0,
  [mobilecode] varchar(30),
  [agiorate] NUMERIC DEFAULT 0,
  [cutadv_agiorate] NUMERIC,
  [cutadvold] NUMERIC,
  [rtnstorehouseid] INTEGER
);
CREATE TABLE [tmp_possale_d](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [storehouseid] INTEGER,
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [colorcode] varchar(10),
  [colorname] varchar(30),
  [sizecode] varchar(10),
  [sizename] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [Normal_SmlSale] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [original_agiorate] numeric(6,2) DEFAULT 1,
  [agiorate] numeric(6,2) DEFAULT 1,
  [agiomoney] numeric(14,4) DEFAULT 0,
  [lowest_smlbatchprice] numeric(14,4) DEFAULT 0,
  [authorizerid] INTEGER,
  [_id] INTEGER PRIMARY KEY,
  [RtnCause] INTEGER,
  [Memo] varchar(100),
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [productdate] varchar,
  [billmemo] VARCHAR,
  [mark] INTEGER DEFAULT 0,
  [swwareids] VARCHAR(1000),
  [multipst_billno] varchar,
  [multipst_name] varchar,
  [multipst_num] NUMERIC(14, 4) DEFAULT 0
);
CREATE TABLE [tmp_possale_pay](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [cashbank_id] INTEGER,
  [money] numeric(12,2) DEFAULT 0,
  [rtnmoney] numeric(12,2) DEFAULT 0,
  [factpay] numeric(12,2) DEFAULT 0,
  PRIMARY KEY(id,billtype,cashbank_id)
);
CREATE TABLE [tmp_possale_pay1](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [payrcv_id] INTEGER,
  [money] numeric(12,2) DEFAULT 0,
  [rtnmoney] numeric(12,2) DEFAULT 0,
  [factpay] numeric(12,2) DEFAULT 0,
  [cardno] varchar(300),
  [arrearmoney] numeric(12,2) DEFAULT 0,
  PRIMARY KEY(id,billtype,payrcv_id)
);
CREATE TABLE [pre_possale_m](
  [_id] INTEGER PRIMARY KEY,
  [billno] varchar(30),
  [chosebillno] varchar(60),
  [customerid] INTEGER,
  [customer_name] varchar(300),
  [storehouseid] INTEGER,
  [store_name] varchar(100),
  [buyer] INTEGER,
  [buyer_name] varchar(100),
  [deptid] INTEGER,
  [operator] INTEGER,
  [operatorcode] varchar(30),
  [operatorname] varchar(30),
  [idate] datetime,
  [agio_money] numeric(14,4) DEFAULT 0,
  [totalmoney] numeric(14,4) DEFAULT 0,
  [factpay] numeric(14,4) DEFAULT 0,
  [rtnmoney] numeric(14,4) DEFAULT 0,
  [machineno] varchar(30),
  [memberno] varchar(30),
  [cardcent] numeric(12,2) DEFAULT 0,
  [billtype] INT DEFAULT 0,
  [spaymoney] varchar(100),
  [usestate] char(2) DEFAULT '01',
  [memo] varchar(300),
  [addadvcharge] numeric(12,2) DEFAULT 0,
  [cutadvcharge] numeric(12,2) DEFAULT 0,
  [agiorate] NUMERIC DEFAULT 0,
  [cutadv_agiorate] NUMERIC,
  [cutadvold] NUMERIC,
  [rtnstorehouseid] INTEGER
);
CREATE TABLE [pre_possale_d](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [storehouseid] INTEGER,
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [colorcode] varchar(10),
  [colorname] varchar(30),
  [sizecode] varchar(10),
  [sizename] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [Normal_SmlSale] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [original_agiorate] numeric(6,2) DEFAULT 1,
  [agiorate] numeric(6,2) DEFAULT 1,
  [agiomoney] numeric(14,4) DEFAULT 0,
  [lowest_smlbatchprice] numeric(14,4) DEFAULT 0,
  [authorizerid] INTEGER,
  [_id] INTEGER PRIMARY KEY,
  [RtnCause] INTEGER,
  [Memo] varchar(100),
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [productdate] varchar,
  [billmemo] VARCHAR,
  [mark] INTEGER DEFAULT 0,
  [swwareids] VARCHAR(1000),
  [multipst_billno] varchar,
  [multipst_name] varchar,
  [multipst_num] NUMERIC(14, 4) DEFAULT 0
);
CREATE TABLE [pre_possale_pay](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [cashbank_id] INTEGER,
  [money] numeric(12,2) DEFAULT 0,
  [rtnmoney] numeric(12,2) DEFAULT 0,
  [factpay] numeric(12,2) DEFAULT 0,
  PRIMARY KEY(id,billtype,cashbank_id)
);
CREATE TABLE [pre_possale_pay1](
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [payrcv_id] INTEGER,
  [money] numeric(12,2) DEFAULT 0,
  [rtnmoney] numeric(12,2) DEFAULT 0,
  [factpay] numeric(12,2) DEFAULT 0,
  [cardno] varchar(300),
  [arrearmoney] numeric(12,2) DEFAULT 0,
  PRIMARY KEY(id,billtype,payrcv_id)
);
-- working lines of the sale-type bill being edited
CREATE TABLE [tmp_possale](
  [_id] INTEGER PRIMARY KEY,
  [billtype] INT DEFAULT 0,
  [storehouseid] INTEGER,
  [out_storeid] INTEGER,
  [out_storename] varchar(100),
  [in_storeid] INTEGER,
  [in_storename] varchar(100),
  [buyer] INTEGER,
  [buyername] varchar(100),
  [operatorid] INTEGER,
  [customerid] INTEGER,
  [customername] varchar(300),
  [flowno] varchar(30),
  [machineno] varchar(30),
  [chosebillno] varchar(60),
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [colorcode] varchar(10),
  [colorname] varchar(30),
  [sizecode] varchar(10),
  [sizename] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [normalsmlsale] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [original_agiorate] numeric(6,2) DEFAULT 1,
  [agiorate] numeric(6,2) DEFAULT 1,
  [agiomoney] numeric(14,4) DEFAULT 0,
  [lowest_smlbatchprice] numeric(14,4) DEFAULT 0,
  [highest_smlbatchprice] numeric(14,4) DEFAULT 0,
  [MbrSalePrice] numeric(14,4) DEFAULT 0,
  [authorizerid] INTEGER,
  [RtnCause] INTEGER,
  [DetailMemo] varchar(100),
  [memo] varchar(300),
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [fststocknum] varchar(60),
  [smlstocknum] numeric(14,4) DEFAULT 0,
  [maturedate] datetime,
  [isgift] INTEGER DEFAULT 0,
  [productdate] varchar,
  [issalepro] varchar DEFAULT 0,
  [billmemo] VARCHAR,
  [mark] INTEGER DEFAULT 0,
  [rtnstorehouseid] INTEGER,
  [swwareids] VARCHAR(1000),
  [multipst_billno] varchar,
  [multipst_name] varchar,
  [multipst_num] NUMERIC(14, 4) DEFAULT 0
);
-- promotion gifts of the bill being edited
CREATE TABLE [tmp_salepro](
  [id] INTEGER PRIMARY KEY AUTOINCREMENT,
  [swareid] VARCHAR,
  [presentnum] NUMBER,
  [wareid] VARCHAR
);
-- batches used by sale lines
CREATE TABLE [saleforstock](
  [sale_billid] INTEGER,
  [wareid] INTEGER,
  [warenum] numeric(14,4),
  [sproductdate] varchar,
  [wproductdate] varchar,
  [wbillno] varchar,
  [issale] INTEGER DEFAULT 0
);
-- debt bills paid by a bill's 总额结算 collection, and how much each (rtnbillid: the paying bill)
CREATE TABLE [rtndebtbill](
  [debtbillid] INTEGER,
  [money] numeric(14, 4),
  [rtnbillid] INTEGER,
  [state] INTEGER DEFAULT 0
);
-- saved transfer bills (tmp_waremove_m/_d hold those not yet uploaded)
CREATE TABLE [bill_waremove_m](
  [_id] INTEGER PRIMARY KEY,
  [billno] varchar(30),
  [billtype] INT DEFAULT 0,
  [out_storeid] INTEGER,
  [out_storename] varchar(100),
  [in_storeid] INTEGER,
  [in_storename] varchar(100),
  [buyer] INTEGER,
  [buyername] varchar(100),
  [operator] INTEGER,
  [operatorcode] varchar(30),
  [operatorname] varchar(30),
  [idate] datetime,
  [totalmoney] numeric(14,4) DEFAULT 0,
  [machineno] varchar(30),
  [flowno] varchar(30),
  [memo] varchar(300),
  [billstate] varchar(2) DEFAULT '01',
  [mark] VARCHAR(1) DEFAULT 0
);
CREATE TABLE [bill_waremove_d](
  [_id] INTEGER PRIMARY KEY,
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [normalsmlsale] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [fststocknum] varchar(60),
  [smlstocknum] numeric(14,4) DEFAULT 0,
  [mark] VARCHAR(1) DEFAULT 0,
  [memo] VARCHAR(300),
  [maturedate] DATETIME,
  [productdate] DATETIME,
  [isgift] INTEGER DEFAULT 0
);
CREATE TABLE [tmp_waremove_m](
  [_id] INTEGER PRIMARY KEY,
  [billno] varchar(30),
  [billtype] INT DEFAULT 0,
  [out_storeid] INTEGER,
  [out_storename] varchar(100),
  [in_storeid] INTEGER,
  [in_storename] varchar(100),
  [buyer] INTEGER,
  [buyername] varchar(100),
  [operator] INTEGER,
  [operatorcode] varchar(30),
  [operatorname] varchar(30),
  [idate] datetime,
  [totalmoney] numeric(14,4) DEFAULT 0,
  [machineno] varchar(30),
  [flowno] varchar(30),
  [memo] varchar(300),
  [mark] VARCHAR(1) DEFAULT 0
);
CREATE TABLE [tmp_waremove_d](
  [_id] INTEGER PRIMARY KEY,
  [id] INTEGER,
  [billtype] INT DEFAULT 0,
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [normalsmlsale] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [fststocknum] varchar(60),
  [smlstocknum] numeric(14,4) DEFAULT 0,
  [mark] VARCHAR(1) DEFAULT 0,
  [memo] VARCHAR(300),
  [maturedate] DATETIME,
  [productdate] DATETIME,
  [isgift] INTEGER DEFAULT 0
);
-- working lines of the transfer bill being edited
CREATE TABLE [tmp_waremove](
  [_id] INTEGER PRIMARY KEY,
  [out_storeid] INTEGER,
  [out_storename] varchar(100),
  [in_storeid] INTEGER,
  [in_storename] varchar(100),
  [buyer] INTEGER,
  [buyername] varchar(100),
  [flowno] varchar(30),
  [machineno] varchar(30),
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [fststocknum] varchar(60),
  [smlstocknum] NUMERIC(14, 4),
  [mark] VARCHAR(1) DEFAULT 0,
  [memo] VARCHAR(300),
  [maturedate] DATETIME,
  [productdate] DATETIME,
  [isgift] INTEGER DEFAULT 0
);
-- ware totals of the summary screens
CREATE TABLE [tmp_waretotal](
  [_id] INTEGER PRIMARY KEY,
  [out_storeid] INTEGER,
  [out_storename] varchar(100),
  [in_storeid] INTEGER,
  [in_storename] varchar(100),
  [buyer] INTEGER,
  [buyername] varchar(100),
  [flowno] varchar(30),
  [machineno] varchar(30),
  [wareid] INTEGER,
  [warecode] varchar(30),
  [warename] varchar(300),
  [wareunit] varchar(10),
  [warespec] varchar(100),
  [warebarcode] varchar(30),
  [fstpackgene] numeric(14,4) DEFAULT 0,
  [sndpackgene] numeric(14,4) DEFAULT 0,
  [normalsmlsale] numeric(14,4) DEFAULT 0,
  [fstsale] numeric(14,4) DEFAULT 0,
  [smlsale] numeric(14,4) DEFAULT 0,
  [fstnumber] varchar(30),
  [descnum] varchar(60),
  [smlnumber] numeric(14,4) DEFAULT 0,
  [totalsale] numeric(14,4) DEFAULT 0,
  [fstunit] varchar(10),
  [sndunit] varchar(10),
  [mark] varchar(1) DEFAULT 0,
  [memo] varchar(300),
  [productdate] varchar
);
-- salesman positions (Tmp_Buyer_Position: not yet uploaded)
CREATE TABLE [Buyer_Position](
  [id] INTEGER,
  [StorehouseID] INTEGER,
  [operatorid] INTEGER,
  [BuyerID] INTEGER,
  [MachineNO] varchar(30),
  [Longitude] varchar(20),
  [Latitude] varchar(20),
  [ServerDate] varchar(30),
  [Address] varchar(300),
  [iDate] varchar(30)
);
CREATE TABLE [Tmp_Buyer_Position](
  [_id] INTEGER PRIMARY KEY,
  [id] INTEGER,
  [StorehouseID] INTEGER,
  [operatorid] INTEGER,
  [BuyerID] INTEGER,
  [MachineNO] varchar(30),
  [Longitude] varchar(20),
  [Latitude] varchar(20),
  [ServerDate] varchar(30),
  [Address] varchar(300),
  [iDate] varchar(30)
);
-- customer visits (tmp_buyer_visit_log: not yet uploaded)
CREATE TABLE [buyer_visit_log](
  [id] INTEGER,
  [logdate] varchar(30),
  [operatorid] INTEGER,
  [buyerid] INTEGER,
  [storehouseid] INTEGER,
  [machineno] varchar(30),
  [customerid] INTEGER,
  [arrivetime] varchar(30),
  [arrive_latitude] varchar(20),
  [arrive_longitude] varchar(20),
  [arrive_address] varchar(300),
  [arrive_locatime] varchar(30),
  [mobilecode] varchar(30)
);
CREATE TABLE [tmp_buyer_visit_log](
  [_id] INTEGER PRIMARY KEY,
  [id] INTEGER,
  [logdate] varchar(30),
  [operatorid] INTEGER,
  [buyerid] INTEGER,
  [storehouseid] INTEGER,
  [machineno] varchar(30),
  [customerid] INTEGER,
  [arrivetime] varchar(30),
  [arrive_latitude] varchar(20),
  [arrive_longitude] varchar(20),
  [arrive_address] varchar(300),
  [arrive_locatime] varchar(30),
  [mobilecode] varchar(30)
);
-- shop photos (tmp_salesman_picture: not yet uploaded)
CREATE TABLE [salesman_picture](
  [id] INTEGER PRIMARY KEY,
  [machineno] varchar(30),
  [buyerid] INTEGER,
  [buyercode] varchar2(30),
  [buyername] varchar2(30),
  [operatorid] INTEGER,
  [operatorcode] varchar2(30),
  [operatorname] varchar2(30),
  [customerid] INTEGER,
  [customercode] varchar2(30),
  [customername] varchar2(300),
  [picturetype] varchar2(60),
  [filename] varchar2(300),
  [localtime] varchar2(30),
  [longitude] varchar2(20),
  [latitude] varchar2(20),
  [address] varchar2(300),
  [mobilecode] varchar(30)
);
CREATE TABLE [tmp_salesman_picture](
  [_id] INTEGER PRIMARY KEY AUTOINCREMENT,
  [machineno] varchar(30),
  [buyerid] INTEGER,
  [buyercode] varchar2(30),
  [buyername] varchar2(30),
  [operatorid] INTEGER,
  [operatorcode] varchar2(30),
  [operatorname] varchar2(30),
  [customerid] INTEGER,
  [customercode] varchar2(30),
  [customername] varchar2(300),
  [picturetype] varchar2(60),
  [filename] varchar2(300),
  [localtime] varchar2(30),
  [longitude] varchar2(20),
  [latitude] varchar2(20),
  [address] varchar2(300),
  [mobilecode] varchar(30)
);
-- customers added or edited on the device, not yet uploaded
CREATE TABLE [tmp_Vdr_ctm_info](
  [id] INTEGER,
  [code] varchar(20),
  [name] varchar(100),
  [address] varchar(100),
  [phone] varchar(60),
  [fax] varchar(60),
  [linkman] varchar(30),
  [linkman_phone] varchar(60),
  [pricesystem] INT DEFAULT 1,
  [salesman] INTEGER,
  [isvdr_ctm] char(1) DEFAULT '0',
  [searchnames] varchar(200),
  [customerkind] INTEGER,
  [vendorkind] INTEGER,
  [PayInAdv] numeric(12,2) DEFAULT 0,
  [AdvCharge] numeric(12,2) DEFAULT 0,
  [HavePayMoney] numeric(12,2) DEFAULT 0,
  [HaveGetMoney] numeric(12,2) DEFAULT 0,
  [memo] varchar(600),
  [longitude] varchar(100),
  [latitude] varchar(100),
  [vehicleline] INTEGER DEFAULT 0,
  [mobilecode] VARCHAR(30),
  [lineofcredit] NUMBER(12, 2) DEFAULT 0,
  [area] INTEGER
);
-- customer stock counts not yet uploaded
CREATE TABLE [tmp_ctm_warestock](
  [ID] NUMBER(12),
  [PDA_ID] NUMBER(12),
  [CUSTOMERID] NUMBER(12),
  [WAREID] NUMBER(12),
  [FSTPACKGENE] NUMBER(10,4),
  [SNDPACKGENE] NUMBER(10,4),
  [FSTNUMBER] VARCHAR2(20),
  [FSTNUM_INT] NUMBER(10),
  [SNDNUM_INT] NUMBER(10),
  [SMLNUM_FLT] NUMBER(14,4),
  [FSTSALE] NUMBER(14,4),
  [SMLSALE] NUMBER(14,4),
  [STOCKNUM] NUMBER(14,4),
  [TOTALSALE] NUMBER(14,4),
  [DESCNUM] VARCHAR2(60),
  [PRODUCTDATE] DATE,
  [MATUREDATE] DATE,
  [PDADATE] DATE,
  [IDATE] DATE,
  [mobilecode] varchar(30),
  [buyerid] number(12)
);
-- log of local data resets
CREATE TABLE [resetLog](
  [id] INTEGER PRIMARY KEY AUTOINCREMENT,
  [buyerid] INTEGER,
  [buyername] varcHAR,
  [opeaterid] INTEGER,
  [opeatername] VARCHAR,
  [resettime] VARCHAR
);

PRAGMA user_version = 29;
