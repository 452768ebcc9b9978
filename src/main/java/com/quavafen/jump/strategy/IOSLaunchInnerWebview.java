/*
 * Handles launch_vc_webView and launch_vc_supernatant_webView jump strings the same way. If
 * launchParams has a non-empty taobaoid, it opens a Baichuan item detail page directly and returns
 * null, so no Intent is launched. Otherwise it copies launchParams into extras on an Intent for
 * ContentWebViewActivity. A successful payment on the detail page shows a toast and submits the
 * paid order ids to MallOrderService.
 */
package com.quavafen.jump.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.growingio.android.sdk.agent.VdsAgent;
import com.gardetor.loan.my.MallOrderService;
import com.gardetor.loan.util.TradeOpenHelper;
import com.quavafen.config.AppConfig;
import com.quavafen.webview.ContentWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IOSLaunchInnerWebview extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {
		// Each int flag below becomes a boolean extra that is true only when the value is exactly
		// 1.
		String htmlUrl,title;
		int withHead, showToolbar,showTitle,usePost, clearTop, canBlockNetworkImg, reloadWhenLogin, takeOverBackPressed,callbackWhenResumeAndPause;
		String backLaunchParams;
		
		// Stays null unless registerMessage parses as a JSON array; only then is the extra added.
		ArrayList<String> registerMessageList=null;
		
		try {
			JSONObject launchJson = new JSONObject(jumpString);
			String launch = launchJson.optString("launch");
			if (!launch.equals("launch_vc_webView")
					&& !launch.equals("launch_vc_supernatant_webView")) {
				return null;
			}
			JSONObject launchParams = launchJson.optJSONObject("launchParams");
			// Without launchParams no Intent is built.
			if(launchParams==null )return null;
			
			// 带有淘宝商品id时直接打开百川详情页
			String taobaoid=launchParams.optString("taobaoid");
			// taobaoid takes priority over every other parameter. The detail page opens only from
			// an Activity context, and the result is null either way.
			if(!TextUtils.isEmpty(taobaoid)){
				if (context instanceof Activity) {
					invokeBaiChuan((Activity)context,taobaoid);
				}
				
				return null;
			}
			
			// optString gives an empty string for missing keys, so htmlUrl, title, postData and
			// injectJs are never null.
			htmlUrl = launchParams.optString("htmlUrl");
			title = launchParams.optString("title");
			// Header, title, image blocking and reload-on-login default to on; toolbar, clear-top,
			// back-press takeover and resume/pause callbacks default to off.
			withHead = launchParams.optInt("withHead", 1);
			showToolbar = launchParams.optInt("showToolbar", 0);
			clearTop = launchParams.optInt("clearTop", 0);
			canBlockNetworkImg = launchParams.optInt("canBlockNetworkImg", 1);
			reloadWhenLogin = launchParams.optInt("reloadWhenLogin", 1);
			takeOverBackPressed = launchParams.optInt("takeOverBackPressed", 0);
			callbackWhenResumeAndPause=launchParams.optInt("callbackWhenResumeAndPause", 0);
			showTitle=launchParams.optInt("showTitle", 1);
			// Unlike the fields above, a missing backLaunchParams stays null rather than becoming
			// empty.
			backLaunchParams=launchParams.optString("backLaunchParams",null);		
			String registerMessage=launchParams.optString("registerMessage",null);
			if(registerMessage!=null){
				try{
					// The list is created only after parsing succeeds, so a malformed string
					// leaves it null and no extra is added; for example "[\"a\",\"b\"]" gives the
					// list [a, b].
					JSONArray jsonArray=new JSONArray(registerMessage);
					registerMessageList=new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						registerMessageList.add(jsonArray.optString(i));
					}
				}catch (Exception e) {
					// 格式不正确的 registerMessage 直接忽略
				}
			}
			// usePost defaults to 0 here, while the dialog webview strategy defaults it to 1.
			usePost=launchParams.optInt("usePost", 0);
			final String postData=launchParams.optString("postData");

			final int injectCss = launchParams.optInt("injectCss", 0);
			final String injectJs = launchParams.optString("injectJs");

			Intent intent = new Intent();
			intent.setClass(context, ContentWebViewActivity.class);
			intent.putExtra("key_title", title);
			intent.putExtra("key_url", htmlUrl);
			intent.putExtra("key_with_head", (withHead == 1));
			intent.putExtra("key_show_toolbar",(showToolbar == 1));
			intent.putExtra("key_can_block_network_img",(canBlockNetworkImg == 1));
			intent.putExtra("key_reload_when_login", (reloadWhenLogin == 1));
			intent.putExtra("key_takeover_backpress", (takeOverBackPressed==1));
			intent.putExtra("key_callback_when_resume_and_pause",(callbackWhenResumeAndPause==1));
			intent.putExtra("key_show_title", (showTitle==1));
			intent.putExtra("key_back_launchparams", (backLaunchParams));
			// inject css
			intent.putExtra("key_inject_css", (injectCss == 1));
			// if will use post
			intent.putExtra("key_use_post", (usePost == 1));
			intent.putExtra("key_post_data", postData);
			intent.putExtra("key_inject_js", injectJs);
			if(registerMessageList!=null)intent.putStringArrayListExtra("key_register_message", registerMessageList);
			
			// With clearTop set to 1, CLEAR_TOP closes any activities above an existing
			// ContentWebViewActivity in its task instead of stacking a new one.
			if (clearTop == 1) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			return intent;
		} catch (Exception e) {
			// Invalid JSON or any other failure is printed and treated as not handled.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 百川淘宝商品详情页，按检查结果选择 H5 或 Native 方式打开
	 */
	private void invokeBaiChuan(final Activity activity,String id) {
		if(activity!=null){
			Map<String, String> exParams = new HashMap<String, String>();
			exParams.put("isv_code", "appisvcode");
	
			// The detail page opens as H5 or Native depending on TradeOpenHelper.shouldOpenH5,
			// with exParams passed along.
			AlibcDetailPage detailPage = new AlibcDetailPage(id);
			//详情页打开类型
			AlibcTrade.show(activity, detailPage,
					new AlibcShowParams(
					TradeOpenHelper.shouldOpenH5(activity)?OpenType.H5: OpenType.Native,
							false),null,exParams, new AlibcTradeCallback() {
				@Override
				public void onTradeSuccess(AlibcTradeResult tradeResult) {
					// The success toast shows even when no order ids come back.
					VdsAgent.showToast(Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG));
					if(tradeResult!=null&&tradeResult.payResult!=null){
						List<String> successInfo = tradeResult.payResult.paySuccessOrders;
						if(successInfo!=null && !successInfo.isEmpty()){
							// Order ids are joined with commas, for example [101, 102, 103] gives
							// "101,102,103"; a null or empty list submits nothing.
							String orderIds=String.valueOf(successInfo.get(0));
							for(int tt=1;tt<successInfo.size();tt++){
								orderIds+=","+successInfo.get(tt);
							}
							// The ids are logged only when AppConfig.isDebug() is true.
							if(AppConfig.isDebug()){
								Log.i("order_trace", "onTradeSuccess: "+ orderIds);
							}
							MallOrderService.getInstance().submitOrders(orderIds);
						}
					}
				}
				// Failures are ignored: no toast and no order submission.
				@Override
				public void onFailure(int code, String msg) {
				}
			});
		}
	}
	
}
