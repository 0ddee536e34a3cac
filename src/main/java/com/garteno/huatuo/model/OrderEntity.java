/*
 * Holds one order for a list screen: identifiers, money totals and discounts, payment and delivery
 * choices, and status. It also holds recipient contact data, logistics, invoice data, freight and
 * the list of OrderDetEntity product lines. Every scalar is a String returned exactly as set, and
 * no constructor is declared, so all fields start null. Nothing here links the totals to the
 * product lines; each value is set on its own.
 */
package com.garteno.huatuo.model;

import java.util.List;

/**
 * 类名：  OrderEntity.java
 * 内容简述：   订单列表Model
 */
public class OrderEntity{
	/** 订单编号 */
	private String orderid;
	/** 订单金额 */
	private String orderTotalMoney;
	/** 收件人姓名 */
	private String orderSHRname;
	/** 支付方式ID */
	private String orderPayId;
	/** 支付方式名称 */
	private String orderPayName;
	/** 配送方式ID */
	private String orderDeliveryId;
	/** 配送方式名称 */
	private String orderDeliveryName;
	/** 订单状态 */
	private String orderStatus;
	/** 订单状态ID */
	private String orderStatusId;
	/** 是否支付 */
	private String ordersPayStatus;
	/**支付时间 */
	private String orderPayTime;
	/** 积分折抵总金额 */
	private String orderUserCoinMoney;
	/** 价格优惠 */
	private String orderPriceDiscount;
	/**运费优惠 */
	private String orderFreightDiscount;
	/** 订单产生时间 */
	private String orderAddtime;
	/** 地址 */
	private String address;
	/** 联系电话 */
	private String phone;
	/** 手机 */
	private String mobile;
	/**配送状态 */
	private String deliveryStatus;
	/**配送状态时间 */
	private String deliveryStatusTime;
	/**物流 */
	private String wuliu;
	/**物流单号 */
	private String wuliudanhao;
	/** 单据类型 */
	private String ticketType;
	/** 单据抬头 */
	private String tickeTitle;
	/**商品list */
	private List<OrderDetEntity> orderProdList;
	/**商品运费 */
	private String orderFreight;
	
	/**
	 * orderid is the order number, and the lowercase i in the accessor names follows the field.
	 */
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	/**
	 * The total is a string; it is not computed from the product lines or the freight held here.
	 */
	public String getOrderTotalMoney() {
		return orderTotalMoney;
	}
	public void setOrderTotalMoney(String orderTotalMoney) {
		this.orderTotalMoney = orderTotalMoney;
	}
	public String getOrderSHRname() {
		return orderSHRname;
	}
	public void setOrderSHRname(String orderSHRname) {
		this.orderSHRname = orderSHRname;
	}
	/**
	 * Payment method id and name are stored separately and never checked against each other.
	 */
	public String getOrderPayId() {
		return orderPayId;
	}
	public void setOrderPayId(String orderPayId) {
		this.orderPayId = orderPayId;
	}
	public String getOrderPayName() {
		return orderPayName;
	}
	public void setOrderPayName(String orderPayName) {
		this.orderPayName = orderPayName;
	}
	/**
	 * Delivery method id and name are likewise kept side by side with no link between them.
	 */
	public String getOrderDeliveryId() {
		return orderDeliveryId;
	}
	public void setOrderDeliveryId(String orderDeliveryId) {
		this.orderDeliveryId = orderDeliveryId;
	}
	public String getOrderDeliveryName() {
		return orderDeliveryName;
	}
	public void setOrderDeliveryName(String orderDeliveryName) {
		this.orderDeliveryName = orderDeliveryName;
	}
	/**
	 * orderStatus and orderStatusId are two independent strings; setting one does not change the
	 * other.
	 */
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderStatusId() {
		return orderStatusId;
	}
	public void setOrderStatusId(String orderStatusId) {
		this.orderStatusId = orderStatusId;
	}
	/**
	 * The accessors keep the plural ordersPayStatus spelling of the field.
	 */
	public String getOrdersPayStatus() {
		return ordersPayStatus;
	}
	public void setOrdersPayStatus(String ordersPayStatus) {
		this.ordersPayStatus = ordersPayStatus;
	}
	public String getOrderPayTime() {
		return orderPayTime;
	}
	public void setOrderPayTime(String orderPayTime) {
		this.orderPayTime = orderPayTime;
	}
	/**
	 * Coin deduction, price discount and freight discount are separate string amounts, none of
	 * them applied to the total here.
	 */
	public String getOrderUserCoinMoney() {
		return orderUserCoinMoney;
	}
	public void setOrderUserCoinMoney(String orderUserCoinMoney) {
		this.orderUserCoinMoney = orderUserCoinMoney;
	}
	public String getOrderPriceDiscount() {
		return orderPriceDiscount;
	}
	public void setOrderPriceDiscount(String orderPriceDiscount) {
		this.orderPriceDiscount = orderPriceDiscount;
	}
	public String getOrderFreightDiscount() {
		return orderFreightDiscount;
	}
	public void setOrderFreightDiscount(String orderFreightDiscount) {
		this.orderFreightDiscount = orderFreightDiscount;
	}
	public String getOrderAddtime() {
		return orderAddtime;
	}
	public void setOrderAddtime(String orderAddtime) {
		this.orderAddtime = orderAddtime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * phone and mobile are kept as two separate fields, each read back as set.
	 */
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getDeliveryStatus() {
		return deliveryStatus;
	}
	public void setDeliveryStatus(String deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}
	public String getDeliveryStatusTime() {
		return deliveryStatusTime;
	}
	public void setDeliveryStatusTime(String deliveryStatusTime) {
		this.deliveryStatusTime = deliveryStatusTime;
	}
	public String getWuliu() {
		return wuliu;
	}
	public void setWuliu(String wuliu) {
		this.wuliu = wuliu;
	}
	public String getWuliudanhao() {
		return wuliudanhao;
	}
	public void setWuliudanhao(String wuliudanhao) {
		this.wuliudanhao = wuliudanhao;
	}
	public String getTicketType() {
		return ticketType;
	}
	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}
	/**
	 * The accessors keep the field's spelling tickeTitle, so callers must use getTickeTitle and
	 * setTickeTitle.
	 */
	public String getTickeTitle() {
		return tickeTitle;
	}
	public void setTickeTitle(String tickeTitle) {
		this.tickeTitle = tickeTitle;
	}
	/**
	 * Returns the stored list reference itself, not a copy, so changes made through it show in
	 * this entity; it is null until set.
	 */
	public List<OrderDetEntity> getOrderProdList() {
		return orderProdList;
	}
	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setOrderProdList(List<OrderDetEntity> orderProdList) {
		this.orderProdList = orderProdList;
	}
	
	/**
	 * Freight is its own string, separate from orderFreightDiscount.
	 */
	public String getOrderFreight() {
		return orderFreight;
	}
	public void setOrderFreight(String orderFreight) {
		this.orderFreight = orderFreight;
	}
	
	
}
