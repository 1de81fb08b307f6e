-- The server replacement (stubs/server): the schema of its H2 database (Oracle mode).
-- Each table the client downloads holds every column of its local twin in
-- src/main/schema/mobilePos.sql (same names; dates the client formats with to_char are dates),
-- plus the columns the client's download filters and the web methods use.

-- ---------------------------------------------------------------- downloaded tables
create table normalparasetup (
  code varchar2(4000),
  paravalue varchar2(4000),
  name varchar2(100)
);

create table payrcvmode (
  id number(12),
  subjectid number(12),
  code varchar2(30),
  name varchar2(100),
  usestate varchar2(10) default '01'
);

create table peopleinfo (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  usestate varchar2(10) default '01'
);

create table posusers (
  userid number(12),
  password varchar2(4000),
  str_permissions varchar2(4000),
  vehiclelines varchar2(4000),
  visitplanid number(12),
  usestate varchar2(10) default '01'
);

create table storehouseinfo (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  parentid number(12),
  usestate varchar2(10) default '01'
);

create table kindinfo (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  parentid number(12),
  usestate varchar2(10) default '01'
);

create table wareinfo (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  searchnames varchar2(4000),
  specs varchar2(4000),
  basicspec varchar2(4000),
  ibarcode varchar2(4000),
  kind number(12),
  smallunit varchar2(4000),
  fstunit varchar2(4000),
  sndunit varchar2(4000),
  fstpackgene number(14,4) default 1,
  sndpackgene number(14,4) default 1,
  smallpurchase number(14,4) default 0,
  fstpurchase number(14,4) default 0,
  smlbatchprice number(14,4) default 0,
  fstbatchprice number(14,4) default 0,
  lowest_smlbatchprice number(14,4) default 0,
  highest_smlbatchprice number(14,4) default 0,
  low_saleprice number(14,4) default 0,
  high_saleprice number(14,4) default 0,
  availabledays number(12) default 0,
  combinationsplit_mark number(12) default 0,
  stocknum number(14,4) default 0,
  mainstocknum number(14,4),
  updatetime varchar2(4000) default '0',
  mainnumber varchar2(4000),
  fstibarcode varchar2(4000),
  sndibarcode varchar2(4000),
  sglibarcode varchar2(4000),
  usestate varchar2(10) default '01'
);

create table warebatchtime (
  wareid number(12),
  billno varchar2(4000),
  stock_num number(14,4) default 0,
  productdate date,
  storehouseid number(12)
);

create table accountingtitle (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  parentid number(12),
  factcode varchar2(4000),
  usestate varchar2(10) default '01'
);

create table customer_ware (
  customerid number(12),
  wareid number(12),
  c_warecode varchar2(4000),
  so_startdate date,
  so_enddate date,
  mobilecode varchar2(4000)
);

create table customer_ware_trace (
  customerid number(12),
  wareid number(12),
  mobilecode varchar2(4000)
);

create table vdr_ctm_info (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  address varchar2(4000),
  phone varchar2(4000),
  fax varchar2(4000),
  linkman varchar2(4000),
  linkman_phone varchar2(4000),
  pricesystem number(12) default 1,
  salesman number(12),
  isvdr_ctm varchar2(4000) default '0',
  searchnames varchar2(4000),
  customerkind number(12),
  vendorkind number(12),
  payinadv number(14,2) default 0,
  advcharge number(14,2) default 0,
  havepaymoney number(14,2) default 0,
  havegetmoney number(14,2) default 0,
  memo varchar2(4000),
  longitude varchar2(4000),
  latitude varchar2(4000),
  vehicleline number(12) default 0,
  mobilecode varchar2(4000),
  lineofcredit number(14,2) default 0,
  area number(12),
  lastvisitdate date,
  isdowntopos varchar2(1) default '0',
  usestate varchar2(10) default '01'
);

create table customerkind (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  parentid number(12),
  usestate varchar2(10) default '01'
);

