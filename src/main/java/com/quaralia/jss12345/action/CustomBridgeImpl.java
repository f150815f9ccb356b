/*
 * Bridges a share request from a web page to ShareSDK. showShare reads the share fields from the
 * JSON parameters, then on the web view's thread builds ShareParams, picks a platform by name and
 * starts the share. Toasts report the platform's outcome, while the callback answers the page.
 */
package com.quaralia.jss12345.action;

import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.webloader.jsbridge.Callback;
import com.quaralia.webloader.jsbridge.IBridge;
import com.quaralia.webloader.jsbridge.JSBridge;
import com.quaralia.webloader.view.EJSFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomBridgeImpl implements IBridge {


	public static void showShare(final EJSFragment webLoader, WebView wv, JSONObject param, final Callback callback) {
		// optString returns an empty string for missing keys, which is why the checks below
		// compare against "" to skip unset fields.
		final String platform = param.optString("platform");
		final String title = param.optString("title");
		final String titleUrl = param.optString("titleUrl");
		final String text = param.optString("text");
		final String imageUrl = param.optString("imageUrl");
		final String url = param.optString("url");

		// Posting runs the share on the thread that owns the web view, not the thread that
		// delivered the bridge call.
		wv.post(new Runnable() {
			@Override
			public void run() {
				Platform.ShareParams sp = new Platform.ShareParams();
				Platform platformSDK = null;
				if(!"".equals(text))
					sp.setText(text);
				if(!"".equals(title))
					sp.setTitle(title);
				if(!"".equals(titleUrl))
					sp.setTitleUrl(titleUrl);
				if(!"".equals(url))
					sp.setUrl(url);
				if(!"".equals(imageUrl))
					sp.setImageUrl(imageUrl);
				// Names must match exactly; both Wechat targets are switched to a webpage share
				// type.
				if(platform.equals("SinaWeibo")){
					platformSDK = ShareSDK.getPlatform(SinaWeibo.NAME);
				}else if(platform.equals("Wechat")){
					sp.setShareType(Platform.SHARE_WEBPAGE);
					platformSDK = ShareSDK.getPlatform(Wechat.NAME);
				}else if(platform.equals("WechatMoments")){
					sp.setShareType(Platform.SHARE_WEBPAGE);
					platformSDK = ShareSDK.getPlatform(WechatMoments.NAME);
				}else if(platform.equals("QQ")){
					platformSDK = ShareSDK.getPlatform(QQ.NAME);
				}else{
					// An unknown name leaves platformSDK null, so only this failure reply is sent.
					callback.apply(JSBridge.getFailJSONObject("未找到指定分享平台"));
				}
				if(platformSDK != null){
					platformSDK.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
							ToastUtil.toastShort(webLoader.getActivity(),"分享成功");
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {
							ToastUtil.toastShort(webLoader.getActivity(),"分享失败");

						}

						@Override
						public void onCancel(Platform platform, int i) {
							ToastUtil.toastShort(webLoader.getActivity(),"分享取消");

						}
					});
					platformSDK.share(sp);
					// Success is reported to the page as soon as the share starts, before the
					// listener hears whether it completed, failed or was cancelled.
					callback.apply(JSBridge.getSuccessJSONObject());
				}
			}
		});

	}


}
