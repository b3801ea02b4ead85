/*
 * Wraps java.math.BigDecimal for double arithmetic: each operation is computed exactly in decimal,
 * then rounded back to a double and rewrapped, so chained results keep only double precision.
 */
package com.h.app.util;

public class BigDecimal {
	public java.math.BigDecimal bigDecimal;

	public BigDecimal(double d) {
		// Double.toString keeps the short decimal form, so 0.1 is held as exactly 0.1 and not as
		// its longer binary expansion.
		bigDecimal = new java.math.BigDecimal(Double.toString(d));
	}
	public BigDecimal subtract(BigDecimal subtrahend) { 
		return new BigDecimal(bigDecimal.subtract(
				subtrahend.bigDecimal).doubleValue()); 
	}
	public BigDecimal multiply(BigDecimal multiplicand) {
		return new BigDecimal(bigDecimal.multiply(
				multiplicand.bigDecimal).doubleValue());
	}
	public BigDecimal add(BigDecimal augend) {
		
		return new BigDecimal(bigDecimal.add(
				augend.bigDecimal).doubleValue());
	}
	public double doubleValue(){
		return bigDecimal.doubleValue();
	}
	public int compareTo(BigDecimal beginAmt) {
		return bigDecimal.compareTo(beginAmt.bigDecimal);
	}
}
