/*
 * Part of the stand-in for the app's servers (see LocalServer): the mobile platform. The SOAP 1.1
 * service MobileOaManageNew (checkLoginInfo, getInterfaceList; GET ?wsdl answers its WSDL, which the
 * platform connection test fetches) and the files under mobileconfig/: the module list
 * androidphone.xml with its icons and outside apps, the common apps list with icons and apks, and
 * the update XML with its apk. The XML lists use element names equal to the app models' fields
 * (MOAAppConfigModel, MOACommonAppModel, FrmUpdateModel) for XMLUtil.getList and the update requestor.
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlatformHandler {
	static final String NS = "http://server.service.axis2";

	LocalServer.Response handle(LocalServer server, Request r, String sub) {
		Data d = r.data();
		String app = Data.s(d.root, "appGuid");
		String mc = "/mobileconfig/";
		synchronized (d) {
			if (sub.startsWith("/services/MobileOaManageNew")) {
				if (!"POST".equals(r.method)) return LocalServer.Response.xml(wsdl(r));
				return LocalServer.Response.xml(soap(server, r, new String(r.body, StandardCharsets.UTF_8)));
			}
			String mod = mc + "moduleupdatefile/" + app + "/", upd = mc + "updateclient/" + app + "/", com = mc + "commonapp/";
			if (sub.equals(mod + "androidphone.xml")) return LocalServer.Response.xml(moduleList(d).replace("{base}", r.base()));
			if (sub.startsWith(mod + "icon/") || sub.startsWith(com + "icons/"))
				return LocalServer.Response.bytes(200, "image/png", Blobs.png(Blobs.colorOf(sub.substring(sub.lastIndexOf('/') + 1))));
			if (sub.startsWith(mod + "app/")) {
				String name = sub.substring(sub.lastIndexOf('/') + 1);
				for (JsonObject m : d.all("modules"))
					if ("3".equals(Data.s(m, "type")) && name.equals(Data.s(m, "appUrl"))) return apk(name, "1.0");
			}
			if (sub.equals(com + "common_apps_android.xml")) return LocalServer.Response.xml(commonApps(r));
			if (sub.startsWith(com + "apps/")) {
				String name = sub.substring(sub.lastIndexOf('/') + 1);
				for (JsonObject a : d.all("commonApps")) if (name.equals(Data.s(a, "file"))) return apk(name, "1.0");
			}
			if (sub.equals(upd + "update_androidphone.xml")) {
				JsonObject u = d.root.getAsJsonObject("update");
				return LocalServer.Response.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<UpdateInfo>"
						+ el("version", server.getLatestVersion()) + el("updateinfo", Data.s(u, "updateinfo"))
						+ el("url", r.base() + "/platform" + upd + "android_phone.apk") + "</UpdateInfo>");
			}
			if (sub.equals(upd + "android_phone.apk")) return apk("android_phone.apk", server.getLatestVersion());
		}
		return LocalServer.Response.text(404, "not found: /platform" + sub);
	}

	private static LocalServer.Response apk(String name, String version) {
		LocalServer.Response resp = LocalServer.Response.bytes(200, "application/vnd.android.package-archive", Blobs.apk(name, version));
		resp.headers.put("Content-Disposition", "attachment; filename=\"" + name + "\"");
		return resp;
	}

	/** The module list: one Module per entry of the data's "modules", in order ("{base}" becomes this server's address). */
	private static String moduleList(Data d) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ModuleList>\n");
		for (JsonObject m : d.all("modules")) {
			sb.append("<Module>");
			for (String k : new String[] { "moduleId", "moduleName", "type", "className", "packageName", "imageUrl", "webUrl", "appUrl", "params" })
				sb.append(el(k, Data.s(m, k)));
			sb.append("</Module>\n");
		}
		return sb.append("</ModuleList>").toString();
	}

	private static String commonApps(Request r) {
		String base = r.base() + "/platform/mobileconfig/commonapp/";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CommonAppList>\n");
		for (JsonObject a : r.data().all("commonApps"))
			sb.append("<CommonApp>").append(el("name", Data.s(a, "name"))).append(el("url", base + "apps/" + Data.s(a, "file")))
					.append(el("icon", base + "icons/" + Data.s(a, "icon"))).append("</CommonApp>\n");
		return sb.append("</CommonAppList>").toString();
	}

	private String soap(LocalServer server, Request r, String body) {
		Data d = r.data();
		String action = r.headers.getOrDefault("SOAPAction", "");
		String inner;
		String method;
		if (body.contains("getInterfaceList") || action.contains("getInterfaceList")) {
			method = "getInterfaceList";
			inner = "<ReturnInfo><Status>True</Status><Description></Description></ReturnInfo><UserArea><InterfaceList>"
					+ "<InterfaceInfo>" + el("Address", r.base() + "/oa") + el("Flag", "6001") + "</InterfaceInfo>"
					+ "<InterfaceInfo>" + el("Address", r.base() + "/java") + el("Flag", "6002") + "</InterfaceInfo>"
					+ "</InterfaceList></UserArea>";
		} else {
			method = "checkLoginInfo";
			JsonObject u = d.userByLogin(arg(body, "LoginId"));
			String refusal = !Data.s(d.root, "appGuid").equals(arg(body, "appguid")) ? "应用标识不正确"
					: u == null ? "用户不存在" : "0".equals(Data.s(u, "MobileEnabled")) ? "该用户未开通移动办公" : null;
			if (refusal != null) {
				inner = "<ReturnInfo><Status>False</Status>" + el("Description", refusal) + "</ReturnInfo><UserArea></UserArea>";
			} else {
				u.addProperty("IMEI", arg(body, "IMEI"));
				u.addProperty("VersionName", arg(body, "VersionName"));
				inner = "<ReturnInfo><Status>True</Status><Description></Description></ReturnInfo><UserArea>"
						+ el("BusinessWebServiceUrl", r.base() + "/oa")
						+ el("needHandwrite", "1".equals(Data.s(u, "NeedHandwrite")) ? "true" : "false")
						+ el("mqttServer", server.getMqttUri()) + "</UserArea>";
			}
		}
		// the reply XML travels as the text of <ns:return>, in CDATA so that it reads the same
		// whether the caller takes the element's text or searches the raw reply
		return "<?xml version='1.0' encoding='utf-8'?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><ns:" + method + "Response xmlns:ns=\"" + NS + "\"><ns:return><![CDATA[<EpointDataBody><DATA>"
				+ inner + "</DATA></EpointDataBody>]]></ns:return></ns:" + method + "Response></soapenv:Body></soapenv:Envelope>";
	}

	private static String wsdl(Request r) {
		String ops = "";
		for (String op : new String[] { "checkLoginInfo", "getInterfaceList" })
			ops += "<wsdl:operation name=\"" + op + "\"><wsdl:input message=\"ns:" + op + "Request\"/><wsdl:output message=\"ns:"
					+ op + "Response\"/></wsdl:operation>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " xmlns:ns=\"" + NS + "\" targetNamespace=\"" + NS + "\"><wsdl:portType name=\"MobileOaManageNewPortType\">" + ops
				+ "</wsdl:portType><wsdl:service name=\"MobileOaManageNew\"><wsdl:port name=\"MobileOaManageNewHttpSoap11Endpoint\">"
				+ "<soap:address xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" location=\"" + r.base()
				+ "/platform/services/MobileOaManageNew\"/></wsdl:port></wsdl:service></wsdl:definitions>";
	}

	/** The text of the first element of that (local) name in a SOAP request, unescaped. */
	static String arg(String xml, String name) {
		Matcher m = Pattern.compile("<(?:[\\w-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w-]+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
		if (!m.find()) return "";
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&").trim();
	}

	static String el(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
