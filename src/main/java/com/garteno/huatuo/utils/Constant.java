/*
 * Static fields that screens use to hand data along: one screen assigns a field and the next reads
 * it. The values live only as long as the process and are shared by every screen with no locking.
 * The lists and maps start empty, and the other reference fields start null unless given a value
 * here.
 */
package com.garteno.huatuo.utils;

import com.garteno.huatuo.model.AddrModel;
import com.garteno.huatuo.model.CardModel;
import com.garteno.huatuo.model.OrderEntity;
import com.garteno.huatuo.model.OrderModel;
import com.garteno.huatuo.model.PayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 页面之间传递的数据
 */
public class Constant {
	/** 商品详情的商品ID */
	public static String proId = "0";
	/** 商品详情的商品编码（扫码） */
	public static String code;
	/** 商品列表的标题 */
	public static String titleSlidMenu = "";
	/** 某城市的门店 */
	public static List<AddrModel> listAddr = new ArrayList<AddrModel>();
	/** 默认收货地址 */
	public static HashMap<String, Object> addressDefaultMap = new HashMap<String, Object>();
	/** 选中的收货地址 */
	public static HashMap<String, Object> addressMap = new HashMap<String, Object>();
	/** 选中的优惠券 */
	public static CardModel cardModel;
	/**
	 * A plain flag, false until some screen sets it, and it keeps its value until one resets it.
	 */
	public static boolean isClickCardItme;
	/** 支付的订单 */
	public static PayModel payModel;
	/** 查看物流的订单 */
	public static OrderEntity seeWuliuOrderEntity;
	/** 订单详情的订单 */
	public static OrderEntity dingDanOrderEntity;
	/** 购物车结算的商品、总价、积分 */
	public static List<OrderModel> backOrdListModel = new ArrayList<OrderModel>();
	/**
	 * A float, while sumIntegration stays a String, so only this total can be used in arithmetic
	 * without parsing.
	 */
	public static float backPrice;
	public static String sumIntegration;
	/** 用药提醒的重复方式，下标即 repeat 值 */
	public static String[] ALARMREPET = { "从不重复", "每小时", "每天", "每周" };
}
