/*
 * Holds one REST API interface configuration: its key, name, type and related form, batch sizes,
 * the operation type with its follow-up switches, permission checking, the encryptType and
 * encryptPath settings, label ids and the rules for missing fields or sub-forms. Setters store
 * values unchanged, while several getters swap null for a default, so reading a field and writing
 * it back replaces null with that default. The post-processing mode is kept as the raw integer
 * code that EBRestApiPostProcessType.getType resolves.
 */
package com.zalmevel.ebuilder.form.remote.pojo.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

public class EbCommonEBRestApiCfgDto extends BaseEntity implements Serializable{

	/**
    * 流水号:系统生成
    */
    private String interfacePk;
    /**
    * 接口名称
    */
    private String interfaceName;
    /**
    * 接口类型
    */
    private String interfaceType;
    /**
    * 关联表单
    */
    private String relevanceForm;
    /**
    * 备注说明
    */
    private String remark;

	/**
    * 每次处理数据条数
    */
    private Integer datasNumber;
    
    /**
     * 明细每页导入
     */
    private Integer subFormDatasNumber;

    /**
     * 每次导入最大数据量控制
     */
    private Integer datasSize;

	/**
	 * 条件字段
	 */
	private String conditions;

	/**
	 * 是否检查权限（1：打开，0：不检查）
	 */
	private Integer checkRight;

	/**
	 * 操作类型（1：更新，2：删除 3:新增）
	 */
	private Integer operaterType;

	/**
	 * 是否处理接口
	 */
	private Integer doInterface;

	/**
	 * 当更新找不到的时候是否新增
	 */
	private Integer doInterfaceAdd;
	/**
	 * 当新增有编码的时候是否更新
	 */
	private Integer doInterfaceUpdate;
	/**
	 * 当主表没有匹配到数据的时候是否删除
	 */
	private Integer doInterfaceDelete;

    /**
     * 是否新增
     */
	private Integer needAdd;

	/**
	 * 方案类型
	 */
	private Integer encryptType;

    /**
     * 接口路径
     */
    private String encryptPath;

	/**
	 * appid
	 */
	private String appid;

	/**
	 * 最后编辑人
	 */
	private Long lastEditor;

    /**
     * 接口名称label id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long interfaceNameLabelId;

    /***
     * 备注label id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long remarkLabelId;

	/**
	 * 后置处理类型，见{@link EBRestApiPostProcessType}
	 */
	private Integer postProcessType;

    /**
     * 找不到字段编码时的处理规则，为空时默认为1
     */
    private Integer fieldNoFindRule;

    /**
     * 找不到明细时的处理规则，为空时默认为0
     */
    private Integer subFormNoFindRule;

	/**
	 * 扩展标识
	 */
	private String extendGroup;

   
    /**
    * 流水号:系统生成
    * @return
    */
    public String getInterfacePk() {
        return interfacePk;
    }

    /**
    * 流水号:系统生成
    * @param interfacePk
    */
    public void setInterfacePk(String interfacePk) {
        this.interfacePk = interfacePk;
    }

    /**
    * 接口名称
    * @return
    */
    public String getInterfaceName() {
        return interfaceName;
    }

    /**
    * 接口名称
    * @param interfaceName
    */
    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
    * 接口类型
    * @return
    */
    public String getInterfaceType() {
        return interfaceType;
    }

    /**
    * 接口类型
    * @param interfaceType
    */
    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    /**
    * 关联表单
    * @return
    */
    public String getRelevanceForm() {
        return relevanceForm;
    }

    /**
    * 关联表单
    * @param relevanceForm
    */
    public void setRelevanceForm(String relevanceForm) {
        this.relevanceForm = relevanceForm;
    }

    /**
    * 备注说明
    * @return
    */
    public String getRemark() {
        return remark;
    }

    /**
    * 备注说明
    * @param remark
    */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
    * 每次处理数据条数
    * @return
    */
    public Integer getDatasNumber() {
        // Null reads as 0, so an unset batch size cannot be told apart from an explicit 0.
        return datasNumber == null ? 0 : datasNumber;
    }

    /**
    * 每次处理数据条数
    * @param datasNumber
    */
    public void setDatasNumber(Integer datasNumber) {
        // Stores null as given; the getter, not the setter, applies the default of 0.
        this.datasNumber = datasNumber;
    }


	public Integer getDatasSize() {
        // Same null-to-0 rule as getDatasNumber, applied to the per-import size limit.
        return datasSize == null ? 0 : datasSize;
    }

    public void setDatasSize(Integer datasSize) {
        this.datasSize = datasSize;
    }

    public Integer getSubFormDatasNumber() {
        // Unlike the two sizes above, this returns null when unset, so callers must handle null
        // themselves.
        return subFormDatasNumber;
    }

    public void setSubFormDatasNumber(Integer subFormDatasNumber) {
        // Stored as given; no minimum is enforced, so 0 or negative values pass through.
        this.subFormDatasNumber = subFormDatasNumber;
    }

    /**
     * 条件字段
     * @return
     */
    public String getConditions() {
        return conditions;
    }

    /**
     * 条件字段
     * @param conditions
     */
    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    /**
     * 是否检查权限（1：打开，0：不检查）
     * @return
     */
    public Integer getCheckRight() {
        // Null reads as 0, which the field comment defines as no permission check.
        return checkRight == null ? 0 : checkRight;
    }

