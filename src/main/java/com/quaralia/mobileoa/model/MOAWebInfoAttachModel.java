/*
 * Plain data holder for one attachment of an info item.
 */
package com.quaralia.mobileoa.model;

/**
 * 信息附件
 */
public class MOAWebInfoAttachModel {
	public String AttFileName;
	public String DownLoadUrl;
	public String AttachLength;
	public String isBigFile;
}
