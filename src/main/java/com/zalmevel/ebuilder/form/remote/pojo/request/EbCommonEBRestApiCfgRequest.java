/*
 * Carries one interface configuration as JSON: its scalar settings and the field-mapping lists for
 * the main form and its details. Jackson leaves out null properties when writing, skips unknown
 * ones when reading, and writes the two language label ids as strings. The interface type setter
 * turns a text code into the typed value, and the interface name setter trims its input. The add,
 * update, delete and encryption getters give 0 in place of unset values.
 */
package com.zalmevel.ebuilder.form.remote.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.entity.EbCommonEBRestInterfaceType;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiDtFieldCfgDto;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiFieldCfgDto;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestIdNameDto;

import java.io.Serializable;
import java.util.List;

/**
 * Because unknown properties are ignored, a misspelled key in the request JSON is dropped silently
 * rather than rejected, and its field stays null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbCommonEBRestApiCfgRequest extends BaseEntity implements Serializable {
    private String interfacePk;
    private String interfaceName;
    /**
     * Stored in typed form, but the JSON property is interfaceType through getInterfaceType and
     * setInterfaceType, and that setter takes the text code, not this type.
     */
    private EbCommonEBRestInterfaceType ebCommoninterfaceType;
    /**
     * Exposed as relevanceForm through getRelevanceForm and setRelevanceForm rather than under the
     * field name.
     */
    private EbCommonEBRestIdNameDto ebCommonrelevanceForm;
    private String remark;
    private Integer datasNumber;
    private Integer datasSize;
    private Integer subFormDatasNumber;
    private Integer checkRight;
    private Integer operaterType;
    private Integer doInterface;
    private Integer doInterfaceAdd;
    private Integer doInterfaceUpdate;
    private Integer doInterfaceDelete;
    private Integer needAdd;
    private Integer encryptType;
    private String encryptPath;
    private String conditions;//过滤条件
    private String appid;

    /**
     * Both field lists are stored and returned as the very list objects passed in, so changes the
     * caller makes to a list show up here.
     */
    private List<EbCommonEBRestApiFieldCfgDto> mainFields;
    private List<EbCommonEBRestApiDtFieldCfgDto> detailFields;
    private Long lastEditor;
    /**
     * Written as a JSON string so the full Long value is not rounded by readers, such as
     * JavaScript, that keep numbers as doubles.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long interfaceNameLabelId;//接口名称语言标识
    @JsonSerialize(using = ToStringSerializer.class)
    private Long remarkLabelId;//接口备注语言标识
    
    private Integer postProcessType;
    private Integer fieldNoFindRule;//映射字段找不到的处理方式
    private Integer subFormNoFindRule;//映射明细找不到的处理方式
	public String getInterfacePk() {
        return interfacePk;
    }

    public void setInterfacePk(String interfacePk) {
        this.interfacePk = interfacePk;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        // interfaceName must not be null here, since calling trim on null throws
        // NullPointerException; surrounding spaces are stripped before storing, so "  Orders " is
        // kept as "Orders".
        this.interfaceName = interfaceName.trim();
    }

    public EbCommonEBRestInterfaceType getInterfaceType() {
        return ebCommoninterfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        // The text code goes through EbCommonEBRestInterfaceType.get, and whatever that lookup
        // returns is what getInterfaceType hands back.
        this.ebCommoninterfaceType = EbCommonEBRestInterfaceType.get(interfaceType);
    }

    public EbCommonEBRestIdNameDto getRelevanceForm() {
        return ebCommonrelevanceForm;
    }

    public void setRelevanceForm(EbCommonEBRestIdNameDto relevanceForm) {
        this.ebCommonrelevanceForm = relevanceForm;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getCheckRight() {
        return checkRight;
    }

    public void setCheckRight(Integer checkRight) {
        this.checkRight = checkRight;
    }

    public Integer getOperaterType() {
        return operaterType;
    }

    public void setOperaterType(Integer operaterType) {
        this.operaterType = operaterType;
    }

    public Integer getDoInterface() {
        return doInterface;
    }

    public void setDoInterface(Integer doInterface) {
        this.doInterface = doInterface;
    }

    public Integer getDoInterfaceAdd() {
        // Returns 0 whenever Util.isEmpty holds for the stored flag, otherwise the flag itself;
        // the update and delete getters use the same rule.
        return Util.isEmpty(doInterfaceAdd) ? 0 : doInterfaceAdd;
    }

    public void setDoInterfaceAdd(Integer doInterfaceAdd) {
        this.doInterfaceAdd = doInterfaceAdd;
    }

    public Integer getDoInterfaceUpdate() {
        return Util.isEmpty(doInterfaceUpdate) ? 0 : doInterfaceUpdate;
    }

    public void setDoInterfaceUpdate(Integer doInterfaceUpdate) {
        this.doInterfaceUpdate = doInterfaceUpdate;
    }

    public Integer getEncryptType() {
        // A null encryption type reads as 0, so callers can compare it as a plain number without a
        // null check.
        return encryptType==null ? 0 : encryptType;
    }

    public void setEncryptType(Integer encryptType) {
        this.encryptType = encryptType;
    }

    public String getEncryptPath() {
        return encryptPath;
    }

    public void setEncryptPath(String encryptPath) {
        this.encryptPath = encryptPath;
    }

    public List<EbCommonEBRestApiFieldCfgDto> getMainFields() {
        return mainFields;
    }

    public void setMainFields(List<EbCommonEBRestApiFieldCfgDto> mainFields) {
        this.mainFields = mainFields;
    }

    public List<EbCommonEBRestApiDtFieldCfgDto> getDetailFields() {
        return detailFields;
    }

    public void setDetailFields(List<EbCommonEBRestApiDtFieldCfgDto> detailFields) {
        this.detailFields = detailFields;
    }

    public Integer getDatasNumber() {
        return datasNumber;
    }

    public void setDatasNumber(Integer datasNumber) {
        this.datasNumber = datasNumber;
    }

    public Integer getDatasSize() {
        return datasSize;
    }

    public void setDatasSize(Integer datasSize) {
        this.datasSize = datasSize;
    }

    public Integer getSubFormDatasNumber() {
        return subFormDatasNumber;
    }

    public void setSubFormDatasNumber(Integer subFormDatasNumber) {
        this.subFormDatasNumber = subFormDatasNumber;
    }

    public Integer getDoInterfaceDelete() {
        // Same default as the add and update getters: 0 when Util.isEmpty holds for the stored
        // value, otherwise the value.
        return Util.isEmpty(doInterfaceDelete) ? 0 : doInterfaceDelete;
    }

    public void setDoInterfaceDelete(Integer doInterfaceDelete) {
        this.doInterfaceDelete = doInterfaceDelete;
    }

    public Integer getNeedAdd() {
        return needAdd;
    }

    public void setNeedAdd(Integer needAdd) {
        this.needAdd = needAdd;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public Long getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Long lastEditor) {
        this.lastEditor = lastEditor;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

	public Long getInterfaceNameLabelId() {
		return interfaceNameLabelId;
	}

	public void setInterfaceNameLabelId(Long interfaceNameLabelId) {
		this.interfaceNameLabelId = interfaceNameLabelId;
	}

	public Long getRemarkLabelId() {
		return remarkLabelId;
	}

	public void setRemarkLabelId(Long remarkLabelId) {
		this.remarkLabelId = remarkLabelId;
	}
	public void setPostProcessType(Integer postProcessType) {
		this.postProcessType = postProcessType;
	}
	public Integer getPostProcessType() {
		return postProcessType;
	}

	public Integer getSubFormNoFindRule() {
		return subFormNoFindRule;
	}

	public void setSubFormNoFindRule(Integer subFormNoFindRule) {
		this.subFormNoFindRule = subFormNoFindRule;
	}

	public Integer getFieldNoFindRule() {
		return fieldNoFindRule;
	}

	public void setFieldNoFindRule(Integer fieldNoFindRule) {
		this.fieldNoFindRule = fieldNoFindRule;
	}
	
}
