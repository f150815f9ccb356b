package com.quaralia.webloader.jsbridge;

/**
 * JS桥接口类标记。实现类以 public static void 方法名(EJSFragment, WebView, JSONObject, Callback)
 * 的形式向页面提供方法，由 {@link JSBridge#register(String, Class)} 注册后供页面调用。
 * 未实现此接口的类不会被注册。
 */
public interface IBridge {
}
