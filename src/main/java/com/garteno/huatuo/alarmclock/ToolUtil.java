/*
 * Table and column names for ALARMCLOCK, used both in the adapter's queries and as ContentValues
 * keys. They must equal the names in the schema that CreateTableHelper creates.
 */
package com.garteno.huatuo.alarmclock;

public class ToolUtil {
	
	public static final String tablename="ALARMCLOCK";
	public static final String id="_id";
	public static final String hour="HOUR";
	public static final String minute="MINUTE";
	public static final String theme="THEME";
	public static final String repeat="REPEAT";
	public static final String music="MUSIC";
	public static final String musicUri="MUSICURI";
	public static final String content="CONTENT";
	public static final String time="TIME";
	public static final String date="DATE";
}
