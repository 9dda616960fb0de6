/*
 * Four-string record for one dictionary entry, filled through its setters. It pairs a type half
 * (paramTypeType, paramTypeValue) with an entry half (paramCode, paramValue). No field is checked
 * or derived.
 */
package com.allario.bx.model;

/**
 * 一条字典数据(参数类型 + 参数代码/值), 由JsonUtils.paraseDicData解析后存入表dic_data.
 */
public class DicDataModel {

	private String paramTypeType;
	private String paramTypeValue;
	private String paramCode;
	private String paramValue;

	public String getParamTypeType() {
		return paramTypeType;
	}

	public void setParamTypeType(String paramTypeType) {
		this.paramTypeType = paramTypeType;
	}

	public String getParamTypeValue() {
		return paramTypeValue;
	}

	public void setParamTypeValue(String paramTypeValue) {
		this.paramTypeValue = paramTypeValue;
	}

	public String getParamCode() {
		return paramCode;
	}

	public void setParamCode(String paramCode) {
		this.paramCode = paramCode;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
