package com.h.app.util;

/**
 * 精确的小数加法和乘法：按Double.toString的十进制值用java.math.BigDecimal计算，
 * 所以0.1加0.2得到0.3。
 */
public class BBMath {

	public static double add(double v1, double v2) {
		java.math.BigDecimal b1 = new java.math.BigDecimal(Double.toString(v1));
		java.math.BigDecimal b2 = new java.math.BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	public static double mul(double v1, double v2) {
		java.math.BigDecimal b1 = new java.math.BigDecimal(Double.toString(v1));
		java.math.BigDecimal b2 = new java.math.BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}
}
