/*
 * Static helpers for an Android app that validate, convert and format text. They cover regex
 * checks for emails, phone numbers, quantities and IPv4 addresses, and lenient parsers that return
 * a default instead of throwing. Others join and split lists, URL query strings and JSON values,
 * format times and style parts of a TextView with spans. Many helpers rely on isEmpty, which
 * treats null, blank text and the word "null" in any case as empty, so such input yields "" or a
 * default rather than an exception. The only shared state is the public static maxCount, the
 * ceiling isQty applies, so changing it affects every caller.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.model.MapKeyComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * 
 * 字符串扩展
 */
public class StringUtil {
	// 默认最大数量为100万
	public static int maxCount = 1000000;

	/**
	 * 验证邮箱
	 * 
	 * @param email
	 * @return
	 */
	public static boolean getEmail(String email) {
		// Null is answered before the matcher is built, because Pattern.matcher cannot take null.
		if (email == null)
			return false;

		// 字符串是否与正则表达式相匹配
		boolean isMatched;
		// 正则表达式
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		// 编译正则表达式
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		isMatched = m.find();
		return isMatched;
	}

	/* 按指定位数补齐条码 */
	public static String autoGenericCode(String str, int num) {
		// Left-pads the parsed number with zeros to num digits, so ("42", 5) gives "00042". Text
		// that Long.parseLong rejects becomes 0, so ("ab", 3) gives "000". A number longer than
		// num is printed in full.
		return String.format("%0" + num + "d", convertLong(str, 0));
	}

	/* 判断是否是数值 */
	public static boolean isInteger(String inString) {
		if (StringUtil.isEmpty(inString)) {
			return false;
		}
		// Accepts any run of digits and dots, such as "12" or "1.5". A minus sign, spaces or an
		// exponent make it fail.
		Pattern pattern = Pattern.compile("[0-9.]+");
		Matcher m = pattern.matcher(inString);
		return m.matches();
	}

	/** 判断是否是整数 包括负数 */
	public static boolean isNumeric(String str) {
		// str must not be null. The length caps allow at most 9 characters without '-' and 10 with
		// it, so "999999999" and "-999999999" can pass, while "1000000000" returns false even
		// though it fits in an int.
		boolean temp = false;
		if (((str.indexOf('-') > -1) && (str.length() > 10))
				|| ((str.indexOf('-') < 0) && (str.length() > 9))) {
		} else {
			// Because of the anchors, find() here acts as a whole-string match: one optional
			// leading minus, then digits. So "-" alone and "+5" fail.
			Pattern p2 = Pattern.compile("^-?[0-9]+$");
			Matcher m2 = p2.matcher(str);
			if (m2.find()) {
				temp = true;
			}
		}
		return temp;
	}

	/**
	 * 数量检测
	 * 
	 * @param inquindity
	 * @return
	 */
	public static boolean isQty(String inquindity) {
		if (StringUtil.isEmpty(inquindity))
			return false;

		// The gates run in order: only digits and dots, then a length limit, then the numeric
		// range 0 to maxCount inclusive.
		Pattern pattern = Pattern.compile("[0-9.]+");
		Matcher m = pattern.matcher(inquindity);
		if (!m.matches()) {
			return false;
		}

		// 长度上限比最大数量多留两位
		if (inquindity.length() > String.valueOf(maxCount).length() + 2) {
			// The length limit is the digit count of maxCount plus two. With 1000000 that is 9
			// characters, which leaves room for a fraction such as "1000000.0" or "999999.99".
			return false;
		}

		double result = toDouble(inquindity);
		return result >= 0 && result <= maxCount;
	}

	/* 转为数量 */
	public static int convertQty(String str) {
		return convertQty(str, 0);
	}

	/* 转为数量,如传入0.09或-0.09，结果为0 */
	public static int convertQty(String str, int result) {
		// 如果为小数，只取整数
		if (str.contains(".")) {
			// The fraction is cut off before validation, so "12.7" becomes "12" and ".5" becomes
			// "". Likewise "-0.09" becomes "-0", which isQty rejects because of the sign. str must
			// not be null.
			str = str.substring(0, str.indexOf("."));
		}
		if (isQty(str)) {
			// toInt applies isNumeric again; any string that passes isQty here has no dot and at
			// most 9 characters, so it parses.
			result = toInt(str);
		} else {
			// Only the fallback is clamped. A default of -1 comes back as 0, while a default of 0
			// or more is returned unchanged.
			if (result < 0) {
				result = 0;
			}
		}
		return result;
	}

