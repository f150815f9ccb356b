/*
 * Serializable so it can travel inside MOAEmailDetailModel's attachment list when that object is
 * put into an Intent.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 邮件附件
 */
public class MOAEmailAttachModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String AttachGuid;
	public String ATTACHFILENAME;
	public String AttachLength;
	public String DownLoadUrl;
	public String isBigFile;
}
