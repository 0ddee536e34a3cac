package com.garteno.huatuo.model;

/**
 * 商品所属分类
 */
public class CateModel extends SortModel {
}
