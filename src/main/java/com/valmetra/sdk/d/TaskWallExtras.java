package com.valmetra.sdk.d;

import com.valmetra.sdk.util.AppConfig;

/**
 * The extra keys the app puts on the TaskWallActivity intent; they
 * are the keys the wall reads (util.AppConfig.EXTRA_*), with the language value.
 */
public class TaskWallExtras {

	/** app key extra */
	public static final String EXTRA_APP_KEY = AppConfig.EXTRA_APP_KEY;
	/** user id extra */
	public static final String EXTRA_USER_ID = AppConfig.EXTRA_USER_ID;
	/** language extra */
	public static final String EXTRA_LANGUAGE = AppConfig.EXTRA_LANGUAGE;
	/** language value: the wall's default language */
	public static final String DEFAULT_LANGUAGE = AppConfig.DEFAULT_LANGUAGE;
}
