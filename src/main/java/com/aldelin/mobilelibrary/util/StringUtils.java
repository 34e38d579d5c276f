/*
 * Static string helpers: null-safe emptiness and regex checks, GBK byte length, joining, rotation,
 * width and whitespace cleanup, query strings, MD5 hashing, and building Android spannable text
 * with clickable links or a trailing image. All methods are stateless and can be called in any
 * order. The join, joinWithComma, encodePassword, encrypt and encode methods all funnel into
 * getCommaSepList. isValidName builds on isChinese, normalize chains removeInvisibleChars and
 * removeLineBreaks, and toUpper goes through joinAndDecode.
 */
package com.aldelin.mobilelibrary.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 数字
	 */
	private static final String NUMERIC_REGEX = "^[0-9]+$";
	/**
	 * 汉字
	 */
	private static final String CHINESE_REGEX = "^[\u4E00-\u9FA5]+$";
	/**
	 * 汉字或字母
	 */
	private static final String CHINESE_OR_LETTER_REGEX = "^[\u4E00-\u9FA5_a-zA-Z]+$";
	/**
	 * 手机号：1开头的11位数字
	 */
	private static final String MOBILE_REGEX = "^1[3-9][0-9]{9}$";
	/**
	 * 邮箱
	 */
	private static final String EMAIL_REGEX = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	/**
	 * 不可见字符
	 */
	private static final String INVISIBLE_CHARS_REGEX = "[\u007F-\u009F]|\u00AD|[\u0483-\u0489]|[\u0559-\u055A]|\u058A|"
			+ "[\u0591-\u05BD]|\u05BF|[\u05C1-\u05C2]|[\u05C4-\u05C7]|"
			+ "[\u0606-\u060A]|[\u063B-\u063F]|\u0674|[\u06E5-\u06E6]|\u070F|"
			+ "[\u076E-\u077F]|\u0A51|\u0A75|\u0B44|[\u0B62-\u0B63]|"
			+ "[\u0C62-\u0C63]|[\u0CE2-\u0CE3]|[\u0D62-\u0D63]|\u135F|"
			+ "[\u200B-\u200F]|[\u2028-\u202E]|\u2044|\u2071|[\uF701-\uF70E]|"
			+ "[\uF710-\uF71A]|\uFB1E|[\uFC5E-\uFC62]|\uFEFF|\uFFFC|\u3000";

	/**
	 * 空串（null或长度为0）
	 * @param str 字符串
	 */
	public static boolean isEmpty(String str) {
		return null == str || str.length() == 0;
	}

	/**
	 * 空串
	 * @param str 字符串
	 */
	public static boolean isBlank(String str) {
		return null == str || str.trim().length() == 0;
	}

	/**
	 * 判断字符串长度
	 * @param str 字符串
	 * @return gbk长度
	 */
	public static int getGbkLength(String str) {
		try {
		    // GBK stores each CJK character in two bytes and ASCII in one, so "ab中" gives 4;
		    // without GBK support the character count is returned instead.
		    return (null == str) ? 0 : str.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str.length();
		}
	}

	/**
	 * 数字
	 * @param str 字符串
	 */
	public static boolean isNumeric(String str) {
		// Null and whitespace-only input return false before any Pattern is compiled; the pattern
		// is compiled anew on each call.
		return null == str || str.trim().length() == 0 ? false
				: Pattern.compile(NUMERIC_REGEX).matcher(str).matches();
	}

	/**
	 * 判断是否是汉字
	 * @param str 字符串
	 */
	public static boolean isChinese(String str) {
		return null == str || str.trim().length() == 0 ? false
				: Pattern.compile(CHINESE_REGEX).matcher(str).matches();
	}
	
	/**
	 * 判断是否是中文或字母_
	 */
	public static boolean isChineseOrLetter(String str) {
		return null == str || str.trim().length() == 0 ? false
				: Pattern.compile(CHINESE_OR_LETTER_REGEX).matcher(str).matches();
	}

	/**
	 * 验证Email
	 * @param email 字符串
	 */
	public static boolean isEmail(String email) {
		return null == email || email.trim().length() == 0 ? false
				: Pattern.compile(EMAIL_REGEX).matcher(email).matches();
	}

	/**
	 * 去掉不可见字符
	 */
	public static String removeInvisibleChars(String input) {
		// A null input gives "", so callers such as normalize never receive null from this step.
		return null == input ? ""
				: Pattern.compile(INVISIBLE_CHARS_REGEX).matcher(input)
						.replaceAll("");
	}

	/**
	 * 将list连结成以seperator为分隔符的的字符串
	 */
	public static String join(List<?> list, String seperator) {
		return null == list ? null : getCommaSepList(list, seperator);
	}

	/**
	 * A separator goes before every element after the first, even when that element is null and
	 * itself contributes nothing, so ["a", null, "b"] with "," gives "a,,b". An empty list gives
	 * "".
	 */
	private static String getCommaSepList(List<?> list, String seperator) {
		StringBuffer s = new StringBuffer();
		for (int j = 0; j < list.size(); j++) {
			if (j > 0)
				s.append(seperator);
			if (list.get(j) != null)
				s.append(list.get(j));
		}
		return s.toString();
	}

	/**
	 * 链接并解释字符串
	 */
	public static String joinAndDecode(String... parts) {
		StringDecoder t = new StringDecoder();
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		// The joined text is handed as a whole to a fresh StringDecoder and its decode result is
		// returned unchanged.
		return t.decode(sb.toString());
	}

	/**
	 * 反转字符串
	 */
	private static String reverse(String string) {
		int right = string.length() - 1;
		char[] chss = new char[string.length()];
		// Two indices move inward from both ends and each step fills both mirrored slots; for an
		// odd length the middle character is written twice with the same value.
		for (int i = 0, j = right; i <= j; i++, j--) {
			chss[i] = string.charAt(j);
			chss[j] = string.charAt(i);
		}
		return String.valueOf(chss);
	}

	/**
	 * 旋转字符串
	 */
	public static String rotate(String input, int n) {
		if (n == 0)
			return input;
		if (n > 0) {
			// Reversing both halves and then the whole yields the tail followed by the head, which
			// is a left rotation: "abcde" with n = 2 gives "cdeab". When n is a multiple of the
			// length, the head is empty and the input comes back unchanged.
			n = n % (input.length());
			input = reverse(reverse(input.substring(0, n))
					+ reverse(input.substring(n)));
		} else {
			// A negative n rotates right by recasting it as a left rotation by length minus n:
			// "abcde" with n = -3 becomes rotate(.., 2), giving "cdeab".
			n = -(n) % input.length();
			input = rotate(input, input.length() - n);
		}
		return input;
	}

	/**
	 * 转换成html并有点击的链接
	 */
	public static SpannableStringBuilder fromHtmlWithClickableLinks(
			Context ctx, String htmlString) {
		SpannableStringBuilder strBuilder = null;
		Spanned spanned = Html.fromHtml(htmlString);

		strBuilder = new SpannableStringBuilder(spanned);
		URLSpan[] spans = strBuilder.getSpans(0, spanned.length(),
				URLSpan.class);
		// Each URLSpan is left in place and a ClickableSpan is laid over the same range with the
		// same flags.
		for (final URLSpan span : spans) {
			int start = strBuilder.getSpanStart(span);
			int end = strBuilder.getSpanEnd(span);
			int flags = strBuilder.getSpanFlags(span);
			ClickableSpan clickable = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					String url = span.getURL();

				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// super applies the standard link color and underline; the shadow and
					// background color are then cleared so the link shows no highlight.
					super.updateDrawState(ds);
					ds.clearShadowLayer();
					ds.bgColor = 0;
				}
			};
			strBuilder.setSpan(clickable, start, end, flags);
		}
		return strBuilder;

	}

	/**
	 * 添加图片
	 */
	public static SpannableStringBuilder appendDrawable(String text,
			Drawable drawable) {
		SpannableStringBuilder spno = null;
		if (isBlank(text)) {
			return null;
		} else {
			spno = new SpannableStringBuilder(text);
		}
		// The appended space is the placeholder character that the ImageSpan replaces when drawn.
		spno.append(" ");
		// ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size
		// here.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		ImageSpan imgSpan = new ImageSpan(drawable);

		// The range [text.length(), text.length() + 1) covers exactly the appended space.
		spno.setSpan(imgSpan, text.length(), text.length() + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spno;

	}

	/**
	 * 经joinAndDecode处理后转换为大写
	 */
	public static String toUpper(String org) {
		return joinAndDecode(org).toUpperCase();
	}

	/**
	 * 转换为半角字符
	 */
	public static String toHalfWidth(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 maps to an ASCII space.
			if (c[i] == '　') {
				c[i] = ' ';
			} else if (c[i] > 0xFF00 && c[i] < 0xFF5F) {
				// Full-width forms U+FF01 to U+FF5E sit 0xFEE0 above ASCII 0x21 to 0x7E, so 'Ａ'
				// (0xFF21) becomes 'A' (0x41).
				c[i] -= 0xFEE0;
			}
		}
		return new String(c);
	}
	
	/**
	 * 链接参数
	 */
	public static String appendQueryParam(String uri, String key, String value) {
		// If any argument is null the URI is returned unchanged. "a?x=1" with k and v gives
		// "a?x=1&k=v", while "a" gives "a?k=v".
		if (uri != null && key != null && value != null) {
			if (uri.contains("?")) {
				uri = uri + "&" + key + "=" + value;
			} else {
				uri = uri + "?" + key + "=" + value;
			}
		}
		return uri;
	}
	
	/**
	 * 去掉\t \n \r
	 */
	public static String removeLineBreaks(String text) {
		String newString = text;
		if (text != null) {
			newString = text.replaceAll("[\\t\\n\\r]", "");
		}
		return newString;
	}

	/**
	 * 手机号
	 */
	public static boolean isMobile(String str) {
		// This matches 11 digits that begin with 1 followed by a digit from 3 to 9.
		return null == str || str.trim().length() == 0 ? false
				: Pattern.compile(MOBILE_REGEX).matcher(str).matches();
	}

	/**
	 * 同 {@link #isMobile(String)}
	 */
	public static boolean isPhoneNumber(String str) {
		return isMobile(str);
	}

	/**
	 * 姓名：至少两个汉字
	 */
	public static boolean isValidName(String name) {
		// isChinese returns false for null, so the length check only runs on non-null text.
		return isChinese(name) && name.length() >= 2;
	}

	/**
	 * 规范显示名：去掉不可见字符和换行
	 */
	public static String normalize(String name) {
		return removeLineBreaks(removeInvisibleChars(name));
	}

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits; the same text always gives the same
	 * result, so it serves as a file name.
	 */
	public static String hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte to two digits, giving 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 链接字符串
	 */
	public static String join(String... parts) {
		// The parts are concatenated with no separator, and null parts are skipped.
		return getCommaSepList(Arrays.asList(parts), "");
	}

	/**
	 * 以逗号链接，如 {"a", "b"} 得 "a,b"；只有一项时原样返回。密码都经此编码后提交。
	 */
	public static String joinWithComma(String[] parts) {
		return getCommaSepList(Arrays.asList(parts), ",");
	}

	/**
	 * 密码编码，同 {@link #joinWithComma(String[])}
	 */
	public static String encodePassword(String[] parts) {
		return joinWithComma(parts);
	}

	/**
	 * 密码编码，同 {@link #joinWithComma(String[])}
	 */
	public static String encrypt(String[] parts) {
		return joinWithComma(parts);
	}

	/**
	 * 密码编码，同 {@link #joinWithComma(String[])}
	 */
	public static String encode(String[] parts) {
		return joinWithComma(parts);
	}
}