create table enterpriseinfo (
  name varchar2(4000),
  address varchar2(4000),
  phone varchar2(4000),
  fax varchar2(4000),
  linkman varchar2(4000),
  taxid varchar2(4000),
  longitude number(18,6),
  latitude number(18,6)
);

create table barcodeinfo (
  wareid number(12),
  barcode varchar2(4000),
  usestate varchar2(10) default '01'
);

create table bill_chkacnt_m (
  id number(12),
  billno varchar2(4000),
  usestate varchar2(10) default '01'
);

create table customtypes (
  id number(12),
  kindid number(12),
  name varchar2(4000)
);

create table ctm_prepayment_remainder (
  customerid number(12),
  customercode varchar2(4000),
  customername varchar2(4000),
  wareid varchar2(4000),
  wareids varchar2(4000),
  waredesc varchar2(4000),
  fstpackgene number(14,4) default 1,
  sndpackgene number(14,4) default 1,
  fstunit varchar2(4000),
  sndunit varchar2(4000),
  wareunit varchar2(4000),
  price number(14,4) default 0,
  smlnumber number(14,4) default 0,
  advcharge number(14,2) default 0,
  mobilecode varchar2(4000)
);

create table customer_allbill (
  billid number(12),
  billno varchar2(4000),
  customerid number(12),
  billmoney number(14,4) default 0,
  paidmoney number(14,4) default 0,
  deductmoney number(14,4) default 0,
  usestate varchar2(4000) default '01',
  lendmark varchar2(4000) default '01',
  mobilecode varchar2(4000),
  buyer number(12),
  billkind varchar2(30),
  abstract varchar2(100),
  billdate date default sysdate,
  duedate date,
  memo varchar2(4000),
  c_lossmoney number(14,4) default 0,
  p_lossmoney number(14,4) default 0,
  remainmoney number(14,4) generated always as (nvl(billmoney,0) - nvl(paidmoney,0) - nvl(deductmoney,0)
    - nvl(c_lossmoney,0) - nvl(p_lossmoney,0))
);

create table customer_costs (
  billtype varchar2(4000),
  billid number(12),
  billno varchar2(4000),
  customerid number(12),
  customername varchar2(4000),
  costid number(12),
  costname varchar2(4000),
  buyerid number(12),
  buyername varchar2(4000),
  operatorid number(12),
  operatorname varchar2(4000),
  memo varchar2(4000),
  wareid number(18,6),
  warename varchar2(4000),
  warespec varchar2(4000),
  fstsale number(18,6),
  smlsale number(18,6),
  smlnumber number(18,6),
  totalmoney number(18,6),
  detailmemo varchar2(4000),
  mobilecode varchar2(4000)
);

create table pricesystem (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  parentid number(12),
  usestate varchar2(10) default '01'
);

create table vehicleline (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  parentid number(12),
  flag number(12),
  usestate varchar2(10) default '01'
);

create table bill_present_d (
  id number(12),
  sellnum number(14,4) default 0,
  wareid number(12),
  iwarecode varchar2(4000),
  fstpackgene number(14,4) default 1,
  sndpackgene number(14,4) default 1,
  fstsale number(14,4) default 0,
  smlsale number(14,4) default 0,
  presentnum number(14,2) default 0,
  swwareids varchar2(4000),
  swnums varchar2(4000),
  row_id number(12)
);

create table warepresent_dpdgrade (
  billid number(12),
  billno varchar2(4000),
  startdate date,
  enddate date,
  customerid number(12),
  ctm_shopcode varchar2(4000) default 'ALL',
  presenttype number(12) default 1,
  paidcost_mode number(12) default 1,
  referencetype number(12) default 1,
  swareids varchar2(4000),
  maxnum_wareids varchar2(4000)
);

