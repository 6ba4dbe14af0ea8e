/*
 * Formats order times: a ten-minute payment countdown, an elapsed minutes-and-seconds text,
 * display conversions of parsed date-time strings and the Alipay timeout stamp. Each conversion
 * parses with one SimpleDateFormat and formats with another. If parsing fails, the input is
 * returned unchanged. All methods are static and create their formatters on each call.
 */
package com.jalterel.yanguang.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {
	 /**
     * 将已过去的毫秒数转换为10分钟内剩余时间的文字，超过10分钟返回null
     */
    public static String millisecond2orderTime(long millisecond) {
        // The cast applies to millisecond before dividing. For example, 15000 ms gives s = 15 and
        // the text "9分 45 秒".
        int s = (int) millisecond / 1000; // 秒数
        String time = null;
        // Under a minute: exactly 0 s shows "10分 0 秒", otherwise 9 minutes plus the seconds left
        // in the current minute.
        if (s < 60) {
            int _s = 60 - s;
            time = String.valueOf(_s == 60 ? "10分 0 秒" : "9分 " + _s + " 秒");
        } else {
            int m = s / 60; // 分钟数（舍去秒数）
            s = s % 60;     // 去掉 分钟数之后余下的秒数
            // At ten minutes or more, time stays null.
            if (m < 10) {
                int fr = 9 - m;
                int _s = 60 - s;
                // Example: 125000 ms → m = 2, s = 5, fr = 7, _s = 55 → "7分 55 秒". Exactly 120000
                // ms gives "8分 0 秒".
                time = String.valueOf(_s == 60 ? (fr + 1) + "分 0 秒" : fr + "分 " + _s + " 秒");
            }
        }
        return time;
    }
    
    public static String millisecond2orderTime_2(long millisecond) {
    	// Plain elapsed time, e.g. 125000 ms → "2分 5 秒", with no upper bound.
    	int s = (int) millisecond / 1000; // 秒数
    	int m = s / 60; // 分钟数（舍去秒数）
    	s = s % 60;     // 去掉 分钟数之后余下的秒数
    	return m+"分 " + s + " 秒";
    }
	
	public static String timeStringForDate(String time){
		try{
			// The dash-separated input is shown with dots and without seconds; unparsable input
			// comes back as given.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			SimpleDateFormat _sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm"); 
			time = _sdf.format(sdf.parse(time));
		}catch(Exception e){
			
		}
		return time;
	}
	public static String timeStringForDate2(String time){
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			// Keeps only the date, written with 年, 月 and 日.
			SimpleDateFormat _sdf = new SimpleDateFormat("yyyy年MM月dd日"); 
			time = _sdf.format(sdf.parse(time));
		}catch(Exception e){
			
		}
		return time;
	}

	public static String timeStringForDate_3(String time){
		try{
			// Unlike the others, this expects dot-separated input; it drops the seconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			SimpleDateFormat _sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			time = _sdf.format(sdf.parse(time));
		}catch(Exception e){

		}
		return time;
	}

	public static String timeStringForDate4(String time){
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Date only, with dots.
			SimpleDateFormat _sdf = new SimpleDateFormat("yyyy.MM.dd");
			time = _sdf.format(sdf.parse(time));
		}catch(Exception e){

		}
		return time;
	}

	public static String timeStringForDate5(String time,String week){
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat _sdf = new SimpleDateFormat("yyyy.MM.dd");
			SimpleDateFormat sdf_ = new SimpleDateFormat("HH:mm");

			// Builds the date with dots, the caller's week text and the hour and minute, separated
			// by single spaces.
			time = _sdf.format(sdf.parse(time))+" "+week+" "+sdf_.format(sdf.parse(time));
			time = sdf_.format(sdf.parse(time));
		}catch(Exception e){

		}
		return time;
	}

	/**
	 * to get current time and add 5m, then return format time
	 */
	public static String getPayTimeOut(){
		// The pattern ends with a space, so the returned text does too. The time is five minutes
		// ahead of now and is used as Alipay's it_b_pay.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis()+5*60*1000);//get current time and add 5m to all
		return formatter.format(curDate);
	}
	
	
}
