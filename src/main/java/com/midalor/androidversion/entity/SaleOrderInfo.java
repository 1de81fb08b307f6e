/*
 * Holds one sales-order record as mostly string fields, which callers fill through constructors or
 * setters. The record is either a bill header or a ware line carrying packing, stock, gift and
 * return details. It implements Android's Parcelable: writeToParcel flattens every field in a
 * fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, so the two lists must always change together. Several constructors fill different
 * subsets of fields and leave the rest null, 0 or 0.0. equals and hashCode key a record on ware
 * id, source bill number, gift flag and second sale quantity, so hash-based collections treat
 * records that match on those four as one.
 */
package com.midalor.androidversion.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 销售订单信息实体类
 */
public class SaleOrderInfo implements Parcelable {

	/**
	 * Android finds this factory by its public static name CREATOR when it rebuilds SaleOrderInfo
	 * objects from a Parcel, for example from Intent extras or a Bundle.
	 */
	public static final Parcelable.Creator<SaleOrderInfo> CREATOR = new Creator<SaleOrderInfo>() {

		@Override
		public SaleOrderInfo[] newArray(int size) {
			// Returns an array of nulls of the requested size, which the platform then fills when
			// it unparcels a typed array.
			return new SaleOrderInfo[size];
		}

		@Override
		public SaleOrderInfo createFromParcel(Parcel parcel) {
			// Delegates to the Parcel constructor, which consumes the values in exactly the order
			// writeToParcel produced them.
			return new SaleOrderInfo(parcel);
		}
	};

	/**
	 * 单据号
	 */
	private String billNo;
	/**
	 * 客户名称
	 */
	private String customerName;
	/**
	 * 折扣改价，为字符串：" 123"
	 */
	private String descNum;
	/**
	 * 商品名
	 */
	private String wareName;
	/**
	 * 使用零售价：0：散装 1：整包
	 */
	private String useState;
	/**
	 * 总数量
	 */
	private String totalSale;
	/**
	 * 规格
	 */
	private String wareSpec;
	/**
	 * 折让金额
	 */
	private String agiMoney;
	/**
	 * 折让率，为字符串：" 123"
	 */
	private String agiOrate;
	/**
	 * 自动降价记录 1:降价
	 */
	private String billType;
	/**
	 * 业务员ID
	 */
	private String buyer;
	/**
	 * 业务员名称
	 */
	private String buyerName;
	/**
	 * 客户ID
	 */
	private String customerId;
	/**
	 * 辅助信息：备注
	 */
	private String detailmemo;
	/**
	 * 订单数量 其中 |为隔分隔符：订单整包数量|零售价（整包）|包规|单位|图片信息octstream|包装类型|零售价（散装） |库存整打数量|库存散装数量
	 * fstNumber:订单散装数量|零售价（散装）|零包规|单位|图片信息octstream|包装类型|零售价（整包） |库存散装数量|库存整包数量
	 */
	private String fstNumber;

	/**
	 * 第一包装规格
	 */
	private String fstPackgene;
	/**
	 * 第一销售数量
	 */
	private String fstSale;
	/**
	 * 第一包装的单位
	 */
	private String fstUnit;
	/**
	 * 主键ID号
	 */
	private String ID;
	/**
	 * 单据备注
	 */
	private String memo;
	/**
	 * 订单单位
	 */
	private String smlNumber;
	/**
	 * 第二销售数量
	 */
	private String smlSale;
	/**
	 * 第二包装的包规
	 */
	private String sndPackgene;
	/**
	 * 第二包装的单位
	 */
	private String sndUnit;
	/**
	 * 仓库号
	 */
	private String storeHouseId;
	/**
	 * 辅助信息：1：散装包规 2：整包包规
	 */
	private String storeHouseId1;
	/**
	 * 仓库名称
	 */
	private String storeName;
	/**
	 * 合计金额
	 */
	private String totalMoney;
	/**
	 * 商品条码号
	 */
	private String wareBarCode;
	/**
	 * 商品编号
	 */
	private String wareCode;
	/**
	 * 商品ID
	 */
	private String wareId;
	/**
	 * 使用的零售价 物理0号商品:0:使用第一零售价,其他 第二零售价 非物理0号商品 ： shopping_wareSaleInfo.PRICETYPE
	 */
	private String wareUnit;
	/**
	 * 录单操作员ID
	 */
	private int operator;
	/**
	 * 录单操作员编号
	 */
	private String operatorCode;
	/**
	 * 录单操作员名称
	 */
	private String operatorName;
	/**
	 * 零售价标记 由useState转化而来 0：零售 1：批发
	 */
	private String usestateCode;

