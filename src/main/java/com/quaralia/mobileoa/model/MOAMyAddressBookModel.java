/*
 * Plain data holder pairing a member guid with a name.
 */
package com.quaralia.mobileoa.model;

/**
 * 我的通讯录成员
 */
public class MOAMyAddressBookModel {
	public String ObjectGuid;
	public String ObjectName;
}
