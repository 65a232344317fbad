/*
 * Static helpers that turn SQL date and time values into day/month/year or year-month-day strings
 * and back, and parse separated date text. They also format numbers with trailing zeros trimmed,
 * split and join strings, and build SQL LIKE patterns with an escape character. Date-to-string
 * methods read their fields through a default-time-zone Calendar. String dates are split by
 * toArray, which uses StringTokenizer.
 */
package unnamed;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class DataFormat {
	
	/**
	 * LIKE wildcards that formatSQLString escapes.
	 */
	private static String[] WILDCARD = {"%", "_"};
	/**
	 * Candidate escape characters; formatSQLString takes the first one absent from the input.
	 */
	private static String[] SIGN = {"\\", "/", "!", "@", "#", "$", "&"};
	
	/**
	 * Returns -1 if the text has any comma, else the count of characters after the first '.':
	 * "12.345" gives 3, "12" gives 0, and ".5" gives 0 because the point must come after position
	 * 0.
	 */
	public static int getScale(String str) {
		int scale = 0;
		int index = str.indexOf(",");
		if (index >= 0)
			return -1;
		index = str.indexOf(".");
		if (index > 0)
			scale = str.length() - index - 1;
		return scale;
	}

	/**
	 * Text containing '*' is returned as is; otherwise the text is returned only if
	 * Double.parseDouble accepts it ("1e3" passes), else null.
	 */
	public static String parseNumber(String text) {
		if (isWild(text)) {
			return text;
		}
		double dValue = 0;
		try {
			dValue = Double.parseDouble(text);
		} catch (Exception e) {
			return null;
		}
		return text;
	}

	/**
	 * obj must not be null. Only an exact String containing '*' counts as wild.
	 */
	public static boolean isWild(Object obj) {
		if (!obj.getClass().getName().equals("java.lang.String"))
			return false;
		String text = obj.toString();
		if (text.indexOf("*") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Eight characters in ddMMyyyy form get slashes after the 2nd and 4th characters, then the
	 * day/month/year parts are reordered year-month-day. Parts are not padded, so "1/2/yyyy" gives
	 * "yyyy-2-1". Fewer than three parts or a year not four characters long gives null.
	 */
	public static String formatDate(String date) {
		if (date.length() == 8)
			date = date.substring(0, 2) + "/" + date.substring(2, 4) + "/"
					+ date.substring(4, 8);
		String[] strs = toArray(date, "/");
		if (strs.length < 3)
			return null;
		if (strs[2].length() == 4 && strs[1].length() <= 2
				&& strs[0].length() <= 2)
			return strs[2] + "-" + strs[1] + "-" + strs[0];
		else
			return null;
	}

	public static String formatDate(java.sql.Date date) {
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		String sDate, sMonth;
		StringBuffer sb = new StringBuffer();
		sDate = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, hence the +1. Day and month are padded to two digits, as
		// in "05/03/yyyy".
		sMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if (sDate.length() == 1)
			sDate = "0" + sDate;
		if (sMonth.length() == 1)
			sMonth = "0" + sMonth;
		sb.append(sDate);
		sb.append("/" + sMonth);
		sb.append("/" + cal.get(Calendar.YEAR));

		return sb.toString();
	}

	/**
	 * Same fields as the Date overload, but ordered year-month-day with dashes.
	 */
	public static String formatTimestamp(Timestamp ts) {
		if (ts == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);

		String sDate, sMonth;
		StringBuffer sb = new StringBuffer();
		sDate = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		sMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if (sDate.length() == 1)
			sDate = "0" + sDate;
		if (sMonth.length() == 1)
			sMonth = "0" + sMonth;
		sb.append(cal.get(Calendar.YEAR));
		sb.append("-" + sMonth);
		sb.append("-" + sDate);

		return sb.toString();
	}

	/**
	 * 24-hour "HH:mm:ss". A null timestamp gives "" rather than the null the other formatters
	 * return.
	 */
	public static String getFullTimeString(Timestamp ts) {
		if (null == ts) {
			return "";
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(ts);

		String temp1 = (calendar.get(Calendar.HOUR_OF_DAY) < 10) ? ("0" + calendar
				.get(Calendar.HOUR_OF_DAY))
				: (calendar.get(Calendar.HOUR_OF_DAY) + "");
		String temp2 = (calendar.get(Calendar.MINUTE) < 10) ? ("0" + calendar
				.get(Calendar.MINUTE))
				: (calendar.get(Calendar.MINUTE) + "");
		String temp3 = (calendar.get(Calendar.SECOND) < 10) ? ("0" + calendar
				.get(Calendar.SECOND))
				: (calendar.get(Calendar.SECOND) + "");

		return temp1 + ":" + temp2 + ":" + temp3;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"; milliseconds are dropped.
	 */
	public static String getTimestampString(Timestamp ts) {
		if (ts == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);

		String sDate, sMonth;
		StringBuffer sb = new StringBuffer();
		sDate = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		sMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if (sDate.length() == 1)
			sDate = "0" + sDate;
		if (sMonth.length() == 1)
			sMonth = "0" + sMonth;
		sb.append(cal.get(Calendar.YEAR));
		sb.append("-" + sMonth);
		sb.append("-" + sDate);
		String temp1 = (cal.get(Calendar.HOUR_OF_DAY) < 10) ? ("0" + cal
				.get(Calendar.HOUR_OF_DAY))
				: (cal.get(Calendar.HOUR_OF_DAY) + "");
		String temp2 = (cal.get(Calendar.MINUTE) < 10) ? ("0" + cal
				.get(Calendar.MINUTE))
				: (cal.get(Calendar.MINUTE) + "");
		String temp3 = (cal.get(Calendar.SECOND) < 10) ? ("0" + cal
				.get(Calendar.SECOND))
				: (cal.get(Calendar.SECOND) + "");
		return sb.toString() + " " + temp1 + ":" + temp2 + ":" + temp3;
	}

	public static Timestamp getDateTime(int year, int month, int day,
			int hour, int minute, int second) {
		Timestamp ts = null;
		java.util.Date dt = null;
		Calendar calendar = Calendar.getInstance();
		// month is 1-based here and shifted to Calendar's zero-based month. set() leaves
		// MILLISECOND as taken from the current time.
		calendar.set(year, (month - 1), day, hour, minute, second);
		dt = calendar.getTime();
		ts = new Timestamp(dt.getTime());
		return ts;
	}

	public static String[] toArray(String strArrs, String strDelim) {
		// Each character of strDelim is a delimiter, and empty tokens are skipped, so "a//b" split
		// on "/" gives two elements.
		StringTokenizer objStrTokens = new StringTokenizer(strArrs, strDelim);
		String[] objArray = new String[objStrTokens.countTokens()];
		for (int i = 0; i < objArray.length; i++) {
			objArray[i] = objStrTokens.nextToken();
		}
		objStrTokens = null;
		return objArray;
	}

	public static String[] toArray(String strArrs, String strDelim, boolean bTrim) {
		String[] arrays = toArray(strArrs, strDelim);

		if (!bTrim)
			return arrays;

		if (arrays != null && arrays.length > 0) {
			for (int i = 0; i < arrays.length; i++) {
				arrays[i] = arrays[i].trim();
			}
			return arrays;
		} else
			return arrays;
	}

	/**
	 * date must not be null. java.sql.Date.toString gives year-month-day with dashes; these are
	 * removed, and "000000" or "235959" is appended to mark the start or end of that day as a
	 * 14-digit string.
	 */
	public static String formatDate(java.sql.Date date, boolean bStart) {
		String str = null;
		String[] strs = toArray(date.toString(), "-");
		str = strs[0] + strs[1] + strs[2];
		if (bStart)
			str += "000000";
		else
			str += "235959";
		return str;
	}

	/**
	 * Replaces literal, non-overlapping matches from left to right: replacing "aa" with "b" in
	 * "aaa" gives "ba". oldStr must be non-empty.
	 */
	public static String replaceAll(String str, String oldStr, String newStr) {
		int index;
		index = str.indexOf(oldStr);
		if (index == -1)
			return str;
		StringBuffer sb = new StringBuffer();
		while (index >= 0) {
			sb.append(str.substring(0, index)).append(newStr);
			str = str.substring(index + oldStr.length(), str.length());
			index = str.indexOf(oldStr);
		}
		sb.append(str);
		return sb.toString();
	}

	/**
	 * Null or empty input gives null; {"a","b"} with "," gives "a,b".
	 */
	public static String formatString(String[] strs, String delim) {
		if (strs == null || strs.length == 0)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
			if (i != strs.length - 1)
				sb.append(delim);
		}
		return sb.toString();
	}

	/**
	 * Cuts at the first '.' with no rounding: "12.9" gives 12 and "-3.7" gives -3. Null or ""
	 * gives 0, and other non-numeric text throws NumberFormatException.
	 */
	public static long removeDecimalPart(String strInputData) {
		long lResultData = 0;
		int lMarkIndex = 0;

		if (null == strInputData || strInputData.equals("")) {
			return lResultData;
		}
		// find if there is a Mark
		lMarkIndex = strInputData.indexOf(".");

		// if not found the return value is -1
		if (lMarkIndex != -1) {
			strInputData = strInputData.substring(0, lMarkIndex);
		}
		lResultData = new Long(strInputData).longValue();

		return lResultData;
	}

	/**
	 * Returns whether the specified text is null or blank.
	 * 
	 * @param str
	 *            text string object
	 * @return true if text is null or blank else false
	 */
	public static boolean isNull(String str) {
		if (str == null) {
			return true;
		} else if (str.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Formats with iScale fixed decimals, then strips trailing zeros and a bare point. For scale
	 * 2, 3.1 gives "3.10", trimmed to "3.1", and 5.0 gives "5.00", trimmed to "5".
	 */
	public static String formatNumber(double dValue, int iScale) {
		DecimalFormat df = null;
		StringBuffer sPattern = new StringBuffer("##0");
		if (iScale > 0) {
			sPattern.append(".");
			for (int i = 0; i < iScale; i++)
				sPattern.append("0");
		}
		df = new DecimalFormat(sPattern.toString());
		String dstr = df.format(dValue);
		int index = dstr.indexOf(".");
		int pos = dstr.length();
		if (index > 0)
			for (int i = dstr.length() - 1; i >= index; i--) {
				if (dstr.charAt(i) == '0' || dstr.charAt(i) == '.')
					pos = i;
				else
					break;
			}
		dstr = dstr.substring(0, pos);
		return dstr;
	}

	public static String formatDouble(double dValue, int iScale) {
		DecimalFormat df = null;
		// The leading ',' turns on thousands grouping: 1234.5 at scale 2 gives "1,234.50", with
		// zeros kept.
		StringBuffer sPattern = new StringBuffer(",##0");
		if (iScale > 0) {
			sPattern.append(".");
			for (int i = 0; i < iScale; i++)
				sPattern.append("0");
		}
		df = new DecimalFormat(sPattern.toString());
		return df.format(dValue);
	}

	/**
	 * Null gives ""; a null or empty pattern falls back to the default-locale NumberFormat.
	 */
	public static String formatDouble(Double dValue, String pattern) {
		if (dValue == null)
			return "";
		NumberFormat formatter = NumberFormat.getInstance();
		if (pattern != null && !pattern.equals(""))
			formatter = new DecimalFormat(pattern);
		return formatter.format(dValue.doubleValue());
	}

	public static String formatNull(String str, String replace) {
		if (str == null)
			return replace;
		else
			return str;
	}

	/**
	 * Returns the pattern and an ESCAPE clause. With bLike false the text is unchanged and the
	 * clause is "". Otherwise, for "50%_*" with no backslash in it, the backslash is chosen, '%'
	 * and '_' are escaped with it, then '*' becomes '%'. The result is 50, backslash, %,
	 * backslash, _, % with the clause ESCAPE and a backslash in quotes. If every SIGN character
	 * occurs in the text, the backslash is still used.
	 */
	public static String[] formatSQLString(String str, boolean bLike) {
		String[] value = new String[2];
		value[0] = str;
		if(!bLike) {
			value[1] = "";
			return value;
		}
		
		boolean bWild = false;
		String sign = SIGN[0];
		for(int i = 0; i < SIGN.length; i++) {
			if(str.indexOf(SIGN[i]) < 0) {
				sign = SIGN[i];
				break;
			}
		}
		for(int i = 0; i < WILDCARD.length; i++) {
			if(str.indexOf(WILDCARD[i]) >= 0) {
				str = DataFormat.replaceAll(str, WILDCARD[i], sign + WILDCARD[i]);
				bWild = true;
			}
		}
		
		// Runs after escaping, so each '*' becomes an unescaped LIKE wildcard.
		value[0] = str.replace('*', '%');
		if(bWild)
			value[1] = "ESCAPE '" + sign + "'";
		else
			value[1] = "";
		return value;
	}
	
	/**
	 * Splits "y-m-d" or "y.m.d" text into year, month and day, and returns epoch milliseconds for
	 * local midnight of that day. Characters after a third separator are ignored.
	 */
	public static Long getConvertTime(String stime) {
		int flag = 0;
		StringBuffer syear = new StringBuffer();
		StringBuffer smonth = new StringBuffer();
		StringBuffer sday = new StringBuffer();
		for(int i = 0;i<stime.length();i++)
		{
			if (stime.charAt(i) == '-' || stime.charAt(i) == '.') {
				flag++;
				// Skips the separator so the next character starts the next part.
				i++;
			}
			if(flag == 0) syear.append(stime.charAt(i));
			else if(flag == 1) smonth.append(stime.charAt(i));
			else if(flag == 2) sday.append(stime.charAt(i));
		}
		int year = (new Integer(syear.toString()));
		int month = (new Integer(smonth.toString()));
		int day = (new Integer(sday.toString()));
		// The deprecated constructor takes the year minus 1900 and a zero-based month.
		Date date = new Date(year-1900, month-1, day);
		return new Long(date.getTime());
	}

}