	/**
	 * 成本ID
	 */
	private String costId;

	/**
	 * 成本Name
	 */
	private String costName;
	/**
	 * 包装量
	 */
	private String packageNum;

	/**
	 * 仓库的数量
	 */
	private String storeNum;

	/**
	 * 颜色编码
	 */
	private String colorCode;
	/**
	 * 颜色名称
	 */
	private String colorName;
	/**
	 * 库存数量
	 */
	private String fstStock;
	/**
	 * 赠送数量
	 */
	private String giftNum;
	/**
	 * 散装赠送数量
	 */
	private String smlGiftNum;
	/**
	 * 赠送描述
	 */
	private String giftNumDesc;
	/**
	 * 非赠品普通销售的散装总数量
	 */
	private String normalSmalSale;
	/**
	 * 生产日期
	 */
	private String productdate;
	/**
	 * 赠送商品的商品名称，如果是赠品，则不为0
	 */
	private String giftproduct;
	/**
	 * 是否是赠品 0：否 1：是
	 */
	private int isGift;
	/**
	 * 其他单据的源头
	 */
	private String multipst_billno;
	/**
	 * 退货数量
	 */
	private double multipst_num;
	/**
	 * 退货类型
	 */
	private String multipst_name;
	/**
	 * 之前的wareid 合一单的记录标记
	 */
	private String wareids;
	/**
	 * 退货原因
	 */
	private int rtnCause;

	/**
	 * 收款金额
	 */
	private String PAIDMONEY;

	/**
	 * 录单收款完成与就货
	 * 0:已领货未收款
	 * 1:未处理的挂单
	 * 2:已处理的就单
	 */
	private int checkboxsta;

	/**
	 * The getter keeps the field's upper-case name. The amount is held as text, and nothing in
	 * this class parses or checks it.
	 */
	public String getPAIDMONEY() {
		return PAIDMONEY;
	}

	public void setPAIDMONEY(String PAIDMONEY) {
		this.PAIDMONEY = PAIDMONEY;
	}

	/**
	 * checkboxsta is an int, so a record that never set it reads 0, the first status in the field
	 * comment. Only the fourteen-argument header constructor, this setter and the Parcel
	 * constructor assign it.
	 */
	public int getCheckboxsta() {
		return checkboxsta;
	}

	public void setCheckboxsta(int checkboxsta) {
		this.checkboxsta = checkboxsta;
	}

	/**
	 * rtnCause is an int and defaults to 0. No constructor except the Parcel one assigns it, so
	 * set it here when a return reason applies.
	 */
	public int getRtnCause() {
		return rtnCause;
	}

	public void setRtnCause(int rtnCause) {
		this.rtnCause = rtnCause;
	}

	/**
	 * Reads the same field as getmultipst_billno further down. Both spellings exist, and equals
	 * calls the lower-case one.
	 */
	public String getMultipst_billno() {
		return multipst_billno;
	}

	public void setMultipst_billno(String multipst_billno) {
		this.multipst_billno = multipst_billno;
	}

	public String getWareids() {
		return wareids;
	}

	public void setWareids(String wareids) {
		this.wareids = wareids;
	}

	/**
	 * isGift is one of the four fields behind equals and hashCode. Changing it on an object
	 * already held in a HashSet, or used as a HashMap key, leaves the object in the wrong bucket.
	 */
	public int getIsGift() {
		return isGift;
	}

	public void setIsGift(int isGift) {
		this.isGift = isGift;
	}

	public String getGiftproduct() {
		return giftproduct;
	}

	public void setGiftproduct(String giftproduct) {
		this.giftproduct = giftproduct;
	}

	public String getProductdate() {
		return productdate;
	}

	public void setProductdate(String productdate) {
		this.productdate = productdate;
	}

