/*
 * Holds integer resource ids as compile-time constants in the nested IntegerIds class, so code can
 * refer to these integer resources by field name.
 */
package com.raltatia.wifiusagecollection;

public final class ResourceIds
{

	public static final class IntegerIds
	{

		public static final int cancel_button_image_alpha = 0x7f0a0004;

		public static final int abc_config_activityDefaultDur = 0x7f0a0000;

		public static final int abc_config_activityShortDur = 0x7f0a0001;

		public static final int google_play_services_version = 0x7f0a0007;

		public static final int minimum_wifiusage_post_period = 0x7f0a000a;

		public static final int one_day = 0x7f0a000b;

		public static final int status_bar_notification_info_maxnum = 0x7f0a000e;

	}

}
