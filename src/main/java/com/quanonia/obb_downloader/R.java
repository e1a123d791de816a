package com.quanonia.obb_downloader;

public final class R {
	private R() {}

	public static final class id {
		private id() {}

		// Layout element
		public static final int approveCellular = 2131230785;
		public static final int downloaderDashboard2 = 2131230828;
		public static final int statusText = 2131230952;
		public static final int buttonRow = 2131230800;
		public static final int pauseButton = 2131230897;
		public static final int resumeOverCellular = 2131230907;
		public static final int progressAsPercentage = 2131230900;
		public static final int progressAsFraction = 2131230899;
		public static final int progressAverageSpeed = 2131230901;
		public static final int progressBar = 2131230902;
		public static final int progressTimeRemaining = 2131230903;
		public static final int cancelButton = 2131230801;
		public static final int wifiSettingsButton = 2131230995;
		public static final int textPausedParagraph1 = 2131230967;
		public static final int textPausedParagraph2 = 2131230968;
		public static final int downloaderDashboard = 2131230827;
	}  // id

	public static final class layout {
		private layout() {}
		public static final int obb_downloader_layout = 2131427390;
	}  // layout

	public static final class string {
		private string() {}
		public static final int hello = 2131624031;
		public static final int exit = 2131624017;

		public static final int notification_download_failed = 2131624037;
		public static final int notification_download_complete = 2131624036;

		public static final int state_idle = 2131624064;
		public static final int state_fetching_url = 2131624063;
		public static final int state_connecting = 2131624056;
		public static final int state_downloading = 2131624057;
		public static final int state_completed = 2131624055;
		public static final int state_paused_wifi_disabled = 2131624071;
		public static final int state_paused_wifi_unavailable = 2131624072;
		public static final int state_paused_sdcard_unavailable = 2131624070;
		public static final int state_failed_unlicensed = 2131624062;
		public static final int state_failed_fetching_url = 2131624060;
		public static final int state_failed_sdcard_full = 2131624061;
		public static final int state_paused_need_cellular_permission = 2131624066;
		public static final int state_paused_by_request = 2131624065;
		public static final int state_paused_network_unavailable = 2131624068;
		public static final int state_paused_network_setup_failure = 2131624067;
		public static final int state_paused_roaming = 2131624069;
		public static final int state_failed = 2131624058;
		public static final int state_failed_cancelled = 2131624059;
		public static final int state_unknown = 2131624073;
		public static final int time_remaining = 2131624086;
		public static final int kilobytes_per_second = 2131624033;
		public static final int time_remaining_notification = 2131624087;
		public static final int text_button_pause = 2131624077;
		public static final int text_button_resume = 2131624078;
		public static final int text_button_wifi_settings = 2131624080;
		public static final int text_button_cancel = 2131624075;
		public static final int text_button_cancel_verify = 2131624076;
		public static final int text_paused_cellular = 2131624081;
		public static final int text_button_resume_cellular = 2131624079;
		public static final int text_paused_cellular_2 = 2131624082;
		public static final int text_verifying_download = 2131624085;
		public static final int text_validation_complete = 2131624083;
		public static final int text_validation_failed = 2131624084;
		public static final int error_dialog_title = 2131624015;
		public static final int gamehelper_license_failed = 2131624023;
	}
}
