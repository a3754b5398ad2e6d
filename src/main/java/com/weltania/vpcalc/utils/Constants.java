/*
 * Shared numeric constants: a negative slope and an intercept of a line.
 */
package com.weltania.vpcalc.utils;

public final class Constants {
	public static final double SLOP_OF_SPEED = -7.3456;
	public static final double INTERCEPT_OF_SPEED = 7539.0;
}