create table ware_multipst (
  multipst_billid number(12),
  multipst_billno varchar2(4000),
  multipst_name varchar2(4000),
  customerid number(12),
  shopcode varchar2(4000) default 'all',
  so_startdate date,
  so_enddate date,
  presenttype number(12) default 1,
  paidcost_mode number(12) default 1,
  so_limitnum number(14,4) default 0,
  ctm_limitnum number(14,4) default 0,
  so_salednum number(14,4) default 0,
  swareidwithnums varchar2(4000),
  pwareidwithnums varchar2(4000)
);

create table customer_vehicleline (
  customerid number(12),
  shopcode varchar2(4000),
  vehicleline number(12),
  mobilecode varchar2(4000)
);

create table warepricesystem (
  wareid number(12),
  pricesystemid number(12),
  saleprice number(14,4) default 0,
  fstsaleprice number(14,4) default 0
);

create table areainfo (
  id number(12),
  code varchar2(4000),
  name varchar2(4000),
  parentid number(12),
  usestate varchar2(10) default '01'
);

create table ware_combinationsplit (
  billid number(12),
  combination_split varchar2(4000) default '1',
  m_wareid number(12),
  m_smlnumber number(12) default 1,
  m_smlpurchase number(14,4) default 0,
  m_smlsaleprice number(14,4) default 0,
  d_wareid number(12),
  d_smlpurchase number(14,4) default 0,
  d_smlsaleprice number(14,4) default 0,
  d_smlnumber number(14,2) default 0
);

create table sale_last_avgprice (
  wareid number(12),
  customerid number(12),
  avg_smlsale number(18,6) default 0,
  avg_fstsale number(18,6) default 0
);

-- goods a customer lent to the van before the bills held here (vdrctm_lendback_num_v_sum adds the bills)
create table vdrctm_lendback (
  vdrctm_id number(22),
  wareid number(22),
  smlnumber number(22)
);

create table customer_price (
  customerid number(12) default 0,
  wareid number(12) default 0,
  saleprice number(14,4) default 0,
  mobilecode varchar2(4000)
);

create table ctm_warestock (
  id number(12),
  pda_id number(12),
  customerid number(12),
  wareid number(12),
  fstpackgene number(14,4),
  sndpackgene number(14,4),
  fstnumber varchar2(4000),
  fstnum_int number(12),
  sndnum_int number(12),
  smlnum_flt number(14,4),
  fstsale number(14,4),
  smlsale number(14,4),
  stocknum number(14,4),
  totalsale number(14,4),
  descnum varchar2(4000),
  productdate date,
  maturedate date,
  pdadate date,
  idate date,
  mobilecode varchar2(4000),
  buyerid number(12)
);

-- ---------------------------------------------------------------- uploaded bills and logs
create table bill_possale_m (
  billno varchar2(4000),
  chosebillno varchar2(4000),
  customerid number(12),
  customer_name varchar2(4000),
  storehouseid number(12),
  store_name varchar2(4000),
  buyer number(12),
  buyer_name varchar2(4000),
  deptid number(12),
  operator number(12),
  operatorcode varchar2(4000),
  operatorname varchar2(4000),
  agio_money number(14,4) default 0,
  totalmoney number(14,4) default 0,
  factpay number(14,4) default 0,
  rtnmoney number(14,4) default 0,
  machineno varchar2(4000),
  memberno varchar2(4000),
  cardcent number(14,2) default 0,
  billtype number(12) default 0,
  spaymoney varchar2(4000),
  memo varchar2(4000),
  mark varchar2(4000) default 0,
  addadvcharge number(14,2) default 0,
  cutadvcharge number(14,2) default 0,
  mobilecode varchar2(4000),
  agiorate number(18,6) default 0,
  cutadv_agiorate number(18,6),
  cutadvold number(18,6),
  rtnstorehouseid number(12),
  billstate varchar2(4000) default '01',
  id number(12) primary key,
  pos_id number(12),
  posbillno varchar2(60),
  idate date default sysdate,
  usestate varchar2(10) default '01'
);

