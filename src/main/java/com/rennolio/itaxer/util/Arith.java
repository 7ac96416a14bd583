package com.rennolio.itaxer.util;

import java.math.BigDecimal;

/**
 * 功能：精确的加减乘除（避免double直接运算的误差）
 */
public class Arith {

	// 除法默认精度
	private static final int DEF_DIV_SCALE = 10;

	private Arith() {
	}

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2)))
				.doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2)))
				.doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2)))
				.doubleValue();
	}

	/**
	 * 除法，精确到小数点后10位，四舍五入
	 */
	public static double div(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)),
				DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
