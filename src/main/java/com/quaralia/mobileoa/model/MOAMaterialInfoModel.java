/*
 * Plain data holder for one attachment of a to-do, with its download URL and length kept as
 * strings.
 */
package com.quaralia.mobileoa.model;

/**
 * 待办材料（附件）
 */
public class MOAMaterialInfoModel {
	public String MaterialInstanceGuid;
	public String MaterialInstanceName;
	public String MaterialType;
	public String DownLoadUrl;
	public String AttachLength;
	public String isBigFile;
}
