/*
 * Each operand is wrapped in the package's BigDecimal, the two are combined, and doubleValue turns
 * the result back into a double.
 */
package com.h.app.util;

/**
 * 精确的小数加法和乘法：按Double.toString的十进制值计算（com.h.app.util.BigDecimal），
 * 所以0.1加0.2得到0.3。
 */
public class BBMath {

	public static double add(double v1, double v2) {
		return new BigDecimal(v1).add(new BigDecimal(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(v1).multiply(new BigDecimal(v2)).doubleValue();
	}
}
