/*
 * Holds an alarm's time, sound, theme, note, id, date and repeat mode, and turns them into the
 * next epoch-millisecond trigger time in getTimeTimeMillis. The repeat field picks one of four
 * branches. Each branch builds a "date hour:minute" string for DateUtils.getDate, with the date
 * part coming from DateUtils.toString. Single alarms need date set; weekly custom alarms use date
 * only for its day of week.
 */
package com.garteno.huatuo.model;

import com.garteno.huatuo.utils.DateUtils;

import java.util.Calendar;

/**
 * 类名：  AlarmClockModel.java
 * 内容简述：  闹钟model
 */
public class AlarmClockModel {
	/** 小时 */
	private int hour;
	/** 分钟 */
	private int minute;
	/** 闹铃声 */
	private String music;
	/** 音乐URI */
	private String musicUri;
	/** 重复 0:单次 1:每小时 2:天天 3:自定义（整体） */
	private int repeat;
	/** 主题 */
	private String theme;
	/** 备注内容 */
	private String content;
	/** ID */
	private String id;
	/** 日期 */
	private String date;
	
	public AlarmClockModel() {
		
	}
	/**
	 * Leaves hour and minute at 0 and musicUri, date and id null; set them before calling
	 * getTimeTimeMillis.
	 */
	public AlarmClockModel(String music, int repeat, String theme,
			String content) {
		this.music = music;
		this.repeat = repeat;
		this.theme = theme;
		this.content = content;
	}
	
	
	/**
	 * Sets every field but id, which stays null until setId is called.
	 */
	public AlarmClockModel(int hour, int minute, String music,
			String musicUri, int repeat, String theme, String content,
			String date) {
		super();
		this.hour = hour;
		this.minute = minute;
		this.music = music;
		this.musicUri = musicUri;
		this.repeat = repeat;
		this.theme = theme;
		this.content = content;
		this.date = date;
	}
	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMusic() {
		return music;
	}
	public void setMusic(String music) {
		this.music = music;
	}
	public String getMusicUri() {
		return musicUri;
	}
	public void setMusicUri(String musicUri) {
		this.musicUri = musicUri;
	}
	public int getRepeat() {
		return repeat;
	}
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDate() {
		return date;
	}
	
	/**
	 * Returns the next trigger time in milliseconds for the current repeat mode, or 0 when repeat
	 * is outside 0 to 3. Hour and minute go into the string unpadded, so 9 and 5 give "9:5".
	 */
	public long getTimeTimeMillis() {
		long triggerTime = 0;
		if (this.repeat == 0) {// 单次
			// A single alarm fires at the stored date and time as is, even if that moment has
			// already passed.
			triggerTime = DateUtils.getDate(date+" "+this.hour+":"+this.minute).getTime();
		} else if (this.repeat == 1) {// 每小时
			java.util.Date date = new java.util.Date();
			
			long currentSystemTimeMillis = date.getTime();
			// Today's date with the current hour and the stored minute; only the minute matters for
			// an hourly alarm, so the stored hour is not used.
			long currentObjectTimeMillis = DateUtils.getDate(DateUtils.toString(new java.util.Date())+" "+Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+":"+this.minute).getTime();
			
			// If this hour's minute mark is still ahead, fire at it; otherwise the branch below
			// picks a later slot.
			if (currentSystemTimeMillis < currentObjectTimeMillis) {
				triggerTime = currentObjectTimeMillis;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currentSystemTimeMillis);
				int newHour = calendar.get(Calendar.HOUR_OF_DAY);
				if (calendar.get(Calendar.MINUTE) < this.minute) {
					// This hour's minute is still ahead, e.g. now 14:10 with minute 30 gives 14:30.
					triggerTime = DateUtils.getDate(DateUtils.toString(new java.util.Date())+" "+newHour+":"+this.minute).getTime();
				} else if (newHour == 23) {
					// Past the minute at hour 23, the next slot is 0:minute of the following day.
					// For example, now 23:40 with minute 30 gives 0:30 tomorrow; one day is
					// 86,400,000 ms.
					long time = currentSystemTimeMillis + 24*60*60*1000;
					date.setTime(time);
					String nextDate = DateUtils.toString(date);
					triggerTime = DateUtils.getDate(nextDate+" 0"+":"+this.minute).getTime();
				} else {
					// Otherwise fire in the next hour, e.g. now 14:40 with minute 30 gives 15:30.
					triggerTime = DateUtils.getDate(DateUtils.toString(new java.util.Date())+" "+(newHour+1)+":"+this.minute).getTime();
				}
			}
			
		} else if (this.repeat == 2) {// 天天
		
			java.util.Date date = new java.util.Date();
			
			long currentSystemTimeMillis = date.getTime();
			long currentObjectTimeMillis = DateUtils.getDate(DateUtils.toString(new java.util.Date())+" "+this.hour+":"+this.minute).getTime();
			
			// Fire at today's hour:minute if it is still ahead; otherwise at the same time
			// tomorrow. For example, an 8:00 alarm checked at 9:00 gives 8:00 the next day.
			if (currentSystemTimeMillis < currentObjectTimeMillis) {
				triggerTime = currentObjectTimeMillis;
			} else {
				// Adding one day to today's alarm time and rebuilding from its date string keeps
				// the clock time at hour:minute.
				long time = currentObjectTimeMillis + 24*60*60*1000;
				date.setTime(time);
				String nextDate = DateUtils.toString(date);
				triggerTime = DateUtils.getDate(nextDate+" "+this.hour+":"+this.minute).getTime();
			}
		} else if (this.repeat == 3) {// 自定义（整体）
			java.util.Date date = new java.util.Date();
			
			/** 系统毫秒值*/
			long currentSystemTimeMillis = date.getTime();
			
			// Only the day of week of the stored date is used; its year, month and day are
			// dropped.
			java.util.Date currentObjectDate = DateUtils.getDate(this.date+" "+this.hour+":"+this.minute);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentObjectDate);
			int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); 
			
			java.util.Date todayObjectDate = DateUtils.getDate(DateUtils.toString(date)+" "+this.hour+":"+this.minute);
			calendar.setTime(todayObjectDate);
			// Moves today's hour:minute onto that weekday within the current Calendar week, which
			// may fall before or after today.
			calendar.set(Calendar.DAY_OF_WEEK, currentDayOfWeek);
			
			// date now holds this week's candidate. The branch below keeps it if still ahead, or
			// else moves it on by 7 days (604,800,000 ms).
			date = calendar.getTime();
			
			if (currentSystemTimeMillis < date.getTime()) {// 当前本周
				String nextDate = DateUtils.toString(date);
				triggerTime = DateUtils.getDate(nextDate+" "+this.hour+":"+this.minute).getTime();
			} else {
				long time = date.getTime() + 7*24*60*60*1000;// 下1周同一天
				date.setTime(time);
				String nextDate = DateUtils.toString(date);
				triggerTime = DateUtils.getDate(nextDate+" "+this.hour+":"+this.minute).getTime();
			}
		}
		return triggerTime;
	}
	
}
