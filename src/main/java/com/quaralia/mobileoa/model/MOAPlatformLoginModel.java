/*
 * Plain data holder for the fields returned by the platform login, all kept as strings.
 */
package com.quaralia.mobileoa.model;

/**
 * 平台登录返回信息
 */
public class MOAPlatformLoginModel {
	public String Status;
	public String Description;
	public String BusinessWebServiceUrl;
	public String mqttServer;
	public String needHandwrite;

	public MOAPlatformLoginModel() {
	}
}
