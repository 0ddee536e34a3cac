// Stand-in for AndBase's com.ab.util.AbStrUtil (AndBase is served by no public registry).
package com.ab.util;

public class AbStrUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
