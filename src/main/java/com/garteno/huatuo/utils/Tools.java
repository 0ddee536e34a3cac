/*
 * Static helpers for debug logging under the tag huatuo, turning null into an empty string,
 * decoding Base64 text as GBK, and collecting the distinct colours of a SKU list as unchecked
 * models.
 */
package com.garteno.huatuo.utils;

import android.util.Base64;

import com.garteno.huatuo.model.DegreeOrColorModel;
import com.garteno.huatuo.model.SkuModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Tools {

	public static void Log(String msg) {
		android.util.Log.d("huatuo", msg);
	}

	/**
	 * null 为 ""，其他取 toString
	 */
	public static String formatString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * Base64 编码的 GBK 文本解码
	 */
	public static String getBase64Data(String data) {
		// Null input gives null rather than an exception.
		if (data == null) {
			return null;
		}
		try {
			return new String(Base64.decode(data, Base64.DEFAULT), "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 规格中不重复的颜色
	 */
	public static List<DegreeOrColorModel> getYanseData(List<SkuModel> skuList) {
		List<DegreeOrColorModel> list = new ArrayList<DegreeOrColorModel>();
		List<String> names = new ArrayList<String>();
		for (SkuModel sku : skuList) {
			String yanse = sku.getYanse();
			// Null or empty colours are skipped, and only the first SKU with a given colour
			// supplies its ID; the order of first appearance is kept, so red, blue, red gives two
			// models, red then blue. skuList itself must not be null.
			if (yanse == null || "".equals(yanse) || names.contains(yanse)) {
				continue;
			}
			names.add(yanse);
			DegreeOrColorModel model = new DegreeOrColorModel();
			model.setName(yanse);
			model.setCodeId(sku.getYanseID());
			model.setChekcd(false);
			list.add(model);
		}
		return list;
	}
}
