/*
 * Holds shared key strings and a slope and intercept pair named for speed. It also holds a
 * document link with its display text.
 */
package com.weltania.utils;

public final class Constants {

	public static final String KEY_TITLE = "title";
	public static final String KEY_EFF_CHECKS = "eff_checks";

	public static final double SLOP_OF_SPEED = -7.3846;
	public static final double INTERCEPT_OF_SPEED = 7553.8;
	
	public static final String URL_ATLAS_COPCO_POCKET_CARD = "http://docs.example/microsites/Images/Pocket_card_V9_tcm952-2686917.pdf";
	public static final String HTTP_TEXT_ATLAS_COPCO_POCKET_CARD = "";

}
