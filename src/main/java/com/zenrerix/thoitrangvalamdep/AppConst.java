/*
 * Shared constants: the message code the fragments put in Message.arg1 to start a load, preference
 * keys, a storage folder name, list sizes and a delay.
 */
package com.zenrerix.thoitrangvalamdep;

public class AppConst {
			
	/**
	 * The fragments' handlers compare Message.arg1 with this value; any other arg1 makes them do
	 * nothing.
	 */
	public final static int TYPE_DATA_LOAD = 1;
	public final static int TYPE_GRID_LOAD = 2;
	
	public static final String PREF_USER_HOROSCOPE_PICKUP = "pref_user_horoscope_pickup";
	public static final String PREF_NOTIFICATION = "pref_notification";
	public static final String PREF_REVISION = "pref_general_revision";
	
	public static final String SDCARD_DIR_NAME = "Thoi Trang Va Lam Dep";
	public static final int NUM_NEWS_LIST = 10;
	public static final int NUM_NEWS_LIST_HOME = 5;
	
	public static final int DELAY_LOADING = 1000;

}
