/*
 * An Android Service that keeps an MQTT client running, with static helpers to start, stop and
 * query it. Every helper goes through getEpointMqttController, which builds a client id from the
 * logged-in user, a stored sequence id and a device-based suffix. It asks EpointMqttController for
 * an instance for that id and the configured server URI, then sets a FrmMqttMessageCallback on it.
 * When the user or server is unknown, the controller is disconnected instead.
 */
package com.quaralia.frame.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quaralia.frame.action.FrmMqttMessageCallback;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mqtt.EpointMqttController;

import java.util.UUID;

public class FrmMqttService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers use startMqttService and the static helpers.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed. The MQTT
		// connection itself lives in the controller, which is created and connected here.
		getEpointMqttController();
		return Service.START_STICKY;
	}

	public static void startMqttService(Context con) {
		Intent intent = new Intent(con, FrmMqttService.class);
		con.startService(intent);
	}

	/**
	 * 停止Mqtt服务并断开连接
	 * 
	 * @param con
	 *            上下文
	 */
	public static void stopMqttService(Context con) {
		Intent intent = new Intent(con, FrmMqttService.class);
		con.stopService(intent);

		// Looks the controller up through the same path as onStartCommand, which may set a new
		// callback on it just before the disconnect.
		EpointMqttController controller = getEpointMqttController();
		if (controller != null)
			controller.disconnectAsy();
		if (MOABaseInfo.isWxxEnable() == 1) {
		}
	}

	/**
	 * 判断Mqtt是否连接中
	 * 
	 * @return Mqtt是否连接中
	 */
	public static boolean isConnected() {
		// Any exception while getting or querying the controller yields false.
		boolean result = false;
		try {
			EpointMqttController controller = getEpointMqttController();
			if (controller != null)
				result = controller.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取Mqtt客户端控制器实例
	 * 
	 * @return 客户端控制器实例
	 */
	public static EpointMqttController getEpointMqttController() {

		EpointMqttController controller = null;

		try {
			String clientId = getMqttClientId();
			String hostUri = MOABaseInfo.getMQTTserverIP();

			controller = EpointMqttController.getInstance(hostUri, clientId);

			if (controller != null) {
				// An empty id or server means there is no usable connection, so the controller is
				// told to disconnect; otherwise a new FrmMqttMessageCallback is set again on every
				// call.
				if (!"".equals(clientId) && !"".equals(hostUri)) {
					Log.i("MQTT", "URI:" + controller.getServerURI());
					Log.i("MQTT", "CLIENDID:" + controller.getClientId());
					controller.setEpointMessageCallback(new FrmMqttMessageCallback()); // 设置数据回调
				} else
					controller.disconnectAsy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when getInstance returns null or throws before the assignment.
		return controller;
	}

	/**
	 * 获取MQTT的客户端ID
	 * 
	 * @return MQTT的客户端ID
	 */
	public static String getMqttClientId() {
		String loginID = MOABaseInfo.getUserLoginId().toLowerCase();
		String result = "";

		// With no logged-in user the id is empty, which getEpointMqttController treats as not
		// connectable.
		if (loginID.equals(""))
			return "";
		else {
			String sequenceId = FrmDBService
					.getConfigValue("MOAConfigKeys_SequenceId");
			String suffix = null;
			try {
				suffix = PhoneUtil.getDeviceId(AppUtil.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If no device id is available, a random UUID is used instead, so the resulting
				// client id differs from call to call.
				if (suffix == null)
					suffix = UUID.randomUUID().toString();
			}
			// For example, login "Abc" with sequence id "7" gives "abc/7/" plus the first five
			// characters of MDUtil.authPassword's result and "V6"; a blank sequence id drops the
			// middle part and its slash.
			suffix = MDUtil.authPassword(suffix).substring(0, 5) + "V6";
			StringBuilder sb = new StringBuilder();
			sb.append(loginID);
			if (sequenceId.trim().length() > 0) {
				sb.append("/");
				sb.append(sequenceId);
			}
			sb.append("/");
			sb.append(suffix);
			result = sb.toString();
		}
		return result;
	}
}
