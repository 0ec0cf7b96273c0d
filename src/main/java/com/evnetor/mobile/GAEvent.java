/*
 * Event names for Firebase Analytics; MainActivity and ReportActivity pass these constants to
 * logEvent with no parameters when menus, dialogs, links and reports are opened or a payment
 * succeeds.
 */
package com.evnetor.mobile;

/**
 * The values are the literal event names that get logged, so changing a value changes what is
 * recorded, while renaming a constant does not.
 */
public class GAEvent {
	
	
	public static final String KEY_MENU_EXAMPLE = "menu_example";
	public static final String KEY_CLICK_PAY_BTN = "click_pay";
	public static final String KEY_CLICK_ABOUT_REPORT_BTN = "click_about_report";
	public static final String KEY_REPORT_OPEN = "report_open";
	public static final String KEY_REPORT_DESC_OPEN = "report_desc_open";
	public static final String KEY_MENU_PAY = "menu_pay";
	public static final String KEY_MENU_REPORT = "menu_report";
	public static final String KEY_PAY_SUCCESS = "pay_success";
	public static final String KEY_EXAMPLE_CLICK = "example_click";
	public static final String KEY_MENU_OPEN = "menu_open";
	public static final String KEY_MENU_HISTORY = "menu_history";
	public static final String KEY_OPEN_PLACE_PICKER = "open_place_picker";
	public static final String KEY_OPEN_PAY_DIALOG = "open_pay_dialog";
	public static final String KEY_MENU_CHOOSE = "menu_choose";
	public static final String KEY_GO_WEB = "go_web";
	public static final String KEY_OPEN_LINK = "open_link";
	public static final String KEY_OPEN_FREE_USE = "open_free_use_dialog";
}
