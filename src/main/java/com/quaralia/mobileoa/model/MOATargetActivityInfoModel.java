/*
 * Serializable next-step option carried inside MOAOperationModel. Its two MOATransactorModel
 * fields must stay Serializable for an operation to go into an Intent, and the flags and the
 * maximum handler count are strings.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 操作可到达的下一步步骤
 */
public class MOATargetActivityInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ActivityGuid;
	public String ActivityName;
	public String Is_ShowSelectUser;
	public String Is_TargetTransactor_Editable;
	public String TransactorAllowMaxCount;
	/**
	 * 默认处理人（多人时guid、姓名以分号分隔）
	 */
	public MOATransactorModel DefaultTransactorList;
	/**
	 * 可选处理人范围
	 */
	public MOATransactorModel TransactorFilterList;

	public MOATargetActivityInfoModel() {
	}
}
