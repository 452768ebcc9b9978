/*
 * Names the accepted values of the "launch" field in a jump string; each value decides which
 * strategy in JumpLauncher's chain handles the string. The Javadoc on each key shows the expected
 * launchParams where one is given.
 */
package com.quavafen.jump;

public interface JumpConstants {

	/**
	 * These are only names; the strategies compare the same literal strings directly, so changing
	 * a value here does not change routing unless those literals change too.
	 */
	public static interface LaunchKeys {
		/**
		 * 弹出独立浏览器dialog
		 */
		public static final String launchOtherBrowser = "launch_other_browser";

		/**
		 * 使用应用内webview链接
		 * {"launch":"launch_vc_webView","launchParams":{"withHead":1,"htmlUrl":"..."}}
		 */
		public static final String launchVcWebView = "launch_vc_webView";

		/**
		 * 打开消息中心
		 */
		public static final String launchVcMessageCenter = "launch_vc_message_center";
		/**
		 * 切换tab页面
		 */
		public static final String launchMainTab = "launch_main_tab";

		/**
		 * 打开图片浏览
		 */
		public static final String launchVcImagePageview = "launch_vc_image_pageview";

		/**
		 * 启动应用商店
		 */
		public static final String launchVcStore = "launch_vc_store";
		/**
		 * 弹出webview窗口
		 */
		public static final String launchVcDialogWebview = "launch_vc_dialog_webview";

		/**
		 * 浮层webview，与launch_vc_webView同样处理
		 */
		public static final String launchVcSupernatantWebview = "launch_vc_supernatant_webView";

		/**
		 * 联系客服
		 */
		public static final String launchVcCustomerService = "launch_vc_customer_service";

		/**
		 * {"launch":"launch_vc_toast","launchParams":{"text":"弹出","duration":1}}
		 * duration : 1 long,0 short 弹出toast
		 */
		public static final String launchVcToast = "launch_vc_toast";

		/**
		 * 弹出各类dialog
		 */
		public static final String launchVcDialog = "launch_vc_dialog";

		/** 领取礼物 */
		public static final String launchVcGift = "launch_vc_gift";
	}
}
