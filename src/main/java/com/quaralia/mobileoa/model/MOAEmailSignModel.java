/*
 * Plain data holder for one recipient's sign-off status, with every field, including the selection
 * flag, kept as a string.
 */
package com.quaralia.mobileoa.model;

/**
 * 邮件签收情况
 */
public class MOAEmailSignModel {
	public String SignUserGuid;
	public String SignUserDispName;
	public String DeptName;
	/**
	 * 为空表示未签收
	 */
	public String SignDate;
	/**
	 * 本地选中标记，"1"选中
	 */
	public String isSelect;
}
