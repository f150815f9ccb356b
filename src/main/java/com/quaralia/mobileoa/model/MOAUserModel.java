/*
 * Flat user record made only of public String fields plus a Gson helper. The no-argument
 * constructor lets a reflective filler create an instance before it sets fields by name.
 */
package com.quaralia.mobileoa.model;

import com.google.gson.Gson;

/**
 * 人员信息。MOAContactAction.getUserModelByMap按字段名反射赋值，
 * 所以这里只能有与数据库/服务端键同名的public String字段。
 */
public class MOAUserModel {
	public String UserGuid;
	public String LoginID;
	public String DisplayName;
	public String OUGuid;
	public String OrderNumber;
	public String Title;
	public String TelephoneOffice;
	public String TelephoneHome;
	public String Mobile;
	public String ShortMobile;
	public String Email;
	public String Sex;
	public String Fax;
	public String PostalAddress;
	public String PostalCode;
	public String PhotoUrl;
	public String Description;
	public String QQNumber;
	public String NTXExtNumber;
	public String NamePYShou;
	public String SequenceId;
	public String Mark;

	public MOAUserModel() {
	}

	/**
	 * 转成json对象字符串（空字段不输出），供网页桥接返回选中人员
	 */
	public String toJson() {
		// Gson writes each field under its Java name, so the JSON keys match the field names
		// exactly, for example "DisplayName". A new Gson is built on every call.
		return new Gson().toJson(this);
	}
}