create table bill_possale_d (
  id number(12),
  billtype number(12) default 0,
  storehouseid number(12),
  wareid number(12),
  warecode varchar2(4000),
  warename varchar2(4000),
  wareunit varchar2(4000),
  warespec varchar2(4000),
  warebarcode varchar2(4000),
  colorcode varchar2(4000),
  colorname varchar2(4000),
  sizecode varchar2(4000),
  sizename varchar2(4000),
  fstpackgene number(14,4) default 0,
  sndpackgene number(14,4) default 0,
  normal_smlsale number(14,4) default 0,
  fstsale number(14,4) default 0,
  smlsale number(14,4) default 0,
  fstnumber varchar2(4000),
  descnum varchar2(4000),
  smlnumber number(14,4) default 0,
  totalsale number(14,4) default 0,
  original_agiorate number(14,2) default 1,
  agiorate number(14,2) default 1,
  agiomoney number(14,4) default 0,
  lowest_smlbatchprice number(14,4) default 0,
  authorizerid number(12),
  rtncause number(12),
  memo varchar2(4000),
  fstunit varchar2(4000),
  sndunit varchar2(4000),
  productdate varchar2(4000),
  billmemo varchar2(4000),
  mark number(12) default 0,
  swwareids varchar2(4000),
  multipst_billno varchar2(4000),
  multipst_name varchar2(4000),
  multipst_num number(14,4) default 0,
  row_id number(12)
);

create table bill_possale_pay (
  id number(12),
  billtype number(12) default 0,
  cashbank_id number(12),
  money number(14,2) default 0,
  rtnmoney number(14,2) default 0,
  factpay number(14,2) default 0
);

create table bill_possale_pay1 (
  id number(12),
  billtype number(12) default 0,
  payrcv_id number(12),
  money number(14,2) default 0,
  rtnmoney number(14,2) default 0,
  factpay number(14,2) default 0,
  cardno varchar2(4000),
  arrearmoney number(14,2) default 0
);

create table bill_waremove_m (
  billno varchar2(4000),
  billtype number(12) default 0,
  out_storeid number(12),
  out_storename varchar2(4000),
  in_storeid number(12),
  in_storename varchar2(4000),
  buyer number(12),
  buyername varchar2(4000),
  operator number(12),
  operatorcode varchar2(4000),
  operatorname varchar2(4000),
  totalmoney number(14,4) default 0,
  machineno varchar2(4000),
  flowno varchar2(4000),
  memo varchar2(4000),
  mark varchar2(4000) default 0,
  billstate varchar2(4000) default '01',
  id number(12) primary key,
  pos_id number(12),
  posbillno varchar2(60),
  idate date default sysdate,
  posmemo varchar2(4000),
  usestate varchar2(10) default '01'
);

create table bill_waremove_d (
  id number(12),
  billtype number(12) default 0,
  wareid number(12),
  warecode varchar2(4000),
  warename varchar2(4000),
  wareunit varchar2(4000),
  warespec varchar2(4000),
  warebarcode varchar2(4000),
  fstpackgene number(14,4) default 0,
  sndpackgene number(14,4) default 0,
  normalsmlsale number(14,4) default 0,
  fstsale number(14,4) default 0,
  smlsale number(14,4) default 0,
  fstnumber varchar2(4000),
  descnum varchar2(4000),
  smlnumber number(14,4) default 0,
  totalsale number(14,4) default 0,
  fstunit varchar2(4000),
  sndunit varchar2(4000),
  fststocknum varchar2(4000),
  smlstocknum number(14,4) default 0,
  mark varchar2(4000) default 0,
  memo varchar2(4000),
  isgift number(12) default 0,
  row_id number(12),
  maturedate varchar2(30),
  productdate varchar2(30)
);

