/*
 * Serializable to-do operation. TargetActivityList holds MOATargetActivityInfoModel items, which
 * are Serializable and in turn hold Serializable MOATransactorModel fields, so a whole operation
 * can go into one Intent extra.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 待办的一个操作（如提交、退回），通过Intent传给下一步页面
 */
public class MOAOperationModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String OperationGuid;
	public String OperationName;
	public String OperationType;
	public String DefaultOpinion;
	public String Is_RequireOpinion;
	public String Is_ShowOperationPage;
	/**
	 * 是否送批阅
	 */
	public String IsSongPY;
	public String PYNeedUsers;
	public List<MOATargetActivityInfoModel> TargetActivityList;

	public MOAOperationModel() {
	}
}
