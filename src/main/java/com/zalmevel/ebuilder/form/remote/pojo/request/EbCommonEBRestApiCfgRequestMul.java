/*
 * Carries one interface configuration whose name and remark may arrive as plain text or as a
 * language object, so both are held as Object and passed through untouched. Jackson omits null
 * properties on output and ignores unknown ones on input. The interface type setter converts a
 * text code into the typed value. The add, update and delete getters return the stored Integer as
 * is, null included, while the encryption type getter gives 0 for null.
 */
package com.zalmevel.ebuilder.form.remote.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.remote.entity.EbCommonEBRestInterfaceType;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiDtFieldCfgDto;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiFieldCfgDto;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestIdNameDto;

import java.io.Serializable;
import java.util.List;

/**
 * Because unknown properties are ignored, a misspelled key in incoming JSON is dropped silently
 * and its field stays null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbCommonEBRestApiCfgRequestMul extends BaseEntity implements Serializable {
    private String interfacePk;
    /**
     * No trimming or conversion is applied; getInterfaceName returns the very object given to
     * setInterfaceName, so readers must check its runtime type before use.
     */
    private Object interfaceName;				//多语言用String或LanguageEntity对象
    /**
     * JSON reads and writes this as interfaceType; the setter takes the text code and resolves it
     * through EbCommonEBRestInterfaceType.get.
     */
    private EbCommonEBRestInterfaceType ebCommoninterfaceType;
    /**
     * Exposed as relevanceForm by its getter and setter, not under the field name.
     */
    private EbCommonEBRestIdNameDto ebCommonrelevanceForm;
    private Object remark;						//多语言用String或LanguageEntity对象
    private Integer datasNumber;
    private Integer datasSize;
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
     * Setters store the given lists by reference and getters return them, so edits made through
     * either side affect the same list.
     */
    private List<EbCommonEBRestApiFieldCfgDto> mainFields;
    private List<EbCommonEBRestApiDtFieldCfgDto> detailFields;
    private Long lastEditor;
    private Integer postProcessType;
    private Integer fieldNoFindRule;   //映射字段找不到的处理方式
    private Integer subFormNoFindRule; //映射明细找不到的处理方式

	public String getInterfacePk() {
        return interfacePk;
    }

    public void setInterfacePk(String interfacePk) {
        this.interfacePk = interfacePk;
    }

    public Object getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(Object interfaceName) {
        this.interfaceName = interfaceName;
    }

    public EbCommonEBRestInterfaceType getInterfaceType() {
        return ebCommoninterfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.ebCommoninterfaceType = EbCommonEBRestInterfaceType.get(interfaceType);
    }

    public EbCommonEBRestIdNameDto getRelevanceForm() {
        return ebCommonrelevanceForm;
    }

    public void setRelevanceForm(EbCommonEBRestIdNameDto relevanceForm) {
        this.ebCommonrelevanceForm = relevanceForm;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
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

	/**
	 * No default is applied: an unset flag comes back as null, so a caller that unboxes it to int
	 * gets a NullPointerException.
	 */
	public Integer getDoInterfaceAdd() {
		return doInterfaceAdd;
	}

	public void setDoInterfaceAdd(Integer doInterfaceAdd) {
		this.doInterfaceAdd = doInterfaceAdd;
	}
	
	public Integer getDoInterfaceUpdate() {
		return doInterfaceUpdate;
	}

	public void setDoInterfaceUpdate(Integer doInterfaceUpdate) {
		this.doInterfaceUpdate = doInterfaceUpdate;
	}

    public Integer getEncryptType() {
        // Null is read as 0; this is the only getter in this class that substitutes a default.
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

	/**
	 * Like the add and update getters, returns the raw flag, which may be null.
	 */
	public Integer getDoInterfaceDelete() {
		return doInterfaceDelete;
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

	public Integer getPostProcessType() {
		return postProcessType;
	}

	public void setPostProcessType(Integer postProcessType) {
		this.postProcessType = postProcessType;
	}

	public Integer getFieldNoFindRule() {
		return fieldNoFindRule;
	}

	public void setFieldNoFindRule(Integer fieldNoFindRule) {
		this.fieldNoFindRule = fieldNoFindRule;
	}

	public Integer getSubFormNoFindRule() {
		return subFormNoFindRule;
	}

	public void setSubFormNoFindRule(Integer subFormNoFindRule) {
		this.subFormNoFindRule = subFormNoFindRule;
	}
	
}