	/* 转为长整型 */
	public static long convertLong(String str, long result) {
		// Any parse failure keeps the caller's default, including null and text with a decimal
		// point.
		try {
			result = Long.parseLong(str);
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * 过滤数字
	 * 
	 * @param str
	 * @return
	 */
	public static String filteNumber(String str) {
		// "\d*" also matches the empty string at every non-digit position, and those empty matches
		// are skipped. The result concatenates all digit runs, so "a1b23" gives "123".
		String regEx = "\\d*";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		StringBuffer numsuf = new StringBuffer();
		while (m.find()) {
			if (!"".equals(m.group())) {
				numsuf.append(m.group());
			}
		}

		return numsuf.toString();
	}

	/**
	 * 验证是否是电话号码
	 */
	public static boolean isPhone(String phone) {
		boolean isMatched;
		String regex = "^[0][1-9]{2,3}-[0-9]{5,10}$";
		String regex2 = "^[1-9]{1}[0-9]{5,8}$";
		// 字符串是否与正则表达式相匹配
		Pattern p = Pattern.compile(regex);
		Pattern p2 = Pattern.compile(regex2);
		// The length picks the pattern. Text over 9 characters must be "0", then 2 or 3 digits
		// from 1-9, a dash and 5 to 10 digits, as in "0571-1234567". Shorter text must be 6 to 9
		// digits not starting with 0, as in "12345678". phone must not be null.
		if (phone.length() > 9) {
			isMatched = p.matcher(phone).matches();
		} else {
			isMatched = p2.matcher(phone).matches();
		}
		return isMatched;
	}

	/**
	 * 验证是否是整数或小数
	 */
	public static boolean isIntOrPoint(String no) {
		if (no == null) {
			return false;
		}
		boolean isNo = false;
		try {
			// Unsigned digits with at most one fractional part: "12" and "12.50" pass, while ".5",
			// "12." and "-1" fail.
			Pattern pattern = Pattern.compile("^[0-9]+([.]{1}[0-9]+){0,1}$");
			isNo = pattern.matcher(no).matches();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return isNo;

	}

	/**
	 * 验证是否是手机号码
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null)
			return false;
		mobile = mobile.trim();

		// The text is trimmed before this check, so surrounding spaces do not count toward the
		// 11-character limit.
		if (mobile.length() < 1 || mobile.length() > 11)
			return false;
		// The pattern spans exactly 11 characters and longer input was rejected above, so find()
		// can only succeed on the whole trimmed string: a leading 1, a second character from the
		// class, then nine digits.
		Pattern pattern = Pattern.compile("1[3|5|7|8|9]\\d{9}");
		Matcher matcher = pattern.matcher(mobile);
		return matcher.find();
	}

	/**
	 * 验证是否是IP
	 */
	public static boolean isRightIP(String ip) {
		if (ip == null) {
			return false;
		}
		if (ip.length() < 7 || ip.length() > 15) {
			return false;
		}
		// A trailing dot must be caught here, because String.split drops trailing empty strings,
		// so "1.2.3.4." would otherwise yield four parts.
		if (ip.charAt(0) == '.' || ip.charAt(ip.length() - 1) == '.') {
			return false;
		}
		String[] Inip = ip.split("\\.");
		if (Inip.length != 4) {
			return false;
		}
		// Each part must be non-empty and made only of ASCII digits. With at most 15 characters
		// and three dots, a part has at most 9 digits, so parseInt below cannot throw or overflow.
		for (int i = 0; i < 4; i++) {
			if (Inip[i].length() == 0)
				return false;
			for (int j = 0; j < Inip[i].length(); j++)
				if ((Inip[i].charAt(j) < '0') || (Inip[i].charAt(j) > '9'))
					return false;
		}
		for (int i = 0; i < Inip.length; i++) {
			int temp = Integer.parseInt(Inip[i]);
			if ((temp < 0) || (temp > 255))
				return false;
		}
		return true;
	}

	public static boolean isEmpty(String s) {
		// The "null" test runs before trimming, so "NULL" is empty but " null " is not.
		if (s == null || s.length() == 0 || s.equalsIgnoreCase("null"))
			return true;
		// trim removes characters up to U+0020, and the loop then checks the rest with
		// Character.isWhitespace, which also counts other whitespace characters.
		String s1 = s.trim();
		int i = s1.length();
		for (int j = 0; j < i; j++)
			if (!Character.isWhitespace(s1.charAt(j)))
				return false;

		return true;
	}

	public static String splitItemTitle(String s) {
		// Titles longer than 19 characters are cut to 19 and get "..." appended.
		return splitStr(s, Integer.valueOf(19));
	}

	public static String splitStr(String s, Integer max) {
		return splitStr(s, max, "...");
	}

	public static String splitStr(String s, Integer max, String c) {
		if (s == null)
			s = "";
		else {
			int length = s.trim().length();
			// Length is measured after trimming, but the cut is taken from s as given. ("abcdef",
			// 3) gives "abc...", while text within max after trimming is returned unchanged,
			// surrounding spaces included.
			if (length > max.intValue())
				s = s.substring(0, max.intValue()) + c;
		}
		return s;
	}

	public static String[] splice(String str) {
		// String.split drops trailing empty parts, so "a,,b," gives ["a", "", "b"].
		return str.split(",");
	}

	/**
	 * interval is a regex, because it goes through replaceAll. Any existing "‖" is first swapped
	 * for a three-character placeholder, interval is then replaced by "‖" and the text is split on
	 * it. Finally each piece gets its "‖" back. So split("a‖b,c", ",") gives ["a‖b", "c"].
	 */
	public static String[] split(String str, String interval) {
		String str1 = "‖";
		String str2 = "◎◑❀";
		str = str.replaceAll("‖", str2);
		str = str.replaceAll(interval, str1);
		String[] strList = str.split(str1);
		for (int i = 0; i < strList.length; i++) {
			strList[i] = strList[i].replaceAll(str2, str1);
		}
		return strList;
	}

	/**
	 * Unlike String.split, every empty piece is kept, and the number of pieces is separators plus
	 * one. "a,,b," with ',' gives ["a", "", "b", ""], and "" gives [""].
	 */
	public static String[] split(String str, char cursor) {
		char[] charArray = str.toCharArray();
		ArrayList<StringBuilder> array = new ArrayList<StringBuilder>();
		StringBuilder builder = new StringBuilder();
		array.add(builder);
		for (int i = 0; i < charArray.length; i++) {
			char c = charArray[i];
			if (c != cursor) {
				builder.append(c + "");
			} else {
				builder = new StringBuilder();
				array.add(builder);
			}
		}
		String[] strArray = new String[array.size()];
		for (int i = 0; i < array.size(); i++) {
			strArray[i] = array.get(i).toString();
		}
		return strArray;
	}

	public static String nullToEmpty(String args) {
		return args == null ? "" : args;
	}

	public static String nullToEmpty(String args, int type) {
		// Only null or "" is replaced: type 0 gives "" and any other type gives "0". Blank text or
		// "null" comes back unchanged.
		if (args == null || args.equals("")) {
			if (type == 0) {
				args = "";
			} else {
				args = "0";
			}
		}
		return args;
	}

	public static String getMin(String... args) {
		// Only positive values compete; null, "", zero and negatives are skipped. ("5", "0",
		// "2.5") gives "2.5" and ("3") gives "3.0". With no positive input the text of
		// Double.MAX_VALUE comes back. Non-numeric text throws NumberFormatException.
		double minPrice = Double.MAX_VALUE;
		for (String str : args) {
			if (str == null || str.equals("")) {

			} else {
				double index = Double.parseDouble(str);
				if (index < minPrice && index > 0)
					minPrice = index;
			}
		}
		return minPrice + "";

	}

	/**
	 * 只支持两个数
	 * 
	 * @param num1
	 * @param num2
	 * @return
	 */
	public static boolean isBigerThanTwo(String num1, String num2) {
		// Returns false only when num1 is greater than num2. ("3", "2") gives false and ("2", "2")
		// gives true. A parse failure or an empty num2 keeps the starting true.
		boolean flag = true;
		try {
			float n1 = Float.parseFloat(num1);
			if (!isEmpty(num2)) {
				float n2 = Float.parseFloat(num2);
				flag = n1 > n2 ? false : true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Joins pairs as key=value with "&" in the map's iteration order. Values are URL-encoded as
	 * UTF-8, but keys are appended raw. An empty value, which per isEmpty includes "null", gives
	 * "key=".
	 */
	public static String mapToUrlString(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String>> iterator = map.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			if (sb.length() != 0) {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			if (isEmpty(entry.getValue())) {
				sb.append("");
			} else {
				sb.append(StringUtil.urlEncode(entry.getValue()));
			}

		}
		return sb.toString();
	}

	public static void urlStringToMap(String urlString,
			Map<String, String> map) {
		String[] items = urlString.split("&");
		for (String str : items) {
			// split drops trailing empties, so "a=" yields one part and is skipped. Text after a
			// second '=' is lost, so "k=a=b" stores "a". Keys are not decoded, and a repeated key
			// keeps the later value in the caller's map.
			String[] pair = str.split("=");
			if (pair.length > 1) {
				String key = pair[0];
				String value = urlDecode(pair[1]);
				map.put(key, value);
			}
		}
	}

	public static void urlStringToList(String urlString, List<String> list) {
		String[] items = urlString.split("&");
		for (String str : items) {
			// Blank segments are skipped and the rest are URL-decoded before being added to the
			// caller's list.
			if (!isEmpty(str)) {
				String value = urlDecode(str);
				list.add(value);
			}
		}
	}

	public static String listToUrlString(List<String> list) {
		StringBuffer sb = new StringBuffer();
		for (String str : list) {
			if (sb.length() != 0) {
				sb.append("&");
			}
			// urlEncode turns entries that isEmpty rejects into "". urlStringToList skips empty
			// segments, so such entries do not survive a round trip.
			sb.append(StringUtil.urlEncode(str));
		}
		return sb.toString();
	}

	public static String listToString(List<String> list, String ch) {
		StringBuffer sb = new StringBuffer();
		for (String str : list) {
			// The separator goes in only once the buffer holds text, so ["", "a"] with "," gives
			// "a", while ["a", ""] gives "a,". The other joining overloads below behave the same
			// way.
			if (sb.length() != 0) {
				sb.append(ch);
			}
			sb.append(str);
		}
		return sb.toString();
	}

	public static String arrayToString(JSONArray list, String ch) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// Elements are read with fastjson's getString, so non-string elements are joined as
			// their converted text.
			String str = list.getString(i);
			if (sb.length() != 0) {
				sb.append(ch);
			}
			sb.append(str);
		}
		return sb.toString();
	}

	public static String listToString(ArrayList<String> list, String ch) {
		StringBuffer sb = new StringBuffer();
		for (String str : list) {
			if (sb.length() != 0) {
				sb.append(ch);
			}
			sb.append(str);
		}
		return sb.toString();
	}

	public static String listToString(String[] list, String ch) {
		StringBuffer sb = new StringBuffer();
		for (String str : list) {
			if (sb.length() != 0) {
				sb.append(ch);
			}
			sb.append(str);
		}
		return sb.toString();
	}

	public static String listToPrarmUrlString(List<String> list) {
		StringBuffer sb = new StringBuffer();
		for (String str : list) {
			if (sb.length() != 0) {
				sb.append(",");
			}
			// URLEncoder turns a comma inside an item into %2C, so the comma-joined result splits
			// back into the same items.
			sb.append(StringUtil.urlEncode(str));
		}
		return sb.toString();
	}

	public static List<String> stringToList(String str, String ch) {
		List<String> list = new ArrayList<String>();
		// ch is a regex. Pieces that isEmpty rejects are dropped, so "a,,b, " with "," gives ["a",
		// "b"].
		for (String item : str.split(ch)) {
			if (!StringUtil.isEmpty(item)) {
				list.add(item);
			}
		}
		return list;
	}

	public static String urlEncode(String strIn) {
		// Input that isEmpty rejects, including "null", gives "". Otherwise URLEncoder encodes a
		// space as "+".
		if (isEmpty(strIn))
			return "";
		String strOut = null;
		try {
			strOut = URLEncoder.encode(strIn, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strOut;
	}

	public static String urlDecode(String strIn) {
		String strOut = null;
		try {
			// There is no empty guard here; URLDecoder turns "+" into a space.
			strOut = URLDecoder.decode(strIn, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strOut;
	}

	/**
	 * 获取第一个非数字字符的位置
	 * 
	 * @param str
	 * @return
	 */
	public static int getNumberIndex(String str) {
		// Empty input returns -1. A fully numeric string returns its length, so "123" gives 3.
		if (isEmpty(str))
			return -1;
		try {
			for (int i = 0; i < str.length(); i++) {
				String s = String.valueOf(str.charAt(i));
				// Each character goes through isInteger, which also accepts '.', so "12.5kg" gives
				// 4 and "abc" gives 0.
				if (!isInteger(s)) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str.length();
	}

	/**
	 * 比较两个字符串前两个字符是否相等
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean equalsTwoStr(String str1, String str2) {
		if (isEmpty(str2) || isEmpty(str1))
			return false;
		// Each string is cut to its first two characters, or kept whole if shorter. ("ab1", "abc")
		// gives true, and ("a", "ab") gives false.
		str2 = str2.substring(0, Math.min(2, str2.length()));
		str1 = str1.substring(0, Math.min(2, str1.length()));
		if (str1.equals(str2))
			return true;

		return false;
	}

	public static String changeListToString(List<String> list) {
		StringBuffer sub = new StringBuffer();
		for (String str : list) {
			if (sub.length() > 0) {
				sub.append(",");
			}
			sub.append(str);
		}
		return sub.toString();
	}

	public static String formatPrice(Integer price) {
		NumberFormat df = NumberFormat.getNumberInstance();
		// Uses the device's default locale, so the grouping separators vary; 1234567 gives
		// "1,234,567" in an English locale.
		return df.format(price);
	}

	public static String getCurTime() {
		Date currentTime = new Date();
		// Uses the same pattern that Str2Date parses, so this output can be read back by Str2Date
		// and timeFriendly.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		return formatter.format(currentTime);
	}

	public static Date Str2Date(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date data = null;
		try {
			// The whole pattern, milliseconds included, must be present. Text that does not match
			// fails here, and null is returned.
			data = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String randomStr(int n) {
		Random rand = new Random();
		String str = "";
		for (int i = 0; i < n; i++) {
			// Each of the n characters is a digit from 0 to 9, so leading zeros can occur; n of 0
			// or less gives "".
			str = str + String.valueOf(rand.nextInt(10));
		}
		return str;
	}

	public static String bool2Number(boolean b) {
		return b ? "1" : "0";
	}

	public static String jsonClear(String json) {
		if (json.startsWith("\"") && json.endsWith("\"")) {
			// Strips one pair of surrounding quotes and unescapes \" only; other escape sequences
			// are left as they are.
			return json.substring(1, json.length() - 1).replace("\\\"", "\"");
		}
		return json;
	}

	public static String getInetAddress(String host) {
		String IPAddress = "";
		host = host.replaceAll("(?i)^https?:", "").replaceAll("^/+", "").replaceAll("/.*$", "");
		try {
			// getByName may perform a DNS lookup and block. An unknown host leaves the result as
			// "".
			IPAddress = InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return IPAddress;
	}

	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	public static String getWifiIP(Context context) {
		// 1. 得到WIFI管理器
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 2. 判断Wifi 是不是可用的
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		// 3. 获得Wifi连接信息
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// 4. 根据连接信息获得IP地址(32bit)
		int ip = wifiInfo.getIpAddress();
		return intToIp(ip);
	}

	public static String urlPlusHttp(String url) {
		if (isEmpty(url))
			return "";
		if (url.toUpperCase().indexOf("HTTP://") < 0 && url.toUpperCase().indexOf("HTTPS://") < 0) {
			return "http://" + url;
		}
		return url;
	}

	/***
	 * 清除http://
	 * 
	 * @param url
	 * @return
	 */
	public static String urlClearHttp(String url) {
		if (isEmpty(url))
			return "";
		String urlUpper = url.toUpperCase();
		if (urlUpper.startsWith("HTTP://")) {
			url = url.replaceAll("(?i)http://", "");
		} else if (urlUpper.startsWith("HTTPS://")) {
			url = url.replaceAll("(?i)https://", "");
		}
		return url;
	}

	/**
	 * 将时间字符串转为友好的显示形式
	 */
	public static String timeFriendly(String time) {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		Calendar date = Calendar.getInstance();
		Date parsed = Str2Date(time);
		// A time not in Str2Date's format is shown as given.
		if (parsed == null)
			return time;
		date.setTime(parsed);
		// The difference is truncated into each unit. Example: 150 minutes ago gives 9000 seconds,
		// 150 minutes and hour 2, so the result is "2小时前". A future time gives a negative
		// difference and lands in the "现在" branch.
		long millis = now.getTimeInMillis() - date.getTimeInMillis(); // 获得两个时间的毫秒时间差异
		long second = millis / 1000;
		long minutes = millis / (60 * 1000);
		long hour = millis / (60 * 60 * 1000);// 计算差多少小时
		if (second < 60)
			return "现在";
		else if (minutes < 60)
			return String.valueOf(minutes) + "分钟前";
		else if (hour < 3)
			return String.valueOf(hour) + "小时前";
		else {
			int nowYear = now.get(Calendar.YEAR);
			int nowDay = now.get(Calendar.DAY_OF_YEAR);
			// nowHour and nowMin hold the parsed time's clock, not the current one.
			int nowHour = date.get(Calendar.HOUR_OF_DAY);// 24小时
			int nowMin = date.get(Calendar.MINUTE);
			int dateYear = date.get(Calendar.YEAR);
			int dateDay = date.get(Calendar.DAY_OF_YEAR);
			// Times three hours or more in the past on the same calendar day show their clock time
			// without zero padding, as in 9:05 giving "今天9点5分". Earlier days show month and day.
			if (nowYear == dateYear && nowDay == dateDay)
				return String.format("今天%s点%s分", nowHour, nowMin);
			return new SimpleDateFormat("MM-dd").format(date.getTime());
		}
	}

	/**
	 * 
	 * 获取资源路径下文件内容
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static String getAssetTxt(Context context, String path) {
		String teString = "";
		try {
			InputStream is = context.getAssets().open(path);
			// The buffer is sized by available() and filled with a single read, then decoded as
			// UTF-8. On IOException, "" is returned.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			teString = new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return teString;
	}

	public static String formatInput(String value) {
		if (isEmpty(value))
			value = "";
		// All CR and LF characters are removed without adding a space, so "a\r\nb " becomes "ab".
		// Then the text is trimmed and a leading BOM is removed.
		value = value.replace("\r", "");
		value = value.replace("\n", "");
		String input = value.trim();
		return removeUft8Bom(input);
	}

	public static JSONObject getJSONObject(JSONObject obj, String key,
			JSONObject defalutObj) {
		// The default is returned for a null object, a missing key, or a value whose text isEmpty
		// rejects, such as "null".
		if (obj == null || !obj.containsKey(key)
				|| isEmpty(obj.getString(key)))
			return defalutObj;
		return obj.getJSONObject(key);
	}

	public static int toInt(String str) {
		int num = 0;
		if (isEmpty(str))
			return num;
		// The isNumeric gate means "12.5" and digit strings over 9 characters give 0, while "-7"
		// gives -7.
		if (!isNumeric(str))
			return num;

		try {
			num = Integer.parseInt(str);
		} catch (Exception e) {

		}

		return num;
	}

	/**
	 * 强制转换为int
	 * 
	 * @param str
	 * @return
	 */
	public static int toInt(Object str, int num) {
		if (str != null) {
			try {
				// Parses the object's toString without isNumeric's length cap; any failure,
				// including "12.5", keeps num.
				num = Integer.parseInt(str.toString());
			} catch (Exception e) {

			}
		}
		return num;
	}

	public static float toFloat(String str) {
		float num = 0.0f;
		try {
			// Null or unparseable text gives 0.0f.
			num = Float.parseFloat(str);
		} catch (Exception e) {

		}
		return num;
	}

	public static float toFloat(Object str, int defalutNum) {
		float num = defalutNum;
		try {
			if (str != null) {
				num = Float.parseFloat(str.toString());
			}
		} catch (Exception e) {

		}
		return num;
	}

	/**
	 * 强制转换为Double
	 * 
	 * @param str
	 * @return
	 */
	public static Double toDouble(String str) {
		Double num = 0.0;
		try {
			// Null or unparseable text gives 0.0. Double.parseDouble ignores surrounding
			// whitespace and accepts forms such as "1e3".
			num = Double.parseDouble(str);
		} catch (Exception e) {

		}
		return num;
	}

	/***
	 * 强制转换为double
	 * 
	 * @param str
	 * @param num
	 * @return
	 */
	public static Double toDouble(Object str, Double num) {
		if (str != null) {
			try {
				num = Double.parseDouble(str.toString());
			} catch (Exception ex) {

			}

		}
		return num;
	}

	public static String removeUft8Bom(String str) {
		if (isEmpty(str))
			return "";
		// trim leaves U+FEFF in place because it lies above U+0020. The URL-encoding below relies
		// on Android's default UTF-8 charset to show it as %EF%BB%BF; the rest is then decoded
		// back.
		str = str.trim();
		String encodeStr = URLEncoder.encode(str);
		String ufateBom = "%EF%BB%BF";
		if (encodeStr.startsWith(ufateBom)) {
			int len = ufateBom.length();
			str = URLDecoder.decode(encodeStr.substring(len));
		}
		return str;
	}

	/**
	 * 字符串转换为整型
	 * 
	 * @param str
	 * @return
	 */
	public static int str2int(String str) {
		int flag = 0;
		if (str != null && str.length() > 0) {
			// Only null and "" give 0; any other text that is not an integer throws
			// NumberFormatException, unlike toInt. The Long and Double versions below behave the
			// same way.
			flag = Integer.valueOf(str);
		}
		return flag;
	}

	/**
	 * 字符串转长整型
	 * 
	 * @param str
	 * @return
	 */
	public static Long str2Long(String str) {
		Long flag = (long) 0;
		if (str != null && str.length() > 0) {
			flag = Long.valueOf(str);
		}
		return flag;
	}

	/**
	 * 字符串转Double
	 * 
	 * @param str
	 * @return
	 */
	public static Double str2Double(String str) {
		Double flag = 0.0;
		if (str != null && str.length() > 0) {
			flag = Double.valueOf(str);
		}
		return flag;
	}

	/**
	 * 判断字符串类型
	 * 
	 * @param str
	 * @return
	 */
	public static TEXT_FORMAT getJsonType(String str) {
		TEXT_FORMAT flag = TEXT_FORMAT.EMPTY;
		if (isEmpty(str))
			return flag;

		// Classifies by the first and last characters only, without parsing. "[1]" is JSON_ARRAY,
		// "{x]" and "{a" are JSON_ERROR, and "abc}" and " {}" are TEXT.
		char[] value = str.toCharArray();
		char first = value[0];
		char last = value[value.length - 1];

		if (first == '{' && last == '}') {
			flag = TEXT_FORMAT.JSON_OBJECT;
		} else if (first == '[' && last == ']') {
			flag = TEXT_FORMAT.JSON_ARRAY;
		} else if (first == '{' || first == '[') {
			flag = TEXT_FORMAT.JSON_ERROR;
		} else {
			flag = TEXT_FORMAT.TEXT;
		}

		return flag;
	}

	public static enum TEXT_FORMAT {
		JSON_OBJECT, JSON_ARRAY, JSON_ERROR, TEXT, EMPTY
	}

	/**
	 * 判断是否含有特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isContainSpecialChar(String str) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】_‘；：”“’。，、？-]";
		Pattern p = Pattern.compile(regEx);
		// Returns true if any single character from the class occurs. Letters, digits and
		// whitespace are not in the class.
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 去除字符串中的特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public static String getNoSpecialCharStr(String str) {
		ArrayList<String> specailCharArray = new ArrayList<String>();

		for (int i = 0; i < str.length(); i++) {

			String charStr = str.substring(i, i + 1);
			// Each character is tested alone and collected, then every occurrence is removed with
			// replace. Repeated entries just repeat a no-op, so "a-b_c!" gives "abc".
			if (isContainSpecialChar(charStr)) {
				specailCharArray.add(charStr);
			}
		}

		for (String charStr : specailCharArray) {
			str = str.replace(charStr, "");
		}
		return str;
	}

	/***
	 * 设置textView部份字符串显示效果。
	 * 
	 * @param textView
	 *            控件
	 * @param size
	 *            字大大小
	 * @param textColor
	 *            文字颜色
	 * @param bgColor
	 *            背景颜色
	 * @param signedArray
	 *            需要处理的字符。
	 */
	public static void setSignedTxtSpan(TextView textView, int size,
			int textColor, int bgColor, String... signedArray) {

		// toString drops any spans already on the text, so earlier styling is replaced. Only the
		// first occurrence of each string is styled.
		String str = textView.getText().toString();
		Spannable span = new SpannableString(str);
		for (String signedTxt : signedArray) {

			int index = str.indexOf(signedTxt);
			if (index > -1) {
				// A size of 0 or less, or a color of 0, skips that span. The size is scaled by
				// display density, so 14 at density 2.0 becomes a 28-pixel span.
				if (size > 0) {
					// 按屏幕密度换算字号
					int textSize = (int) (size * textView.getResources()
							.getDisplayMetrics().density);

					span.setSpan(new AbsoluteSizeSpan(textSize), index,
							index + signedTxt.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (textColor != 0) {
					span.setSpan(new ForegroundColorSpan(textColor), index,
							index + signedTxt.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (bgColor != 0) {
					span.setSpan(
							new BackgroundColorSpan(bgColor), index, index
									+ signedTxt.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		textView.setText(span);
	}

	public static void setSignedTxtSpan(TextView textView,
			ArrayList<SpanModel> spanModels) {

		String str = textView.getText().toString();
		Spannable span = new SpannableString(str);
		for (SpanModel model : spanModels) {
			// Models whose text isEmpty rejects are skipped.
			if (isEmpty(model.text))
				continue;

			int index = str.indexOf(model.text);
			if (index > -1) {
				// The scaled size is written back into the model, so a model passed again is
				// scaled again: 14 becomes 28, then 56 at density 2.0.
				if (model.size > 0) {
					// 按屏幕密度换算字号
					model.size = (int) (model.size * textView.getResources()
							.getDisplayMetrics().density);

					span.setSpan(new AbsoluteSizeSpan(model.size), index, index
							+ model.text.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (model.textColor != 0) {
					span.setSpan(
							new ForegroundColorSpan(model.textColor), index,
							index + model.text.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (model.bgColor != 0) {
					span.setSpan(new BackgroundColorSpan(model.bgColor), index,
							index + model.text.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		textView.setText(span);
	}

	/**
	 * Styling request read by setSignedTxtSpan. A size of 0 or less and colors of 0 mean that
	 * style is not applied.
	 */
	public static class SpanModel {
		String text;
		int size;
		int textColor;
		int bgColor;

		public SpanModel(String text, int size, int textColor, int bgColor) {
			this.text = text;
			this.size = size;
			this.textColor = textColor;
			this.bgColor = bgColor;
		}
	}

	/* 参数为文件路径 */
	public static String encodeBase64File(String url) throws Exception {
		File file = new File(url);
		FileInputStream inputFile = new FileInputStream(file);
		// The buffer is sized from the file length and filled with a single read before encoding.
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return new BASE64Encoder().encode(buffer);
	}

	public static String base64ToStr(String key) throws Exception {
		// The decoded bytes become a String in the platform default charset.
		return new String(new BASE64Decoder().decodeBuffer(key));
	}

	/***
	 * 将json中key用小写形式加入到新的obj中
	 * 
	 * @param obj
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static JSONObject getLowerCaseJSONObject(JSONObject obj) {
		JSONObject ignoreCaseObj = new JSONObject();
		Iterator keyList = obj.keySet().iterator();
		while (keyList.hasNext()) {
			String tmKey = (String) keyList.next();
			// Values are shared, not copied, and obj is left unchanged. Keys that differ only in
			// case collide, and the one iterated later wins.
			ignoreCaseObj.put(tmKey.toLowerCase(), obj.get(tmKey));
		}
		return ignoreCaseObj;
	}

	/***
	 * 将字符串转成大写
	 * 
	 * @param str
	 * @return
	 */
	public static String getUpperCase(String str) {
		try {
			// A null str throws here and is caught, so null comes back. Case mapping uses the
			// default locale.
			str.toUpperCase();
			str = str.toUpperCase();
		} catch (Exception ex) {

		}
		return str;
	}

	/***
	 * 通过不分大小写获取字符串
	 * 
	 * @param obj
	 * @param key
	 * @param defalutValue
	 * @return
	 */
	public static String getString(JSONObject obj, String key,
			String defalutValue) {
		if (obj != null) {
			obj = getLowerCaseJSONObject(obj);
			// The whole object is lowercased on each call, and key must not be null. A stored
			// value that isEmpty rejects, such as "null" or " ", keeps the default.
			if (obj.containsKey(key.toLowerCase())) {
				String value = obj.getString(key.toLowerCase());
				if (!StringUtil.isEmpty(value)) {
					defalutValue = value;
				}
			}
		}
		return defalutValue;
	}

	/***
	 * 通过不分大小写获取字整型
	 * 
	 * @param obj
	 * @param key
	 * @param defalutValue
	 * @return
	 */
	public static int getIntValue(JSONObject obj, String key, int defalutValue) {
		if (obj != null) {
			obj = getLowerCaseJSONObject(obj);
			try {
				// Any present key replaces the default, unlike getString; conversion errors from
				// fastjson are caught and keep the default.
				if (obj.containsKey(key.toLowerCase())) {
					int value = obj.getIntValue(key.toLowerCase());
					defalutValue = value;
				}
			} catch (Exception ex) {

			}

		}
		return defalutValue;
	}

	/***
	 * 通过不分大小写获取字长整型
	 * 
	 * @param obj
	 * @param key
	 * @param defalutValue
	 * @return
	 */
	public static long getLongValue(JSONObject obj, String key,
			long defalutValue) {
		if (obj != null) {
			obj = getLowerCaseJSONObject(obj);
			// The value must pass isInteger, which accepts only digits and dots, so negative
			// numbers keep the default.
			if (obj.containsKey(key.toLowerCase())
					&& !isEmpty(obj.getString(key.toLowerCase()))
					&& isInteger(obj.getString(key.toLowerCase()))) {
				long value = obj.getLongValue(key.toLowerCase());
				defalutValue = value;
			}

		}
		return defalutValue;
	}

	/***
	 * 获取布尔值
	 * 
	 * @param obj
	 * @param key
	 * @param defalutValue
	 * @return
	 */
	public static boolean getBooleanValue(JSONObject obj, String key,
			boolean defalutValue) {
		if (obj != null) {
			obj = getLowerCaseJSONObject(obj);
			if (obj.containsKey(key.toLowerCase())
					&& !isEmpty(obj.getString(key.toLowerCase()))) {
				// Any non-empty value text is passed to fastjson's boolean conversion; errors
				// there are not caught.
				boolean value = obj.getBooleanValue(key.toLowerCase());
				defalutValue = value;
			}
		}
		return defalutValue;
	}

	/***
	 * 使Map按key排序
	 * 
	 * @param map
	 * @return
	 */
	public static Map<String, String> sortMapByKey(Map<String, String> map) {
		Map<String, String> sortMap = null;
		// A null or empty map returns null, not an empty map. Keys the comparator treats as equal
		// collapse into one entry.
		if (map != null && !map.isEmpty()) {
			MapKeyComparator keyComparator = new MapKeyComparator();
			TreeMap<String, String> sortTreeMap = new TreeMap<String, String>(
					keyComparator);
			sortTreeMap.putAll(map);
			sortMap = sortTreeMap;
		}

		return sortMap;
	}

	public static String UTF8BOM2UTF8(String soruce) {
		byte[] str = soruce.getBytes();
		try {
			// Bytes come from the default charset. The length must exceed 3, so a string holding
			// only the BOM is returned unchanged.
			if (str.length > 3 && str[0] == (byte) 0xEF
					&& str[1] == (byte) 0xBB && str[2] == (byte) 0xBF) {
				byte[] temp = new byte[str.length - 3];
				for (int i = 3; i < str.length; i++) {
					temp[i - 3] = str[i];
				}
				soruce = new String(temp);
			}
		} catch (Exception ex) {

		}
		return soruce;
	}

	/**
	 * 用其他字符链接list
	 * 
	 * @param s
	 * @param separator
	 * @return
	 */
	public static String listToString(List s, char separator) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.size(); i++) {
			// A separator follows every item and the last character is then dropped. Unlike the
			// other joins, empty items keep their separators, so ["", "a"] gives ",a", null items
			// print "null" and an empty list gives "".
			sb.append(s.get(i)).append(separator);
		}
		return sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length() - 1);
	}

}
