/*
 * Holds one saved opinion text and nothing else.
 */
package com.quaralia.mobileoa.model;

/**
 * 常用意见
 */
public class MOATodoOpinionModel {
	public String OpinionText;
}
