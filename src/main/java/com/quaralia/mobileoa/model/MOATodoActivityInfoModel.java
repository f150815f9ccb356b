/*
 * Plain data holder for a to-do's current step, where flags such as SplitType stay strings.
 */
package com.quaralia.mobileoa.model;

/**
 * 待办当前步骤信息
 */
public class MOATodoActivityInfoModel {
	public String ActivityGuid;
	public String ActivityName;
	public String ActivityDispName;
	public String SplitType;
	/**
	 * "1"可以手写签批
	 */
	public String CanPDFSign;

	public MOATodoActivityInfoModel() {
	}
}