create table bill_diff_waremove_m (
  billno varchar2(4000),
  billtype number(12) default 0,
  out_storeid number(12),
  out_storename varchar2(4000),
  in_storeid number(12),
  in_storename varchar2(4000),
  buyer number(12),
  buyername varchar2(4000),
  operator number(12),
  operatorcode varchar2(4000),
  operatorname varchar2(4000),
  totalmoney number(14,4) default 0,
  machineno varchar2(4000),
  flowno varchar2(4000),
  memo varchar2(4000),
  mark varchar2(4000) default 0,
  id number(12) primary key,
  pos_id number(12),
  posbillno varchar2(60),
  idate date default sysdate,
  usestate varchar2(10) default '01'
);

create table bill_diff_waremove_d (
  id number(12),
  billtype number(12) default 0,
  wareid number(12),
  warecode varchar2(4000),
  warename varchar2(4000),
  wareunit varchar2(4000),
  warespec varchar2(4000),
  warebarcode varchar2(4000),
  fstpackgene number(14,4) default 0,
  sndpackgene number(14,4) default 0,
  normalsmlsale number(14,4) default 0,
  fstsale number(14,4) default 0,
  smlsale number(14,4) default 0,
  fstnumber varchar2(4000),
  descnum varchar2(4000),
  smlnumber number(14,4) default 0,
  totalsale number(14,4) default 0,
  fstunit varchar2(4000),
  sndunit varchar2(4000),
  fststocknum varchar2(4000),
  smlstocknum number(14,4) default 0,
  mark varchar2(4000) default 0,
  memo varchar2(4000),
  isgift number(12) default 0,
  row_id number(12),
  maturedate varchar2(30),
  productdate varchar2(30)
);

create table buyer_position (
  storehouseid number(12),
  operatorid number(12),
  buyerid number(12),
  machineno varchar2(4000),
  longitude varchar2(4000),
  latitude varchar2(4000),
  serverdate varchar2(4000),
  address varchar2(4000),
  idate varchar2(4000),
  id number(12) primary key
);

create table buyer_visit_log (
  logdate varchar2(4000),
  operatorid number(12),
  buyerid number(12),
  storehouseid number(12),
  machineno varchar2(4000),
  customerid number(12),
  arrivetime varchar2(4000),
  arrive_latitude varchar2(4000),
  arrive_longitude varchar2(4000),
  arrive_address varchar2(4000),
  arrive_locatime varchar2(4000),
  mobilecode varchar2(4000),
  id number(12) primary key
);

create table salesman_picture (
  machineno varchar2(4000),
  buyerid number(12),
  buyercode varchar2(4000),
  buyername varchar2(4000),
  operatorid number(12),
  operatorcode varchar2(4000),
  operatorname varchar2(4000),
  customerid number(12),
  customercode varchar2(4000),
  customername varchar2(4000),
  picturetype varchar2(4000),
  filename varchar2(4000),
  localtime varchar2(4000),
  longitude varchar2(4000),
  latitude varchar2(4000),
  address varchar2(4000),
  mobilecode varchar2(4000),
  id number(12) primary key,
  pictype varchar2(60),
  picture blob
);

-- ---------------------------------------------------------------- sale orders (made by the back office)
create table bill_saleorder_m (
  id number(12) primary key,
  billno varchar2(60),
  idate date default sysdate,
  customerid number(12),
  storehouseid number(12),
  storehouseid1 number(12),
  buyer number(12),
  operator number(12),
  billmoney number(14,4) default 0,
  totalmoney number(14,4) default 0,
  paidmoney number(14,4) default 0,
  agiomoney number(14,4) default 0,
  agiorate number(14,4) default 100,
  memo varchar2(4000),
  costid number(12),
  costname varchar2(100),
  -- 01 awaiting audit, 02 audited (to deliver), 03 shipped, 04 completed
  usestate varchar2(10) default '01'
);
create table bill_saleorder_d (
  id number(12),
  row_id number(12),
  billtype number(12) default 0,
  wareid number(12),
  warebarcode varchar2(60),
  fstpackgene number(14,4) default 1,
  sndpackgene number(14,4) default 1,
  normal_smlsale number(14,4) default 0,
  fstsale number(14,4) default 0,
  smlsale number(14,4) default 0,
  fstnumber varchar2(60),
  smlnumber number(14,4) default 0,
  descnum varchar2(60),
  totalsale number(14,4) default 0,
  memo varchar2(4000),
  productdate varchar2(30),
  multipst_billno varchar2(60),
  multipst_name varchar2(100),
  multipst_num number(14,4) default 0
);

