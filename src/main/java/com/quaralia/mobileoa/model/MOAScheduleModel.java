/*
 * Serializable so a whole schedule can be put into an Intent. Its times, importance and notice
 * flag are all strings.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 日程，修改时通过Intent传递
 */
public class MOAScheduleModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ActivityID;
	public String Subject;
	public String Location;
	public String ActivityDescription;
	public String FromDateTime;
	public String ToDateTime;
	public String Importance;
	/**
	 * 是否短信提醒
	 */
	public String IFNotice;
	public String SendTime;
	public String TXMobile;

	public MOAScheduleModel() {
	}
}