    /**
     * 是否检查权限（1：打开，0：不检查）
     * @param checkRight
     */
    public void setCheckRight(Integer checkRight) {
        this.checkRight = checkRight;
    }

    /**
     * 操作类型（1：更新，2：删除 3:新增）
     * @return
     */
    public Integer getOperaterType() {
        // Null reads as 0, a value outside the documented codes 1, 2 and 3, so an unset config
        // matches none of the update, delete or add codes.
        return operaterType == null ? 0 : operaterType;
    }

    /**
     * 操作类型（1：更新，2：删除 3:新增）
     * @param operaterType
     */
    public void setOperaterType(Integer operaterType) {
        this.operaterType = operaterType;
    }

    /**
     * 是否处理接口
     * @return
     */
    public Integer getDoInterface() {
        // Returned as stored, null included; the three switches below behave the same way.
        return doInterface;
    }

    /**
     * 是否处理接口
     * @param doInterface
     */
    public void setDoInterface(Integer doInterface) {
        this.doInterface = doInterface;
    }

    /**
     * 当更新找不到的时候是否新增
     * @return
     */
    public Integer getDoInterfaceAdd() {
        return doInterfaceAdd;
    }

    /**
     * 当更新找不到的时候是否新增
     * @param doInterfaceAdd
     */
    public void setDoInterfaceAdd(Integer doInterfaceAdd) {
        this.doInterfaceAdd = doInterfaceAdd;
    }

	public Integer getDoInterfaceUpdate() {
		return doInterfaceUpdate;
	}

	public void setDoInterfaceUpdate(Integer doInterfaceUpdate) {
		this.doInterfaceUpdate = doInterfaceUpdate;
	}

	public Integer getDoInterfaceDelete() {
		return doInterfaceDelete;
	}

    public Integer getNeedAdd() {
        // Null reads as 0, like the batch sizes.
        return needAdd == null ? 0 : needAdd;
    }

    public void setNeedAdd(Integer needAdd) {
        this.needAdd = needAdd;
    }

    public void setDoInterfaceDelete(Integer doInterfaceDelete) {
		this.doInterfaceDelete = doInterfaceDelete;
	}

    /**
     * 方案类型
     * @return
     */
    public Integer getEncryptType() {
        // Returned as stored, null included, as with encryptPath.
        return encryptType;
    }

    /**
     * 方案类型
     * @param encryptType
     */
    public void setEncryptType(Integer encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * 接口路径
     * @return
     */
    public String getEncryptPath() {
        return encryptPath;
    }

    /**
     * 接口路径
     * @param encryptPath
     */
    public void setEncryptPath(String encryptPath) {
        this.encryptPath = encryptPath;
    }

    /**
     * 最后编辑人
     * @return
     */
	public Long getLastEditor() {
		return lastEditor;
	}

    /**
     * 最后编辑人
     * @param lastEditor
     */
	public void setLastEditor(Long lastEditor) {
		this.lastEditor = lastEditor;
	}

    /**
     * appid
     * @return
     */
	public String getAppid() {
		// Plain string with no default, unlike the defaulted numeric getters, so an unset appid
		// comes back null.
		return appid;
	}

    /**
     * appid
     * @param appid
     */
	public void setAppid(String appid) {
		this.appid = appid;
	}
	/**
     * 接口名称label id
     * @return
     */
    public Long getInterfaceNameLabelId() {
        // Jackson writes this and remarkLabelId through ToStringSerializer, so a label id of 123
        // appears in JSON as "123".
        return interfaceNameLabelId;
    }

    /**
     * 接口名称label id
     * @param interfaceNameLabelId
     */
    public void setInterfaceNameLabelId(Long interfaceNameLabelId) {
        this.interfaceNameLabelId = interfaceNameLabelId;
    }
    /**
     * 备注label id
     * @return
     */
    public Long getRemarkLabelId() {
        return remarkLabelId;
    }

    /**
     * 备注label id
     * @param remarkLabelId
     */
    public void setRemarkLabelId(Long remarkLabelId) {
        this.remarkLabelId = remarkLabelId;
    }

    public Integer getPostProcessType() {
        // Raw code, null included; EBRestApiPostProcessType.getType maps it, returning null for
        // null or unknown codes, while 1 resolves to syncMarkAndPermission.
        return postProcessType;
    }

    public void setPostProcessType(Integer postProcessType) {
        // The code is not checked against the EBRestApiPostProcessType constants; a value such as
        // 5 is stored and later resolves to null.
        this.postProcessType = postProcessType;
    }

    public Integer getFieldNoFindRule() {
        // The one getter whose null default is 1 rather than 0; a stored 0 is still returned as 0.
        return fieldNoFindRule == null ? 1 : fieldNoFindRule;
    }

    public void setFieldNoFindRule(Integer fieldNoFindRule) {
        // Setting null restores the default of 1 on the next read.
        this.fieldNoFindRule = fieldNoFindRule;
    }

    public Integer getSubFormNoFindRule() {
        // Null reads as 0, matching the field comment's default.
        return subFormNoFindRule == null ? 0 : subFormNoFindRule;
    }

    public void setSubFormNoFindRule(Integer subFormNoFindRule) {
        // Setting null makes the next read 0.
        this.subFormNoFindRule = subFormNoFindRule;
    }

	public String getExtendGroup() {
		// Returned as stored, null included.
		return extendGroup;
	}

	public void setExtendGroup(String extendGroup) {
		this.extendGroup = extendGroup;
	}
}
