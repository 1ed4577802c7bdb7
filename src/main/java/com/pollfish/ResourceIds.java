/*
 * Holds one int constant per bundled image. Each is copied from the app package's generated
 * R.drawable id whose name is the field's name in snake case under a pollfish_ prefix, so callers
 * can pick a drawable by a short field name.
 */
package com.pollfish;

import soccer.champseuroinfinit.R;

/**
 * The drawables that ImageLoader falls back to when the library's images are not on the class path.
 */
public final class ResourceIds {
	public static final int arrowLeft = R.drawable.pollfish_arrow_left;
	public static final int arrowRight = R.drawable.pollfish_arrow_right;
	public static final int closeBtn = R.drawable.pollfish_close_btn;
	/**
	 * Each field ending in Pressed or Pres points at the drawable named like its plain partner
	 * plus that suffix. For example, closeBtnPressed is pollfish_close_btn_pressed beside closeBtn
	 * at pollfish_close_btn, and indicLeftPres is pollfish_indic_left_pres.
	 */
	public static final int closeBtnPressed = R.drawable.pollfish_close_btn_pressed;
	public static final int headLogo = R.drawable.pollfish_head_logo;
	public static final int indicLeft = R.drawable.pollfish_indic_left;
	public static final int indicLeftPres = R.drawable.pollfish_indic_left_pres;
	public static final int indicRight = R.drawable.pollfish_indic_right;
	public static final int indicRightPres = R.drawable.pollfish_indic_right_pres;
	public static final int info = R.drawable.pollfish_info;
	public static final int presentIndicatorLeft = R.drawable.pollfish_present_indicator_left;
	public static final int presentIndicatorLeftPres = R.drawable.pollfish_present_indicator_left_pres;
	public static final int presentIndicatorRight = R.drawable.pollfish_present_indicator_right;
	public static final int presentIndicatorRightPres = R.drawable.pollfish_present_indicator_right_pres;
	public static final int thank1 = R.drawable.pollfish_thank1;
	public static final int tick = R.drawable.pollfish_tick;
	public static final int bullet = R.drawable.pollfish_bullet;
	public static final int showArrow = R.drawable.pollfish_show_arrow;
	public static final int arrowThank = R.drawable.pollfish_arrow_thank;
}
