-- The server replacement (stubs/server): demo data of its H2 database (Oracle mode).
-- Demo logins: demo / 123 (salesman), sender / 123 (delivery), boss / 123.
-- wareinfo holds 1200 wares (made over SYSTEM_RANGE) so that the client's 1000-row pages are crossed.

-- ---------------------------------------------------------------- parameters, users, payment modes
insert into normalparasetup (code, paravalue, name) values ('021', '1', '链路测试');
insert into normalparasetup (code, paravalue, name) values ('XXA', 'Z10', '程序版本');
insert into normalparasetup (code, paravalue, name)
  select x.c, '0', '参数' || x.c from (select '603' c from dual union all select '609' from dual union all select '612' from dual
  union all select '161' from dual union all select '028' from dual union all select '150' from dual union all select '614' from dual
  union all select '154' from dual union all select '131' from dual union all select '031' from dual union all select '158' from dual
  union all select '164' from dual union all select '162' from dual union all select '168' from dual) x;
insert into payrcvmode (id, subjectid, code, name) values (1, 1001, '01', '现金');
insert into payrcvmode (id, subjectid, code, name) values (2, 1002, '02', '银行卡');
insert into payrcvmode (id, subjectid, code, name) values (3, 1003, '03', '微信');
insert into payrcvmode (id, subjectid, code, name) values (6, 1001, '06', '现金收款');
insert into peopleinfo (id, code, name) values (1, 'demo', '演示业务员');
insert into peopleinfo (id, code, name) values (2, 'sender', '演示配送员');
insert into peopleinfo (id, code, name) values (3, 'boss', '演示经理');
insert into posusers (userid, password, str_permissions, vehiclelines, visitplanid) values (1, '123', rpad('0', 1000, '0'), null, 0);
insert into posusers (userid, password, str_permissions, vehiclelines, visitplanid) values (2, '123', rpad('0', 1000, '0'), '2', 0);
insert into posusers (userid, password, str_permissions, vehiclelines, visitplanid) values (3, '123', rpad('0', 1000, '0'), null, 0);
-- the salesman that the trial mode's login fixes as its buyer (id 10); a permission is granted by '0'
insert into peopleinfo (id, code, name) values (10, 'liming', '李明');
insert into posusers (userid, password, str_permissions, vehiclelines, visitplanid) values (10, '123', rpad('0', 1000, '0'), null, 0);
insert into user_grant_m (id, password) values (1, '888');
insert into app_version (vermark, version) values ('0', '3.293');
insert into enterpriseinfo (name, address, phone, fax, linkman, taxid, longitude, latitude)
  values ('演示商贸有限公司', '演示市中山路1号', '010-12345678', '010-12345679', '张经理', '91000000000000000X', 116.397, 39.909);

