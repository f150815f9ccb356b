/*
 * Plain data holder pairing a step guid with its handler string, with no behaviour.
 */
package com.quaralia.mobileoa.model;

/**
 * 待办提交时选中的下一步步骤及其处理人
 */
public class MOADealTargetActivityModel {
	public String ActivityGuid;
	/**
	 * 处理人guid列表
	 */
	public String HandlePerson;

	public MOADealTargetActivityModel() {
	}
}