	/**
	 * normalSmalSale is stored as given. No arithmetic in this class ties it to smlSale or
	 * smlGiftNum.
	 */
	public String getNormalSmalSale() {
		return normalSmalSale;
	}

	public void setNormalSmalSale(String normalSmalSale) {
		this.normalSmalSale = normalSmalSale;
	}

	public String getSmlGiftNum() {
		return smlGiftNum;
	}

	public void setSmlGiftNum(String smlGiftNum) {
		this.smlGiftNum = smlGiftNum;
	}

	public String getGiftNumDesc() {
		return giftNumDesc;
	}

	public void setGiftNumDesc(String giftNumDesc) {
		this.giftNumDesc = giftNumDesc;
	}

	public String getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(String giftNum) {
		this.giftNum = giftNum;
	}

	public String getFstStock() {
		return fstStock;
	}

	public void setFstStock(String fstStock) {
		this.fstStock = fstStock;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getPackageNum() {
		return packageNum;
	}

	public void setPackageNum(String packageNum) {
		this.packageNum = packageNum;
	}

	public String getStoreNum() {
		return storeNum;
	}

	public void setStoreNum(String storeNum) {
		this.storeNum = storeNum;
	}

	public String getCostId() {
		return costId;
	}

	public void setCostId(String costId) {
		this.costId = costId;
	}

	public String getCostName() {
		return costName;
	}

	public void setCostName(String costName) {
		this.costName = costName;
	}

	public String getUsestateCode() {
		return usestateCode;
	}

	public void setUsestateCode(String usestateCode) {
		this.usestateCode = usestateCode;
	}

	public SaleOrderInfo(String billNo, String customerName, String descNum, String wareName, String useState,
			String totalSale, String wareSpec, String agiMoney, String agiOrate, String billType, String buyer,
			String buyerName, String customerId, String detailmemo, String fstNumber, String fstPackgene,
			String fstSale, String fstUnit, String id, String memo, String smlNumber, String smlSale,
			String sndPackgene, String sndUnit, String storeHouseId, String storeHouseId1, String storeName,
			String totalMoney, String wareBarCode, String wareCode, String wareId, String wareUnit, String usestateCode) {
		// This 33-argument detail-line constructor assigns each argument to its like-named field.
		// operator stays 0, and operatorCode, operatorName, PAIDMONEY and every cost, colour,
		// stock, gift and return field keep their defaults (null, 0 or 0.0). Use the longer
		// overload when the operator and paid amount are known.
		super();
		this.billNo = billNo;
		this.customerName = customerName;
		this.descNum = descNum;
		this.wareName = wareName;
		this.useState = useState;
		this.totalSale = totalSale;
		this.wareSpec = wareSpec;
		this.agiMoney = agiMoney;
		this.agiOrate = agiOrate;
		this.billType = billType;
		this.buyer = buyer;
		this.buyerName = buyerName;
		this.customerId = customerId;
		this.detailmemo = detailmemo;
		this.fstNumber = fstNumber;
		this.fstPackgene = fstPackgene;
		this.fstSale = fstSale;
		this.fstUnit = fstUnit;
		// The field is upper-case ID and the parameter is lower-case id, so the plain assignment
		// is unambiguous and needs no this.
		ID = id;
		this.memo = memo;
		this.smlNumber = smlNumber;
		this.smlSale = smlSale;
		this.sndPackgene = sndPackgene;
		this.sndUnit = sndUnit;
		this.storeHouseId = storeHouseId;
		this.storeHouseId1 = storeHouseId1;
		this.storeName = storeName;
		this.totalMoney = totalMoney;
		this.wareBarCode = wareBarCode;
		this.wareCode = wareCode;
		this.wareId = wareId;
		this.wareUnit = wareUnit;

		// usestateCode is taken as passed and is not computed from useState here, so the caller
		// supplies both values.
		this.usestateCode = usestateCode;
	}

	/**
	 * Leaves every String null and every numeric field 0, for callers that fill the record through
	 * setters or that need a blank instance.
	 */
	public SaleOrderInfo() {
		super();

	}

	/**
	 *
	 * @param billNo
	 *            1 单据号
	 * @param customerName
	 *            2 客户名称
	 * @param descNum
	 *            3 折扣改价
	 * @param wareName
	 *            4 商品名
	 * @param useState
	 *            5 使用零售价
	 * @param totalSale
	 * 6 总数量
	 * @param wareSpec
	 *            7 规格
	 * @param agiMoney
	 *            8 折让金额
	 * @param agiOrate
	 *            9 折让率
	 * @param billType
	 *            10     自动降价记录 1:降价
	 * @param buyer
	 *            11 业务员ID
	 * @param buyerName
	 * 12 业务员名称
	 * @param customerId
	 * 13 客户ID
	 * @param detailmemo
	 * 14 辅助信息：备注
	 * @param fstNumber
	 * 15订单数量 其中 |为隔分隔符：订单整包数量|零售价（整包）|包规|单位|图片信息octstream|包装类型|零售价（散装） |库存整打数量|库存散装数量
	 *            fstNumber 订单散装数量|零售价（散装）|零包规|单位|图片信息octstream|包装类型|零售价（整包） |库存散装数量|库存整包数量
	 * @param fstPackgene
	 * 16第一包装规格
	 * @param fstSale
	 * 17第一销售数量
	 * @param fstUnit
	 * 18第一包装的单位
	 * @param id
	 * 19主键ID号
	 * @param memo
	 * 20单据备注
	 * @param smlNumber
	 * 21订单单位
	 * @param smlSale
	 * 22第二销售数量
	 * @param sndPackgene
	 * 23第二包装的包规
	 * @param sndUnit
	 * 24第二包装的单位
	 * @param storeHouseId
	 * 25仓库号
	 * @param storeHouseId1
	 * 26辅助信息：1：散装包规 2：整包包规
	 * @param storeName
	 * 27仓库名称
	 * @param totalMoney
	 * 28合计金额
	 * @param wareBarCode
	 * 29商品条码号
	 * @param wareCode
	 * 30商品编号
	 * @param wareId
	 * 31商品ID
	 * @param wareUnit
	 * 32使用的零售价 物理0号商品:0:使用第一零售价,其他 第二零售价 非物理0号商品 ： shopping_wareSaleInfo.PRICETYPE
	 * @param operator
	 * 33录单操作员ID
	 * @param operatorCode
	 * 34录单操作员编号
	 * @param operatorName
	 * 35录单操作员名称
	 * @param usestateCode
	 * 36零售价标记
	 * @param paidmoney
	 * 37收款金额
	 */
	public SaleOrderInfo(String billNo, String customerName, String descNum, String wareName, String useState,
			String totalSale, String wareSpec, String agiMoney, String agiOrate, String billType, String buyer,
			String buyerName, String customerId, String detailmemo, String fstNumber, String fstPackgene,
			String fstSale, String fstUnit, String id, String memo, String smlNumber, String smlSale,
			String sndPackgene, String sndUnit, String storeHouseId, String storeHouseId1, String storeName,
			String totalMoney, String wareBarCode, String wareCode, String wareId, String wareUnit, int operator, String operatorCode, String operatorName,
			String usestateCode, String paidmoney) {
		// Makes the same assignments as the 33-argument constructor plus operator, operatorCode,
		// operatorName and PAIDMONEY, 37 arguments in all. The cost, stock, gift and return fields
		// still start at their defaults.
		super();
		this.billNo = billNo;
		this.customerName = customerName;
		this.descNum = descNum;
		this.wareName = wareName;
		this.useState = useState;
		this.totalSale = totalSale;
		this.wareSpec = wareSpec;
		this.agiMoney = agiMoney;
		this.agiOrate = agiOrate;
		this.billType = billType;
		this.buyer = buyer;
		this.buyerName = buyerName;
		this.customerId = customerId;
		this.detailmemo = detailmemo;
		this.fstNumber = fstNumber;
		this.fstPackgene = fstPackgene;
		this.fstSale = fstSale;
		this.fstUnit = fstUnit;
		ID = id;
		this.memo = memo;
		this.smlNumber = smlNumber;
		this.smlSale = smlSale;
		this.sndPackgene = sndPackgene;
		this.sndUnit = sndUnit;
		this.storeHouseId = storeHouseId;
		this.storeHouseId1 = storeHouseId1;
		this.storeName = storeName;
		this.totalMoney = totalMoney;
		this.wareBarCode = wareBarCode;
		this.wareCode = wareCode;
		this.wareId = wareId;
		this.wareUnit = wareUnit;
		this.operator = operator;
		this.operatorCode = operatorCode;
		this.operatorName = operatorName;
		this.usestateCode = usestateCode;
		PAIDMONEY = paidmoney;
	}

	/**
	 * This header-only constructor sets the bill, customer, salesman, warehouse, total,
	 * pricing-flag and paid-amount fields. Every ware-line field stays null. Because wareId is
	 * null, equals returns false against any other instance, though an object still equals itself.
	 */
	public SaleOrderInfo(String billNo, String customerName, String useState,String buyer, String buyerName, String customerId, String id, String memo, String storeHouseId, String storeName, String totalMoney,String usestateCode,String paidMoney) {
		this.billNo = billNo;
		this.customerName = customerName;
		this.useState = useState;
		this.buyer = buyer;
		this.buyerName = buyerName;
		this.customerId = customerId;
		this.ID = id;
		this.memo = memo;
		this.storeHouseId = storeHouseId;
		this.storeName = storeName;
		this.totalMoney = totalMoney;
		this.usestateCode = usestateCode;
		this.PAIDMONEY = paidMoney;
	}
	/**
	 * Does the same as the previous header constructor but without paidMoney, so PAIDMONEY stays
	 * null.
	 */
	public SaleOrderInfo(String billNo, String customerName, String useState,String buyer, String buyerName, String customerId, String id, String memo, String storeHouseId, String storeName, String totalMoney,String usestateCode) {
		this.billNo = billNo;
		this.customerName = customerName;
		this.useState = useState;
		this.buyer = buyer;
		this.buyerName = buyerName;
		this.customerId = customerId;
		this.ID = id;
		this.memo = memo;
		this.storeHouseId = storeHouseId;
		this.storeName = storeName;
		this.totalMoney = totalMoney;
		this.usestateCode = usestateCode;
	}
	/**
	 * This header constructor also records checkboxsta. It is the only constructor besides the
	 * Parcel one that does.
	 */
	public SaleOrderInfo(String billNo, String customerName, String useState,String buyer, String buyerName, String customerId, String id, String memo, String storeHouseId, String storeName, String totalMoney,String usestateCode,String paidMoney, int checkboxsta) {
		this.billNo = billNo;
		this.customerName = customerName;
		this.useState = useState;
		this.buyer = buyer;
		this.buyerName = buyerName;
		this.customerId = customerId;
		this.ID = id;
		this.memo = memo;
		this.storeHouseId = storeHouseId;
		this.storeName = storeName;
		this.totalMoney = totalMoney;
		this.usestateCode = usestateCode;
		this.checkboxsta = checkboxsta;
		this.PAIDMONEY = paidMoney;
	}



	/**
	 * Reads each slot in exactly writeToParcel's order, with the matching read type at each slot.
	 * operator, isGift, rtnCause and checkboxsta use readInt, and multipst_num uses readDouble.
	 * Inserting, removing or reordering a value on one side only shifts every later value into the
	 * wrong field, or misreads the types.
	 */
	public SaleOrderInfo(Parcel parcel) {
		billNo = parcel.readString();
		customerName = parcel.readString();
		descNum = parcel.readString();
		wareName = parcel.readString();
		useState = parcel.readString();
		totalSale = parcel.readString();
		wareSpec = parcel.readString();
		agiMoney = parcel.readString();
		agiOrate = parcel.readString();
		billType = parcel.readString();
		buyer = parcel.readString();
		buyerName = parcel.readString();
		customerId = parcel.readString();
		detailmemo = parcel.readString();
		fstNumber = parcel.readString();
		fstPackgene = parcel.readString();
		fstSale = parcel.readString();
		fstUnit = parcel.readString();
		ID = parcel.readString();
		memo = parcel.readString();
		smlNumber = parcel.readString();
		smlSale = parcel.readString();
		sndPackgene = parcel.readString();
		sndUnit = parcel.readString();
		storeHouseId = parcel.readString();
		storeHouseId1 = parcel.readString();
		storeName = parcel.readString();
		totalMoney = parcel.readString();
		wareBarCode = parcel.readString();
		wareCode = parcel.readString();
		wareId = parcel.readString();
		wareUnit = parcel.readString();
		// This is the first non-String slot. Reading it with readString would misalign all the
		// later fields.
		operator = parcel.readInt();
		operatorCode = parcel.readString();
		operatorName = parcel.readString();
		usestateCode = parcel.readString();
		costId = parcel.readString();
		costName = parcel.readString();
		packageNum = parcel.readString();
		storeNum = parcel.readString();
		colorCode = parcel.readString();
		colorName = parcel.readString();
		fstStock = parcel.readString();
		giftNum = parcel.readString();
		smlGiftNum = parcel.readString();
		giftNumDesc = parcel.readString();
		normalSmalSale = parcel.readString();
		productdate = parcel.readString();
		giftproduct = parcel.readString();
		isGift = parcel.readInt();
		multipst_billno = parcel.readString();
		// multipst_num is the only double in the record, so this readDouble must line up with the
		// writeDouble in writeToParcel.
		multipst_num = parcel.readDouble();
		multipst_name = parcel.readString();
		wareids = parcel.readString();
		rtnCause = parcel.readInt();
		PAIDMONEY = parcel.readString();
		// checkboxsta is the final slot. A new field can be appended after it in both methods
		// without moving any existing slot.
		checkboxsta = parcel.readInt();
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDescNum() {
		return descNum;
	}

	public void setDescNum(String descNum) {
		this.descNum = descNum;
	}

	public String getWareName() {
		return wareName;
	}

	public void setWareName(String wareName) {
		this.wareName = wareName;
	}

	public String getUseState() {
		return useState;
	}

	public void setUseState(String useState) {
		this.useState = useState;
	}

	public String getTotalSale() {
		return totalSale;
	}

	public void setTotalSale(String totalSale) {
		this.totalSale = totalSale;
	}

	public String getWareSpec() {
		return wareSpec;
	}

	public void setWareSpec(String wareSpec) {
		this.wareSpec = wareSpec;
	}

	public String getAgiMoney() {
		return agiMoney;
	}

	public void setAgiMoney(String agiMoney) {
		this.agiMoney = agiMoney;
	}

	public String getAgiOrate() {
		return agiOrate;
	}

	public void setAgiOrate(String agiOrate) {
		this.agiOrate = agiOrate;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getBuyer() {
		return buyer;
	}

	public void setBuyer(String buyer) {
		this.buyer = buyer;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getDetailmemo() {
		return detailmemo;
	}

	public void setDetailmemo(String detailmemo) {
		this.detailmemo = detailmemo;
	}

	/**
	 * Returns the raw pipe-delimited text described on the field. Nothing in this class splits or
	 * validates it.
	 */
	public String getFstNumber() {
		return fstNumber;
	}

	public void setFstNumber(String fstNumber) {
		this.fstNumber = fstNumber;
	}

	public String getFstPackgene() {
		return fstPackgene;
	}

	public void setFstPackgene(String fstPackgene) {
		this.fstPackgene = fstPackgene;
	}

	public String getFstSale() {
		return fstSale;
	}

	public void setFstSale(String fstSale) {
		this.fstSale = fstSale;
	}

	public String getFstUnit() {
		return fstUnit;
	}

	public void setFstUnit(String fstUnit) {
		this.fstUnit = fstUnit;
	}

	public String getID() {
		return ID;
	}

	/**
	 * The parameter is lower-case id while the field is ID, matching the constructors' assignment
	 * style.
	 */
	public void setID(String id) {
		ID = id;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSmlNumber() {
		return smlNumber;
	}

	public void setSmlNumber(String smlNumber) {
		this.smlNumber = smlNumber;
	}

	/**
	 * smlSale is an equality key and is compared as text. So "2" and "2.0" make two otherwise
	 * identical lines unequal, and they also hash differently.
	 */
	public String getSmlSale() {
		return smlSale;
	}

	public void setSmlSale(String smlSale) {
		this.smlSale = smlSale;
	}

	public String getSndPackgene() {
		return sndPackgene;
	}

	public void setSndPackgene(String sndPackgene) {
		this.sndPackgene = sndPackgene;
	}

	public String getSndUnit() {
		return sndUnit;
	}

	public void setSndUnit(String sndUnit) {
		this.sndUnit = sndUnit;
	}

	public String getStoreHouseId() {
		return storeHouseId;
	}

	/**
	 * storeHouseId and storeHouseId1 are independent fields. The second carries a packing-type
	 * code, per its field comment, not a second warehouse.
	 */
	public void setStoreHouseId(String storeHouseId) {
		this.storeHouseId = storeHouseId;
	}

	public String getStoreHouseId1() {
		return storeHouseId1;
	}

	public void setStoreHouseId1(String storeHouseId1) {
		this.storeHouseId1 = storeHouseId1;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getWareBarCode() {
		return wareBarCode;
	}

	public void setWareBarCode(String wareBarCode) {
		this.wareBarCode = wareBarCode;
	}

	public String getWareCode() {
		return wareCode;
	}

	public void setWareCode(String wareCode) {
		this.wareCode = wareCode;
	}

	public String getWareId() {
		return wareId;
	}

	/**
	 * wareId is the first equality key. Reassigning it on an object stored in a hash-based
	 * collection changes its hashCode while it sits in the old bucket.
	 */
	public void setWareId(String wareId) {
		this.wareId = wareId;
	}

	public String getWareUnit() {
		return wareUnit;
	}

	public void setWareUnit(String wareUnit) {
		this.wareUnit = wareUnit;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public String getOperatorCode() {
		return operatorCode;
	}

	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	/**
	 * This lower-case getter returns the same field as getMultipst_billno. equals relies on it,
	 * and a null here makes equals return false.
	 */
	public String getmultipst_billno() {
		return multipst_billno;
	}

	public void setmultipst_billno(String multipst_billno) {
		this.multipst_billno = multipst_billno;
	}

	/**
	 * Unlike the other quantities, multipst_num is a primitive double, so it is never null and
	 * defaults to 0.0. equals and hashCode ignore it.
	 */
	public double getMultipst_num() {
		return multipst_num;
	}

	public void setMultipst_num(double multipst_num) {
		this.multipst_num = multipst_num;
	}

	public String getMultipst_name() {
		return multipst_name;
	}

	public void setMultipst_name(String multipst_name) {
		this.multipst_name = multipst_name;
	}

	@Override
	public String toString() {
		// Prints the fields from billNo through operatorName plus PAIDMONEY. usestateCode, the
		// cost, colour, stock, gift and return fields, and checkboxsta are not included, so log
		// them separately if needed.
		return "SaleOrderInfo [billNo=" + billNo + ", customerName=" + customerName + ", descNum=" + descNum
				+ ", wareName=" + wareName + ", useState=" + useState + ", totalSale=" + totalSale + ", wareSpec="
				+ wareSpec + ", agiMoney=" + agiMoney + ", agiOrate=" + agiOrate + ", billType=" + billType
				+ ", buyer=" + buyer + ", buyerName=" + buyerName + ", customerId=" + customerId + ", detailmemo="
				+ detailmemo + ", fstNumber=" + fstNumber + ", fstPackgene=" + fstPackgene + ", fstSale=" + fstSale
				+ ", fstUnit=" + fstUnit + ", ID=" + ID + ", memo=" + memo + ", smlNumber=" + smlNumber + ", smlSale="
				+ smlSale + ", sndPackgene=" + sndPackgene + ", sndUnit=" + sndUnit + ", storeHouseId=" + storeHouseId
				+ ", storeHouseId1=" + storeHouseId1 + ", storeName=" + storeName + ", totalMoney=" + totalMoney
				+ ", wareBarCode=" + wareBarCode + ", wareCode=" + wareCode + ", wareId=" + wareId + ", wareUnit="
				+ wareUnit + ", operator=" + operator + ", operatorCode=" + operatorCode + ", operatorName="
				+ operatorName + ", paidmoney=" + PAIDMONEY + "]";
	}

	/**
	 * Returns 0 because the parcel holds only strings and primitives, with no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flag) {
		// The order of these writes is the parcel layout that the Parcel constructor reads slot by
		// slot, so edit both methods together. A null String goes through writeString and comes
		// back as null from readString.
		parcel.writeString(billNo);
		parcel.writeString(customerName);
		parcel.writeString(descNum);
		parcel.writeString(wareName);
		parcel.writeString(useState);
		parcel.writeString(totalSale);
		parcel.writeString(wareSpec);
		parcel.writeString(agiMoney);
		parcel.writeString(agiOrate);
		parcel.writeString(billType);
		parcel.writeString(buyer);
		parcel.writeString(buyerName);
		parcel.writeString(customerId);
		parcel.writeString(detailmemo);
		parcel.writeString(fstNumber);
		parcel.writeString(fstPackgene);
		parcel.writeString(fstSale);
		parcel.writeString(fstUnit);
		parcel.writeString(ID);
		parcel.writeString(memo);
		parcel.writeString(smlNumber);
		parcel.writeString(smlSale);
		parcel.writeString(sndPackgene);
		parcel.writeString(sndUnit);
		parcel.writeString(storeHouseId);
		parcel.writeString(storeHouseId1);
		parcel.writeString(storeName);
		parcel.writeString(totalMoney);
		parcel.writeString(wareBarCode);
		parcel.writeString(wareCode);
		parcel.writeString(wareId);
		parcel.writeString(wareUnit);
		// operator goes into an int slot here, between wareUnit and operatorCode, matching the
		// readInt at the same position in the Parcel constructor.
		parcel.writeInt(operator);
		parcel.writeString(operatorCode);
		parcel.writeString(operatorName);
		parcel.writeString(usestateCode);
		parcel.writeString(costId);
		parcel.writeString(costName);
		parcel.writeString(packageNum);
		parcel.writeString(storeNum);
		parcel.writeString(colorCode);
		parcel.writeString(colorName);
		parcel.writeString(fstStock);
		parcel.writeString(giftNum);
		parcel.writeString(smlGiftNum);
		parcel.writeString(giftNumDesc);
		parcel.writeString(normalSmalSale);
		parcel.writeString(productdate);
		parcel.writeString(giftproduct);
		parcel.writeInt(isGift);
		parcel.writeString(multipst_billno);
		// The one writeDouble in the layout, paired with the readDouble for multipst_num.
		parcel.writeDouble(multipst_num);
		parcel.writeString(multipst_name);
		parcel.writeString(wareids);
		// The Parcel constructor reads these last values back in the same order and type.
		parcel.writeInt(rtnCause);
		parcel.writeString(PAIDMONEY);
		parcel.writeInt(checkboxsta);
	}

	@Override
	public boolean equals(Object o) {
		// The same reference is equal even when every key field is null, a case the field
		// comparison below would report as unequal.
		if (this == o)
			return true;
		// instanceof is false for null, so a null argument falls through to the final return
		// false.
		if (o instanceof SaleOrderInfo) {
			try {
				// Distinct objects are equal only when wareId, multipst_billno and smlSale are
				// non-null and equal in both, and the isGift ints match. For example, two records
				// with wareId "7", multipst_billno "A1", isGift 0 and smlSale "2" are equal, while
				// changing one record's smlSale to "3" makes the result false.
				return (((SaleOrderInfo) o).getWareId().equals(this.getWareId())
						&& ((SaleOrderInfo) o).getmultipst_billno().equals(this.getmultipst_billno())
						&& ((SaleOrderInfo) o).getIsGift() == this.getIsGift()
						&& ((SaleOrderInfo) o).getSmlSale().equals(this.getSmlSale()));
			} catch (Exception e) {
				// This branch is reached when the argument has a null in one of the compared
				// String fields, because calling equals on that null throws NullPointerException.
				// A null only on this side already gives false without throwing.
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields as equals, so equal objects always get the same hash, and
		// a null contributes 0. For example, a null wareId, null multipst_billno, isGift 1 and
		// null smlSale give 0, then 31*0+0=0, then 31*0+1=1, then 31*1+0=31.
		int h = wareId == null ? 0 : wareId.hashCode();
		h = 31 * h + (multipst_billno == null ? 0 : multipst_billno.hashCode());
		h = 31 * h + isGift;
		h = 31 * h + (smlSale == null ? 0 : smlSale.hashCode());
		return h;
	}
}
