/*
 * Plain data holder pairing a group guid with its name.
 */
package com.quaralia.mobileoa.model;

/**
 * 我的通讯录分组
 */
public class MOAMyAddressGroupModel {
	public String GroupGuid;
	public String GroupName;
}
