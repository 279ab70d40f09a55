/*
 * Static string and number helpers used across the app: lookups, null-tolerant parsing,
 * locale-aware number parsing and formatting, camel-case conversion, email checks, MD5 hex digests
 * and comma-list deduplication. Number parsing goes through one shared default-locale
 * NumberFormat, and output goes through a shared DecimalFormat capped at two fraction digits. As a
 * result, parseBigDecimal, normalizeLocaleNumber and formatNumber depend on the device locale.
 * Several parsing and formatting methods return null, an empty string or the input unchanged on
 * null or blank input rather than throwing.
 */
package com.galrilin.orchid.utilities;

import android.content.Context;

import com.galrilin.orchid.dataholder.ApplicationStateData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextHelper {
	public final static String className = TextHelper.class.getCanonicalName();
	private static NumberFormat numberFormat = NumberFormat.getNumberInstance();
	/**
	 * The positive pattern keeps at least one integer digit and up to two fraction digits,
	 * rounding half-even, so 3.14159 becomes 3.14. Negatives use the second subpattern, which
	 * prefixes a space and a minus sign.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("#0.##; -#0.##");

	/**
	 * Linear scan returning the first matching index or -1. The item must be non-null, while null
	 * entries in items are simply skipped.
	 */
	public static int indexOf(final String[] items, final String item) {
		for (int i = 0; i < items.length; i++) {
			if (item.equals(items[i]))
				return i;
		}
		return -1;
	}

	public static Integer parseInteger(String intValue) {
		if (intValue != null)
			return Integer.valueOf(intValue);
		else
			return null;
	}

	public static String getString2(Context context, int resource) {
		return context.getResources().getString(resource);
	}

	public static String toStringOrNull(Object object) {
		return (object != null) ? String.valueOf(object) : null;
	}

	/**
	 * Returns group 1 of the first match anywhere in the string, so the regex needs at least one
	 * capturing group. No match gives null.
	 */
	public static String extractFirstGroup(final String regex, final String string) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(string);
		if (matcher.find())
			return matcher.group(1);
		else
			return null;
	}

	public static boolean areAllValidEmails(String... emails) {
		boolean isValidEmail = true;
		String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,10}$";
		int i = 0;
		// Each address is trimmed before matching, and the loop stops at the first one that fails.
		// An empty argument list leaves the result true.
		while (i < emails.length && isValidEmail == true) {
			String email = emails[i].trim();
			isValidEmail = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE).matcher(email).matches();
			i++;
		}
		return isValidEmail;
	}

	public static Double parseDouble(String doubleValue) {
		if (doubleValue != null)
			return Double.valueOf(doubleValue);
		else
			return null;
	}

	public static String firstLine(String lines) {
		String[] linesArray = lines.split("\n");
		return linesArray[0];
	}

	public static String removeFirstLine(String lines) {
		String[] linesArray = lines.split("\n");
		return linesArray.length > 1 ? lines.replace(linesArray[0], "") : lines;

	}

	public static String getSuffixAfterDash(String line) {
		String text = line;
		// Takes the segment between the first and second dash, so "a-b-c" gives "b". With no dash
		// the whole line is returned.
		String[] lineArray = line.split("-");
		if (lineArray.length > 1)
			text = lineArray[1];
		return text;
	}

	public static String replaceVersionPlaceholder(String line) {
		String appVersionName = ApplicationStateData.getInstance().getVersionName();
		return line.replace("@Version", appVersionName);
	}

	public static BigInteger parseBigInteger(String bigDecimalValue) {
		try {
			if (bigDecimalValue != null && bigDecimalValue.length() > 0) {
				BigDecimal value = parseBigDecimal(bigDecimalValue);
				// toBigInteger drops the fraction toward zero, so "3.9" gives 3 and "-3.9" gives
				// -3.
				return value != null ? value.toBigInteger() : null;
			} else
				return null;
		} catch (Exception ex) {
			return null;
		}
	}

	public static BigDecimal parseBigDecimal(String bigDecimalValue) {
		try {
			if (bigDecimalValue != null && bigDecimalValue.length() > 0) {
				// The percent sign is dropped so "12.5%" parses as 12.5. NumberFormat.parse reads
				// only the leading number and returns a Long or Double, whose text feeds the
				// BigDecimal. Any failure yields null.
				bigDecimalValue = bigDecimalValue.replace("%", "");
				return new BigDecimal(toStringOrNull(numberFormat.parse(bigDecimalValue)));
			} else
				return null;
		} catch (Exception ex) {
			return null;
		}
	}

	public static String toYesNo(String trueFalse) {
		if (trueFalse != null)
			return trueFalse.equals("true") ? "Yes" : "No";
		else
			return "No";
	}

	public static String splitCamelCaseWords(String str) {
		// Underscores are dropped, the first character is capitalised and a space is put before
		// each capital, so "_firstName" becomes "First Name".
		StringBuffer sb = new StringBuffer(str.replace("_", ""));
		String result = "" + Character.toUpperCase(sb.charAt(0));
		for (int i = 1; i < sb.length(); i++) {
			if (Character.isUpperCase(sb.charAt(i)))
				result = result + " ";
			result = result + sb.charAt(i);
		}
		return result;
	}

	public static String toUnderscoredCamelCase(String str) {
		String[] sb = str.split(" ");
		String result = null;
		if (sb.length > 0)
			result = "_" + sb[0].toLowerCase();
		for (int i = 1; i < sb.length; i++) {
			result = result + Character.toUpperCase(sb[i].charAt(0)) + sb[i].substring(1);
		}
		return result;
	}

	/**
	 * On a parse failure the warning is logged and the original text is returned unchanged. Blank
	 * input gives an empty string.
	 */
	public static String formatNumber(String value) {
		if (value != null && value.trim().length() > 0) {
			try {
				value = numberFormat.format(new BigDecimal(value));

			} catch (Exception ex) {
				AppLog.warningWithError(className, "Error parsing server number format", ex);
			}
		} else
			value = "";
		return value;
	}

	public static String normalizeLocaleNumber(String value) {
		if (value != null && value.trim().length() > 0) {
			try {
				// Reads the value in the device locale's format, then rewrites it with at most two
				// fraction digits.
				value = decimalFormat.format(numberFormat.parse(value));

			} catch (Exception ex) {
				AppLog.warningWithError(className, "Error parsing server number format", ex);
			}
		} else
			value = "";
		return value;
	}

	public static String formatBigDecimal(String value) {
		if (value != null && value.trim().length() > 0) {
			try {
				value = decimalFormat.format(new BigDecimal(value));

			} catch (Exception ex) {
				AppLog.warningWithError(className, "Error parsing server number format", ex);
			}
		} else
			value = "";
		return value;
	}

	public static String md5Hex(String input) {
		String retVal = "";
		try {
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. If MD5 is unavailable, the error is
			// logged and an empty string is returned.
			md5Digest.update(input.getBytes());
			byte[] digest = md5Digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (byte aDigest : digest) {
				// Masking with 0xFF turns negative bytes into 0 to 255. Single digits are
				// zero-padded so each byte gives two characters, and 10 becomes "0a".
				String hex = Integer.toHexString(0xFF & aDigest);
				if (hex.length() < 2) {
					hex = "0" + hex;
				}

				hexString.append(hex);
			}
			retVal = hexString.toString();
		} catch (NoSuchAlgorithmException ex) {
			AppLog.errorWithError(TextHelper.class.toString(), "Error generating md5 hash", ex);
		}
		return retVal;
	}

	public static String decodeHtmlEntities(String description) {
		if (description != null) {
			description = description.replace("u0027", "'");
			description = description.replace("u0026", "&");
			// Non-breaking space entities are removed, not replaced with a space.
			description = description.replace("&nbsp;", "");
			description = description.replace("&lt;", "<");
			description = description.replace("&gt;", ">");
			description = description.replace("&#45;", "-");
		}
		return description;
	}

	public static String uniqueCommaList(String list) {
		if (list != null && list.length() > 0) {
			String[] items = list.split(",");
			for (int i = 0; i < items.length; i++) {
				items[i] = items[i].trim();
			}
			List<String> matchList = Arrays.asList(items);
			// Trimmed items are deduplicated through a HashSet, so their order is not kept.
			// Arrays.toString rejoins them with ", ", so "b, a,b" gives "a, b" or "b, a".
			Set<String> matchSet = new HashSet<String>(matchList);
			String[] uniqueMatches = new String[matchSet.size()];
			matchSet.toArray(uniqueMatches);
			list = Arrays.toString(uniqueMatches).replace("[", "").replace("]", "");
		}
		return list;
	}

	public static String nullToEmpty(String input) {
		return input == null ? "" : input;
	}
}