-- ---------------------------------------------------------------- trees (code 'X' is each tree's root)
insert into storehouseinfo (id, code, name, parentid) values (1, 'X', '全部库房', 0);
insert into storehouseinfo (id, code, name, parentid) values (2, '01', '总仓', 1);
insert into storehouseinfo (id, code, name, parentid) values (3, '02', '车辆一', 1);
insert into storehouseinfo (id, code, name, parentid) values (4, '03', '车辆二', 1);
insert into storehouseinfo (id, code, name, parentid) values (5, '04', '退货仓', 1);
insert into kindinfo (id, code, name, parentid) values (1, 'X', '全部品类', 0);
insert into kindinfo (id, code, name, parentid) values (2, '01', '饮料', 1);
insert into kindinfo (id, code, name, parentid) values (3, '02', '食品', 1);
insert into kindinfo (id, code, name, parentid) values (4, '03', '日化', 1);
insert into kindinfo (id, code, name, parentid) values (5, '0101', '矿泉水', 2);
insert into kindinfo (id, code, name, parentid) values (6, '0102', '果汁', 2);
insert into customerkind (id, code, name, parentid) values (1, 'X', '全部客户', 0);
insert into customerkind (id, code, name, parentid) values (2, '01', '超市', 1);
insert into customerkind (id, code, name, parentid) values (3, '02', '便利店', 1);
insert into customerkind (id, code, name, parentid) values (4, '03', '餐饮', 1);
insert into pricesystem (id, code, name, parentid) values (1, 'X', '全部价格', 0);
insert into pricesystem (id, code, name, parentid) values (2, '01', '批发价', 1);
insert into pricesystem (id, code, name, parentid) values (3, '02', '零售价', 1);
insert into pricesystem (id, code, name, parentid) values (4, '03', '内部价', 1);
-- the lines' root has id 0: the client takes a line of parentid 0 for a top line
insert into vehicleline (id, code, name, parentid, flag) values (0, 'X', '全部线路', null, 0);
insert into vehicleline (id, code, name, parentid, flag) values (2, '01', '一号线', 0, 0);
insert into vehicleline (id, code, name, parentid, flag) values (3, '02', '二号线', 0, 0);
insert into vehicleline (id, code, name, parentid, flag) values (4, '0101', '一号线东段', 2, 0);
insert into areainfo (id, code, name, parentid) values (1, 'X', '全部区域', 0);
insert into areainfo (id, code, name, parentid) values (2, '01', '城区', 1);
insert into areainfo (id, code, name, parentid) values (3, '02', '郊区', 1);
insert into accountingtitle (id, code, name, parentid, factcode) values (43, '55', '销售费用', 0, '55');
insert into accountingtitle (id, code, name, parentid, factcode) values (44, '5501', '陈列费', 43, '5501');
insert into accountingtitle (id, code, name, parentid, factcode) values (45, '5502', '促销费', 43, '5502');
insert into accountingtitle (id, code, name, parentid, factcode) values (46, '5503', '运输费', 43, '5503');
insert into customtypes (id, kindid, name) values (1, 1, '门头照');
insert into customtypes (id, kindid, name) values (2, 1, '陈列照');
insert into customtypes (id, kindid, name) values (3, 2, '促销费');
insert into bill_chkacnt_m (id, billno) values (1, 'ZZ00000001');
-- places near the customers, for the map service's reverse geocoder (新增客户 → 附近)
insert into landmark (name, addr, longitude, latitude) values ('建设路公交站', '演示市建设路12号', 116.42, 39.96);
insert into landmark (name, addr, longitude, latitude) values ('人民公园', '演示市建设路30号', 116.50, 40.00);
insert into landmark (name, addr, longitude, latitude) values ('中山路口', '演示市中山路1号', 116.40, 39.91);
insert into landmark (name, addr, longitude, latitude) values ('第一中学', '演示市建设路45号', 116.57, 40.04);
insert into landmark (name, addr, longitude, latitude) values ('农贸市场', '演示市城南路8号', 116.33, 39.88);

-- ---------------------------------------------------------------- wares, prices, stock
insert into wareinfo (id, code, name, searchnames, specs, basicspec, ibarcode, kind, smallunit, fstunit, sndunit,
    fstpackgene, sndpackgene, smallpurchase, fstpurchase, smlbatchprice, fstbatchprice, lowest_smlbatchprice,
    highest_smlbatchprice, low_saleprice, high_saleprice, availabledays, combinationsplit_mark, stocknum, mainstocknum,
    updatetime, mainnumber, fstibarcode, sndibarcode, sglibarcode, usestate)
  select x, 'W' || lpad(x, 5, '0'), decode(mod(x, 5), 0, '矿泉水', 1, '果汁', 2, '饼干', 3, '方便面', '洗衣粉') || x,
    'YSSP' || x, '500ml*12', '500ml', '690' || lpad(x, 10, '0'), 5 + mod(x, 2), '瓶', '箱', decode(mod(x, 3), 0, '瓶', '提'),
    12, decode(mod(x, 3), 0, 1, 6), 0, 0, 1 + mod(x, 50) / 10, (1 + mod(x, 50) / 10) * 12, 1 + mod(x, 50) / 10,
    (1 + mod(x, 50) / 10) * 2, 1 + mod(x, 50) / 10, (1 + mod(x, 50) / 10) * 2, 365, 0, 0, 0,
    '0', '', '691' || lpad(x, 10, '0'), '692' || lpad(x, 10, '0'), '690' || lpad(x, 10, '0'),
    decode(x, 1200, '02', '01')
  from system_range(1, 1200);
insert into barcodeinfo (wareid, barcode) select x, '693' || lpad(x, 10, '0') from system_range(1, 20);
insert into warepricesystem (wareid, pricesystemid, saleprice, fstsaleprice)
  select w.id, p.id, round(w.smlbatchprice * decode(p.id, 2, 1.2, 1.5), 2), round(w.smlbatchprice * decode(p.id, 2, 1.2, 1.5), 2) * 12
  from wareinfo w, pricesystem p where p.id in (2, 3);
-- the main store holds every ware, the two vehicles the first 300 and 100; the vehicles' batches carry no
-- production date (the demo has permission 155, pick a production date, off: a sale's lines carry none and read the dateless batches)
insert into warebatchtime (wareid, storehouseid, productdate, billno, stock_num)
  select x, 2, trunc(sysdate) - cast(mod(x, 90) as int), 'RK00000001', 1000 from system_range(1, 1200);
insert into warebatchtime (wareid, storehouseid, productdate, billno, stock_num)
  select x, 3, null, 'DB00000001', 24 + mod(x, 40) from system_range(1, 300);
insert into warebatchtime (wareid, storehouseid, productdate, billno, stock_num)
  select x, 4, null, 'DB00000002', 36 from system_range(1, 100);
-- the trial mode's fixed stores: the van 21 (1号车, dateless as the vehicles) holds 20 cases of the first 300 wares, the main store 1 every ware
insert into storehouseinfo (id, code, name, parentid) values (21, '21', '1号车', 1);
insert into warebatchtime (wareid, storehouseid, productdate, billno, stock_num)
  select x, 21, null, 'DB00000003', 240 + mod(x, 40) from system_range(1, 300);
insert into warebatchtime (wareid, storehouseid, productdate, billno, stock_num)
  select x, 1, trunc(sysdate) - cast(mod(x, 90) as int), 'RK00000002', 1000 from system_range(1, 1200);
insert into ware_combinationsplit (billid, combination_split, m_wareid, m_smlnumber, m_smlpurchase, m_smlsaleprice,
    d_wareid, d_smlpurchase, d_smlsaleprice, d_smlnumber)
  values (1, '1', 10, 1, 0, 30, 11, 0, 2.5, 12);

-- ---------------------------------------------------------------- customers (ids from 10), lines, debts
insert into vdr_ctm_info (id, code, name, address, phone, fax, linkman, linkman_phone, pricesystem, salesman, isvdr_ctm,
    searchnames, customerkind, vendorkind, payinadv, advcharge, havepaymoney, havegetmoney, memo, longitude, latitude,
    vehicleline, mobilecode, lineofcredit, area, lastvisitdate, isdowntopos)
  select x, 'C' || lpad(x, 5, '0'), decode(mod(x, 3), 0, '惠民超市', 1, '便民商店', '好味餐馆') || x, '演示市建设路' || x || '号',
    '1380000' || lpad(x, 4, '0'), '', '联系人' || x, '1390000' || lpad(x, 4, '0'), 2, 1, '1', decode(mod(x, 3), 0, 'HMCS', 1, 'BMSD', 'HWCG') || x, 2 + mod(x, 3), 0,
    0, 0, 0, 0, '', to_char(116.30 + x / 100.0), to_char(39.90 + x / 200.0), decode(mod(x, 3), 0, 2, 1, 3, 4), null, 5000,
    2 + mod(x, 2), trunc(sysdate) - cast(mod(x, 7) as int), '0'
  from system_range(10, 29);
insert into customer_vehicleline (customerid, shopcode, vehicleline) select id, code, vehicleline from vdr_ctm_info;
insert into ctm_prepayment_remainder (customerid, customercode, customername, wareid, wareids, waredesc, fstpackgene,
    sndpackgene, fstunit, sndunit, wareunit, price, smlnumber, advcharge)
  values (10, 'C00010', '便民商店10', 0, 'ALL', '', 1, 1, '', '', '', 0, 0, 200);
-- goods the customer lent to the van and still waits to get back
insert into vdrctm_lendback (vdrctm_id, wareid, smlnumber) values (10, 20, 24);
-- a ware without shelf life (its stock is not counted by production date)
update wareinfo set availabledays = 0 where id = 20;
insert into customer_price (customerid, wareid, saleprice) values (10, 1, 1.05);
insert into customer_price (customerid, wareid, saleprice) values (10, 2, 1.15);
insert into customer_ware (customerid, wareid, c_warecode, so_startdate, so_enddate) values (10, 1, 'KW001', trunc(sysdate) - 30, trunc(sysdate) + 30);
insert into customer_ware_trace (customerid, wareid) values (10, 1);
-- a promotion for every customer (-9): a case (12) of ware 1 at 1.2 gets one of ware 2 free (ids:smlnumber:smlsale:fstsale)
insert into ware_multipst (multipst_billid, multipst_billno, multipst_name, customerid, shopcode, so_startdate, so_enddate,
    presenttype, paidcost_mode, so_limitnum, ctm_limitnum, so_salednum, swareidwithnums, pwareidwithnums)
  values (1, 'CX00000001', '整箱果汁1送饼干2', -9, 'all', trunc(sysdate) - 30, trunc(sysdate) + 30, 1, 1, 100, 10, 0,
    '1:12:1.2:14.4', '2:1:0:0');
insert into sale_last_avgprice (wareid, customerid, avg_smlsale, avg_fstsale) values (1, 10, 1.1, 13.2);
insert into ctm_warestock (id, pda_id, customerid, wareid, fstpackgene, sndpackgene, fstnumber, fstnum_int, sndnum_int,
    smlnum_flt, fstsale, smlsale, stocknum, totalsale, descnum, productdate, pdadate, idate, buyerid)
  values (1, 0, 10, 1, 12, 6, '2.0.0', 2, 0, 0, 13.2, 1.1, 24, 26.4, '2箱', trunc(sysdate) - 10, sysdate, sysdate, 1);
insert into customer_costs (billtype, billid, billno, customerid, customername, costid, costname, buyerid, buyername,
    operatorid, operatorname, memo, wareid, warename, warespec, fstsale, smlsale, smlnumber, totalmoney, detailmemo)
  values ('费用单', 1, 'FY' || to_char(sysdate, 'yyyymmdd') || '01', 10, '便民商店10', 44, '陈列费', 1, '演示业务员',
    1, '演示业务员', '', 1, '矿泉水1', '500ml', 0, 0, 0, 50, '');
-- open bills of the trial salesman's (10) customers (some overdue)
insert into customer_allbill (billid, billno, customerid, billmoney, paidmoney, deductmoney, usestate, lendmark,
    buyer, billkind, abstract, billdate, duedate, memo)
  select x, 'XS' || to_char(trunc(sysdate) - cast(x * 10 as int), 'yyyymmdd') || lpad(x, 4, '0'), 10 + mod(x, 5), 100 * x, 20 * x, 0, '01', '01',
    10, '销售单', '销售欠款', trunc(sysdate) - cast(x * 10 as int), trunc(sysdate) - cast(x * 10 as int) + 30, '演示欠款' || x
  from system_range(1, 8);

-- ---------------------------------------------------------------- sales already on the server
insert into bill_possale_m (id, billno, posbillno, customerid, customer_name, storehouseid, buyer, buyer_name, operator,
    operatorcode, operatorname, idate, agio_money, totalmoney, factpay, rtnmoney, billtype, usestate, memo, agiorate)
  select x, 'XS' || to_char(trunc(sysdate) - cast(x as int), 'yyyymmdd') || '9' || lpad(x, 3, '0'),
    'XS' || to_char(trunc(sysdate) - cast(x as int), 'yyyymmdd') || '9' || lpad(x, 3, '0'), 10 + mod(x, 2), (select c.name from vdr_ctm_info c where c.id = 10 + mod(x, 2)),
    3, 10, '李明', 1, 'demo', '演示业务员', trunc(sysdate) - cast(x as int), 0, 0, 0, 0, 0, '06', '', 100
  from system_range(1, 3);
-- each of them sold one case of the wares 1 to 3 at the wholesale price
insert into bill_possale_d (id, row_id, billtype, storehouseid, wareid, warecode, warename, wareunit, warespec, warebarcode,
    fstpackgene, sndpackgene, normal_smlsale, fstsale, smlsale, fstnumber, descnum, smlnumber, totalsale, fstunit, sndunit)
  select m.id, w.id, 0, 3, w.id, w.code, w.name, w.smallunit, w.basicspec, w.ibarcode, w.fstpackgene, w.sndpackgene,
    p.saleprice, p.fstsaleprice, p.saleprice, '1.0.0', '1箱', 12, p.saleprice * 12, w.fstunit, w.sndunit
  from bill_possale_m m, wareinfo w, warepricesystem p
  where w.id <= 3 and p.wareid = w.id and p.pricesystemid = 2;
update bill_possale_m m set totalmoney = (select sum(totalsale) from bill_possale_d d where d.id = m.id),
  factpay = (select sum(totalsale) from bill_possale_d d where d.id = m.id);
-- a return bill (XT) that the back office made for the shop's customer (10) four days back (id 4, after the sales:
-- the phone's uploads take the next id): a pack of ware 2 returned (line 1) and a case of ware 3 taken back 退货冲单 (line 12);
-- the master's billtype 1 keeps it out of the sales (profit) and its money is negative, as a return's
insert into bill_possale_m (id, billno, posbillno, customerid, customer_name, storehouseid, buyer, buyer_name, operator,
    operatorcode, operatorname, idate, agio_money, totalmoney, factpay, rtnmoney, billtype, usestate, memo, agiorate)
  select 4, 'XT' || to_char(trunc(sysdate) - 4, 'yyyymmdd') || '9004', 'XT' || to_char(trunc(sysdate) - 4, 'yyyymmdd') || '9004',
    10, (select c.name from vdr_ctm_info c where c.id = 10), 3, 10, '李明', 1, 'demo', '演示业务员', trunc(sysdate) - 4, 0, 0, 0, 0, 1, '06', '', 100
  from dual;
insert into bill_possale_d (id, row_id, billtype, storehouseid, wareid, warecode, warename, wareunit, warespec, warebarcode,
    fstpackgene, sndpackgene, normal_smlsale, fstsale, smlsale, fstnumber, descnum, smlnumber, totalsale, fstunit, sndunit)
  select 4, w.id - 1, decode(w.id, 2, 1, 12), 3, w.id, w.code, w.name, w.smallunit, w.basicspec, w.ibarcode, w.fstpackgene, w.sndpackgene,
    p.saleprice, p.fstsaleprice, p.saleprice, decode(w.id, 2, '0.1.0', '1.0.0'), decode(w.id, 2, '1提', '1箱'), decode(w.id, 2, 6, 12),
    p.saleprice * decode(w.id, 2, 6, 12), w.fstunit, w.sndunit
  from wareinfo w, warepricesystem p
  where w.id in (2, 3) and p.wareid = w.id and p.pricesystemid = 2;
update bill_possale_m m set totalmoney = -(select sum(totalsale) from bill_possale_d d where d.id = m.id),
  factpay = -(select sum(totalsale) from bill_possale_d d where d.id = m.id) where m.id = 4;

-- ---------------------------------------------------------------- sale orders (XD...): to deliver, shipped, completed
insert into bill_saleorder_m (id, billno, idate, customerid, storehouseid, storehouseid1, buyer, operator, memo, usestate)
  select x, 'XD' || to_char(trunc(sysdate) - cast(mod(x, 3) as int), 'yyyymmdd') || lpad(x, 4, '0'), trunc(sysdate) - cast(mod(x, 3) as int),
    10 + mod(x, 4), 21, 21, 10, 1, '演示订单' || x, decode(x, 4, '03', 5, '04', '02')
  from system_range(1, 5);
insert into bill_saleorder_d (id, row_id, billtype, wareid, warebarcode, fstpackgene, sndpackgene, normal_smlsale, fstsale,
    smlsale, fstnumber, smlnumber, descnum, totalsale, memo)
  select m.id, w.id, 0, w.id, w.ibarcode, w.fstpackgene, w.sndpackgene, p.saleprice, p.fstsaleprice, p.saleprice,
    '2.0.0', 24, '2箱', p.saleprice * 24, ''
  from bill_saleorder_m m, wareinfo w, warepricesystem p
  where w.id between m.id and m.id + 1 and p.wareid = w.id and p.pricesystemid = 2;
update bill_saleorder_m m set totalmoney = (select sum(totalsale) from bill_saleorder_d d where d.id = m.id),
  billmoney = (select sum(totalsale) from bill_saleorder_d d where d.id = m.id);
