/*
 * Plain data holder for an info item's detail, with its attachments held as a list of
 * MOAWebInfoAttachModel.
 */
package com.quaralia.mobileoa.model;

import java.util.List;

/**
 * 信息详情
 */
public class MOAWebInfoDetailModel {
	public String title;
	public String postUserName;
	public String infoDate;
	public String content;
	/**
	 * link：外部链接，attach：仅附件，其他为正文
	 */
	public String infoProperty;
	public String LinkUrl;
	public List<MOAWebInfoAttachModel> attachList;
}
