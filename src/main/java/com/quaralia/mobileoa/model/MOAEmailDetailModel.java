/*
 * Putting this in an Intent serializes the whole object graph. The List instance held in
 * attachList must therefore be serializable too, alongside its MOAEmailAttachModel elements, which
 * are.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 邮件详情，转发/回复时通过Intent传递
 */
public class MOAEmailDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Subject;
	public String FromUserGuid;
	public String FROMDISPNAME;
	public String SENDTIME;
	public String ToUserDispNameList;
	public String ChaoSongUserDispNameList;
	public String SecretUserDispNameList;
	public String MailContent;
	public String NeedTaskMonitor;
	public List<MOAEmailAttachModel> attachList;

	public MOAEmailDetailModel() {
	}
}
