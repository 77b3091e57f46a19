package com.valmetra.sdk.d;

import com.valmetra.sdk.util.AppConfig;

/**
 * The extra keys the app puts on the TaskWallActivity intent; they
 * are the keys the wall reads (util.AppConfig.EXTRA_*), g is the language value.
 */
public class j {

	/** app key extra */
	public static final String d = AppConfig.EXTRA_APP_KEY;
	/** user id extra */
	public static final String e = AppConfig.EXTRA_USER_ID;
	/** language extra */
	public static final String f = AppConfig.EXTRA_LANGUAGE;
	/** language value: the wall's default language */
	public static final String g = AppConfig.DEFAULT_LANGUAGE;
}
