/*
 * register scans a class once with reflection and stores its matching methods in exposedMethods,
 * which every access locks; callJava then needs only map lookups and Method.invoke. callJava
 * checks a message in stages: scheme, full pattern, registered name, method name, then JSON
 * parameters. Every failing stage, and a failed invoke, goes through fail, which sends the failure
 * to the page through a Callback and returns the same text. getSuccessJSONObject and
 * getFailJSONObject all build their result through getJSONObject.
 */
package com.quaralia.webloader.jsbridge;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.jss12345.constant.JSSDefaultConfig;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.view.EJSFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面调用原生方法的桥。
 * <p>
 * <b>消息格式</b>（页面以 prompt(message) 发出，EJSFragment 的 onJsPrompt 交给 {@link #callJava}）：
 * <pre>
 *   EJS://&lt;接口对象名&gt;:&lt;回调端口&gt;/&lt;方法名&gt;?&lt;参数&gt;
 *   例：EJS://epoint_bridge:12/toast?%7B%22message%22%3A%22hi%22%7D
 * </pre>
 * <ul>
 * <li>EJS:// 不区分大小写；接口对象名为 register 时的名字（"epoint_bridge"、"custom_epoint_bridge"）。</li>
 * <li>回调端口：由字母、数字、'_'、'-' 组成，页面用它找回自己的回调函数。</li>
 * <li>参数：JSON对象经 encodeURIComponent 编码；可省略 "?参数"，此时参数为 {}。</li>
 * </ul>
 * 方法的结果经 {@link Callback#apply} 以 javascript:JSBridge.onFinish('&lt;回调端口&gt;', 结果) 送回页面，
 * 结果为 {"code":..,"msg":"..","result":{..}}：code 1 成功，0 失败（msg 为原因），
 * 2 下拉刷新事件，3 页面恢复事件，4 打开的页面/扫码/选人等异步结果。
 * 同一端口可收到多次结果（2、3、4 类事件）。
 * <p>
 * 消息格式不对、接口对象未注册、方法不存在或参数不是JSON对象时，失败结果同样送回该端口
 * （端口无法识别时端口为空字符串）。callJava 的同步返回值（即 prompt 的返回值）：
 * 分发成功为空字符串，否则为同一失败结果的JSON文本。
 * <p>
 * 只有本应用自己的页面（见 {@link #isAppPage}）发来的消息交给 callJava，其他页面的 prompt 照常显示。
 */
public class JSBridge {
	private static final String TAG = "JSBridge";

	private static final String SCHEME = "EJS://";

	private static final int CODE_FAIL = 0;
	private static final int CODE_SUCCESS = 1;

	/**
	 * Groups: 1 object name, 2 port, 3 method name, 4 optional raw query; DOTALL lets the query
	 * span line breaks. Example: "epoint_bridge:12/toast?%7B%7D" gives epoint_bridge, 12, toast
	 * and %7B%7D.
	 */
	private static final Pattern MESSAGE_PATTERN = Pattern
			.compile("^([A-Za-z0-9_.$]+):([A-Za-z0-9_-]+)/([A-Za-z0-9_$]+)(?:\\?(.*))?$", Pattern.DOTALL);
	/**
	 * Used only after a full match fails, to recover the port so the failure still reaches the
	 * page's callback: "epoint_bridge:12/bad name" yields port 12.
	 */
	private static final Pattern PORT_PATTERN = Pattern.compile("^[^:/?]*:([A-Za-z0-9_-]+)[/?]?");

	/**
	 * 接口对象名 → (方法名 → 方法)
	 */
	private static final HashMap<String, HashMap<String, Method>> exposedMethods = new HashMap<String, HashMap<String, Method>>();

	/**
	 * 以 name 注册接口类，其 public static void 方法(EJSFragment, WebView, JSONObject, Callback) 供页面调用。
	 * 未实现 IBridge 的类不注册。同名再注册时替换原有的。
	 */
	public static void register(String name, Class<?> clazz) {
		if (name == null || clazz == null) {
			return;
		}
		if (!IBridge.class.isAssignableFrom(clazz)) {
			Log.w(TAG, clazz.getName() + " 未实现IBridge，不注册");
			return;
		}
		HashMap<String, Method> methods = new HashMap<String, Method>();
		// getMethods lists public methods including inherited ones, so qualifying static methods
		// of a superclass are exposed too.
		for (Method method : clazz.getMethods()) {
			int modifiers = method.getModifiers();
			Class<?>[] types = method.getParameterTypes();
			// Types are compared with ==, so a method taking a subclass of EJSFragment or WebView
			// is not exposed.
			if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && types.length == 4
					&& types[0] == EJSFragment.class && types[1] == WebView.class
					&& types[2] == JSONObject.class && types[3] == Callback.class) {
				methods.put(method.getName(), method);
			}
		}
		synchronized (exposedMethods) {
			// The table for a name is built first and swapped in with one put, so readers never
			// see it half filled.
			exposedMethods.put(name, methods);
		}
	}

	/**
	 * 处理页面发来的一条消息：找到方法并调用；结果由方法通过 Callback 异步送回。
	 *
	 * @return prompt 的同步返回值：分发成功为 ""，失败为失败结果的JSON文本
	 */
	public static String callJava(EJSFragment fragment, WebView webView, String message) {
		String body = message == null ? "" : message.trim();
		// regionMatches returns false when the message is shorter than the scheme, including the
		// empty text of a null message.
		if (!body.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
			return fail(new Callback(webView, ""), "消息格式错误");
		}
		body = body.substring(SCHEME.length());
		Matcher matcher = MESSAGE_PATTERN.matcher(body);
		if (!matcher.matches()) {
			Matcher portMatcher = PORT_PATTERN.matcher(body);
			String port = portMatcher.find() ? portMatcher.group(1) : "";
			return fail(new Callback(webView, port), "消息格式错误");
		}
		String name = matcher.group(1);
		Callback callback = new Callback(webView, matcher.group(2));
		String methodName = matcher.group(3);
		String query = matcher.group(4);

		Method method;
		synchronized (exposedMethods) {
			HashMap<String, Method> methods = exposedMethods.get(name);
			if (methods == null) {
				return fail(callback, "未注册的接口对象:" + name);
			}
			method = methods.get(methodName);
		}
		if (method == null) {
			return fail(callback, "找不到该方法:" + methodName);
		}

		JSONObject params;
		try {
			// URLDecoder also turns '+' into a space, so a literal plus must arrive as %2B, as
			// encodeURIComponent writes it.
			String paramStr = query == null ? "" : URLDecoder.decode(query, "UTF-8").trim();
			// Text that decodes to blank gives {}, like a missing query; a JSON array or other
			// non-object text throws JSONException.
			params = paramStr.length() == 0 ? new JSONObject() : new JSONObject(paramStr);
		} catch (JSONException e) {
			return fail(callback, "参数解析错误");
		} catch (Exception e) {
			// 编码不合法的 %xx
			return fail(callback, "参数解析错误");
		}

		try {
			method.invoke(null, fragment, webView, params, callback);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() == null ? e : e.getCause();
			Log.e(TAG, methodName + " 执行出错", cause);
			// The method may already have called its Callback before throwing, so the page can get
			// both that result and this failure on one port.
			return fail(callback, methodName + "执行出错:" + cause.getMessage());
		} catch (Exception e) {
			Log.e(TAG, methodName + " 调用出错", e);
			return fail(callback, methodName + "调用出错:" + e.getMessage());
		}
		return "";
	}

	/**
	 * 是否本应用自己的页面：assets 中的页面，或与本应用配置的服务地址同一主机的页面
	 */
	public static boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		// Only hosts are compared, so scheme and port do not matter; a URL without a host, such as
		// about:blank, never matches.
		String host = Uri.parse(url).getHost();
		String[] addresses = { JSSDefaultConfig.crossPlatformAddress, MOABaseInfo.getPlatformURL(),
				MOABaseInfo.getOAInterfaceURL(), MOABaseInfo.getJavaFrameInterfaceURL(),
				FrmDBService.getConfigValue("JSS_REQUEST_URL") };
		for (String address : addresses) {
			if (host != null && host.equalsIgnoreCase(Uri.parse(address).getHost())) {
				return true;
			}
		}
		return false;
	}

	private static String fail(Callback callback, String msg) {
		JSONObject result = getFailJSONObject(msg);
		callback.apply(result);
		return result.toString();
	}

	public static JSONObject getSuccessJSONObject() {
		return getJSONObject(CODE_SUCCESS, "", null);
	}

	public static JSONObject getSuccessJSONObject(JSONObject result) {
		return getJSONObject(CODE_SUCCESS, "", result);
	}

	public static JSONObject getFailJSONObject() {
		return getJSONObject(CODE_FAIL, "", null);
	}

	public static JSONObject getFailJSONObject(String msg) {
		return getJSONObject(CODE_FAIL, msg, null);
	}

	/**
	 * {"code":code,"msg":msg,"result":result}，result 为 null 时为 {}
	 */
	public static JSONObject getJSONObject(int code, String msg, JSONObject result) {
		JSONObject object = new JSONObject();
		try {
			object.put("code", code);
			object.put("msg", msg == null ? "" : msg);
			// A null msg becomes "" because JSONObject.put with a null value removes the key
			// instead of storing it.
			object.put("result", result == null ? new JSONObject() : result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