-- ---------------------------------------------------------------- server-only tables
create table user_grant_m (id number(10) primary key, password varchar2(60));
create table app_version (vermark varchar2(10), version varchar2(20));
create table pda_terminal (pdaimei varchar2(60), terminalno varchar2(60), pdakey varchar2(60), regdate date);
create table reg_user (id number(10) primary key, reginfos varchar2(4000), regdate date);
create table bill_antiaudit_log (billno varchar2(60), operatorid varchar2(20), mobileserialno varchar2(60), opermode varchar2(4), operdate date);
-- places the map service's reverse geocoder answers as nearby (StubServer, /geocoder/v2/)
create table landmark (name varchar2(200), addr varchar2(400), longitude number(12,6), latitude number(12,6));
-- what the debt collected on a sale (id) paid of each customer's bill (customer_allbill.billid)
create table customer_allbill_pay (id number(12), billid number(12), money number(14,4));

-- ---------------------------------------------------------------- views the client reads
create view posusers_login_v as
  select p.code as usercode, u.password, u.userid, p.name as username, u.vehiclelines
  from posusers u join peopleinfo p on p.id = u.userid where u.usestate <> '02' and p.usestate <> '02';
-- a customer's account: each bill adds its money and takes off what was paid or deducted
create view vdrctm_wastebook as
  select a.billid as id, a.customerid, a.billdate, a.billno as old_billno, a.billkind as old_billkind, a.abstract,
         a.billmoney as addmoney, nvl(a.paidmoney,0) + nvl(a.deductmoney,0) as minusmoney, a.memo as mastermemo
  from customer_allbill a where a.usestate <> '06';
create view bill_sale_v as
  select m.billno, d.row_id, d.warename, d.warespec, d.smlsale, d.descnum, d.totalsale as totalmoney
  from bill_possale_m m join bill_possale_d d on d.id = m.id where d.billtype <> 1;
create view bill_salertn_nb_v as
  select m.billno, d.row_id, d.warename, d.warespec, d.smlsale, d.descnum, d.totalsale as totalmoney
  from bill_possale_m m join bill_possale_d d on d.id = m.id where d.billtype = 1;
-- goods the customers lent to the van and still wait to get back (billmark BACK): the earlier ones
-- and those borrowed (661) less those given back (662) on the sales; in cases and bottles
create view vdrctm_lendback_num_v_sum as
  select t.vdrctm_id, 'BACK' as billmark, t.wareid, w.fstunit, w.sndunit, w.smallunit, trunc(t.smlnumber / w.fstpackgene) as fstnum_int,
         0 as sndnum_int, t.smlnumber - trunc(t.smlnumber / w.fstpackgene) * w.fstpackgene as smlnum_flt, w.sndpackgene, t.smlnumber,
         decode(trunc(t.smlnumber / w.fstpackgene), 0, '', trunc(t.smlnumber / w.fstpackgene) || w.fstunit)
         || decode(t.smlnumber - trunc(t.smlnumber / w.fstpackgene) * w.fstpackgene, 0, '',
                   t.smlnumber - trunc(t.smlnumber / w.fstpackgene) * w.fstpackgene || w.smallunit) as descnum
  from (select vdrctm_id, wareid, sum(smlnumber) as smlnumber from (select vdrctm_id, wareid, smlnumber from vdrctm_lendback
          union all select m.customerid, d.wareid, decode(d.billtype, 661, d.smlnumber, -d.smlnumber)
          from bill_possale_m m join bill_possale_d d on d.id = m.id where d.billtype in (661, 662))
        group by vdrctm_id, wareid) t join wareinfo w on w.id = t.wareid;
