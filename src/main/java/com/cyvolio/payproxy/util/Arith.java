/*
 * Subtracts two doubles as BigDecimals built from their decimal strings. For example, 0.3 minus
 * 0.1 gives 0.2 rather than 0.19999999999999998.
 */
package com.cyvolio.payproxy.util;

import java.math.BigDecimal;

public class Arith {
	/**
	 * 精确减法：按两数的十进制字符串相减。
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
