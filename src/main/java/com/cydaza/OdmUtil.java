package com.cydaza;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.charset.StandardCharsets;

/**
 * 驱动库共用的工具：字节/十六进制/ASCII/整数转换，数组写入，延时，图片旋转。
 * 范围参数非法或输入为null时，转换函数返回null（bytesToIntBe返回-1）。
 */
public class OdmUtil {

	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * 延时(毫秒)
	 */
	public static void delayms(long millis) {
		if (millis <= 0) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static boolean isValidRange(byte[] src, int offset, int length) {
		return src != null && offset >= 0 && length >= 0 && offset + length <= src.length;
	}

	/**
	 * 字节数组转十六进制字符串(大写，无分隔)，如 {0x1f, 0xa0} -> "1FA0"
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		return bytesToHexString(src, 0, src.length);
	}

	public static String bytesToHexString(byte[] src, int offset, int length) {
		if (!isValidRange(src, offset, length)) {
			return null;
		}
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			sb.append(HEX_CHARS[(src[i] >> 4) & 0x0f]);
			sb.append(HEX_CHARS[src[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组(大小写均可)，长度为奇数或含非十六进制字符时返回null
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || (hex.length() % 2) != 0) {
			return null;
		}
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			ret[i] = (byte) ((hi << 4) | lo);
		}
		return ret;
	}

	/**
	 * 字节数组按ASCII转字符串
	 */
	public static String bytesToAscii(byte[] src) {
		if (src == null) {
			return null;
		}
		return bytesToAscii(src, 0, src.length);
	}

	public static String bytesToAscii(byte[] src, int offset, int length) {
		if (!isValidRange(src, offset, length)) {
			return null;
		}
		return new String(src, offset, length, StandardCharsets.US_ASCII);
	}

	public static boolean isAscii(char ch) {
		return ch < 0x80;
	}

	/**
	 * 字符串全部为ASCII字符
	 */
	public static boolean isAscii(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!isAscii(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 字符串中含有ASCII字符
	 */
	public static boolean hasAsciiChar(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (isAscii(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 大端字节转整数，取 src[start] 到 src[end - 1]（最多4字节）；参数非法时返回-1
	 */
	public static int bytesToIntBe(byte[] src, int start, int end) {
		if (src == null || start < 0 || end > src.length || end <= start || end - start > 4) {
			return -1;
		}
		int ret = 0;
		for (int i = start; i < end; i++) {
			ret = (ret << 8) | (src[i] & 0xff);
		}
		return ret;
	}

	public static byte[] intToBytesBe(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] intToBytesLe(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static byte[] shortToBytesLe(short value) {
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}

	/**
	 * 在 dst[offset] 写入一个字节(取value低8位)
	 */
	public static void byteArraySetByte(byte[] dst, int value, int offset) {
		dst[offset] = (byte) value;
	}

	/**
	 * 在 dst[offset] 起按大端写入两个字节(取value低16位)
	 */
	public static void byteArraySetWordBe(byte[] dst, int value, int offset) {
		dst[offset] = (byte) (value >>> 8);
		dst[offset + 1] = (byte) value;
	}

	/**
	 * 在 dst[offset] 起按大端写入四个字节
	 */
	public static void byteArraySetIntBe(byte[] dst, int value, int offset) {
		System.arraycopy(intToBytesBe(value), 0, dst, offset, 4);
	}

	/**
	 * 把 src 全部复制到 dst[offset] 起
	 */
	public static void byteArraySetBytes(byte[] dst, byte[] src, int offset) {
		System.arraycopy(src, 0, dst, offset, src.length);
	}

	/**
	 * 图片旋转(角度)，返回新图片
	 */
	public static Bitmap bitmapRotate(Bitmap bitmap, int degrees) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
