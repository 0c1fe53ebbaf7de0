/*
 * Describes how one form field takes part in a REST API interface: whether it is required, a key,
 * an input or returned, and which value and return types it uses. Integer flags are read back as
 * strings, with null normalised to 0 on write and to "0" on read, while valueType and returntype
 * read null or "0" as "1".
 */
package com.zalmevel.ebuilder.form.remote.pojo.dto;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

public class EbCommonEBRestApiFieldCfgDto extends BaseEntity implements Serializable {
    
	/**
     * 自增ID
     */
    private Long cfgid;

    /**
     * 字段id
     */
    private String fieldid;

    /**
     * 是否必填
     */
    private Integer isRequired;

    /**
     * 是否主键
     */
    private Integer isPk;

    /**
     * 值类型，为空或0时取1
     */
    private String valueType;

    /**
     * COMMON:表示通用类型，空字符串为共享类型
     */
    private String tablename;
    
    /**
     * 是否返回字段
     */
    private Integer isreturn;
    
    /**
     * 返回字段类型，为空或0时取1
     */
    private String returntype;

    /**
     * 是否输入，0:否，1:是
     */
	private Integer isInput;

	public EbCommonEBRestApiFieldCfgDto() {}

	/**
	 * Fills every flag with 0 and every string but fieldid with ""; an empty valueType or
	 * returntype is then returned as "" because only null and "0" become "1".
	 */
	public EbCommonEBRestApiFieldCfgDto(String fieldid) {
		this.fieldid = fieldid;
		this.isRequired = 0;
		this.isPk = 0;
		this.isInput = 0;
		this.valueType = "";
		this.tablename = "";
		this.isreturn = 0;
		this.returntype = "";
		
	}

	/**
     * 自增ID
     * @return
     */
    public Long getCfgid() {
        return cfgid;
    }

    /**
     * 自增ID
     * @param cfgid
     */
    public void setCfgid(Long cfgid) {
        this.cfgid = cfgid;
    }

    /**
     * 字段id
     * @return
     */
    public String getFieldid() {
        // Null reads as "", so callers get a string even before the id is set.
        return fieldid == null? "" : fieldid;
    }

    /**
     * 字段id
     * @param fieldid
     */
    public void setFieldid(String fieldid) {
        this.fieldid = fieldid;
    }

    /**
     * 是否必填
     * @return
     */
    public String getIsRequired() {
        // Reads back as text, e.g. a stored 1 gives "1"; the other Integer flags follow the same
        // pattern.
        return isRequired == null ? "0" : isRequired.toString();
    }

    /**
     * 是否必填
     * @param isRequired
     */
    public void setIsRequired(Integer isRequired) {
        // Null is stored as 0, so after any setter call this flag is never null.
        this.isRequired = isRequired == null ? 0 : isRequired;
    }

    /**
     * 是否主键
     * @return
     */
    public String getIsPk() {
        return isPk == null ? "0" : isPk.toString();
    }

    /**
     * 是否主键
     * @param isPk
     */
    public void setIsPk(Integer isPk) {
        this.isPk = isPk == null ? 0 : isPk;
    }

    /**
     * 值类型，为空或0时取1
     * @return
     */
    public String getValueType() {
        // Null or "0" becomes "1", e.g. "0" reads as "1" while "3" passes through; the value is
        // compared as text, so "00" is not mapped.
        return valueType == null || "0".equals(valueType) ? "1" : valueType;
    }

    /**
     * 值类型
     * @param valueType
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * COMMON:表示通用类型，空字符串为共享类型
     * @return
     */
    public String getTablename() {
        // Returned as stored, null included; no COMMON or empty default is applied.
        return tablename;
    }

    /**
     * COMMON:表示通用类型，空字符串为共享类型
     * @param tablename
     */
    public void setTablename(String tablename) {
        this.tablename = tablename;
    }
    
    /**
     * 是否返回字段
     * @return
     */
    public String getIsreturn() {
        return isreturn == null ? "0" : isreturn.toString();
    }
    
    /**
     * 是否返回字段
     * @param isreturn
     */
    public void setIsreturn(Integer isreturn) {
        this.isreturn = isreturn == null ? 0 : isreturn;
    }
    
    /**
     * 返回字段类型，为空或0时取1
     * @return
     */
    public String getReturntype() {
        return returntype == null || "0".equals(returntype)? "1" : returntype;
    }
    
    /**
     * 返回字段类型
     * @param returntype
     */
    public void setReturntype(String returntype) {
        this.returntype = returntype;
    }

	public String getIsInput() {
		return isInput == null ? "0" : isInput.toString();
	}

	public void setIsInput(Integer isInput) {
        this.isInput = isInput == null ? 0 : isInput;
    }
    
}
