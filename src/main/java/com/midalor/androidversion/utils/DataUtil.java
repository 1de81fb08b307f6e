package com.midalor.androidversion.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具
 */
public class DataUtil {

	/**
	 * 指定日期（yyyy-MM-dd）的前一天，例如 2024-03-01 得到 2024-02-29；无法解析时原样返回。
	 */
	public static String getSpecifiedDayBefore(String specifiedDay) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(specifiedDay));
		} catch (ParseException e) {
			e.printStackTrace();
			return specifiedDay;
		}
		c.add(Calendar.DATE, -1);
		return format.format(c.getTime());
	}
}
