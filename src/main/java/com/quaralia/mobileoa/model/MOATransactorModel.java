/*
 * Serializable handler pair. Both fields start as "", so an unset model yields empty strings
 * instead of null.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 处理人
 */
public class MOATransactorModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String UserGuid = "";
	public String UserName = "";

	public MOATransactorModel() {
	}
}
