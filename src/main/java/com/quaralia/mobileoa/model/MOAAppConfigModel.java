/*
 * Holds one module's configuration as public String fields. The public no-argument constructor
 * lets a filler create an instance and set its fields by name.
 */
package com.quaralia.mobileoa.model;

/**
 * 应用模块配置：由XMLUtil按字段名从配置xml填充，也从本地数据库读出
 */
public class MOAAppConfigModel {
	public String moduleId;
	public String moduleName;
	public String type;
	public String className;
	public String packageName;
	public String appUrl;
	public String webUrl;
	public String imageUrl;
	public String params;
	public String tips;
	public String configValue;

	public MOAAppConfigModel() {
	}
}
