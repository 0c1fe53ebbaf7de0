/*
 * Carries the arguments for calling a custom Java interface: the path to call, the data, object
 * and form data ids it works on, and extra parameters given either as a map or as a string.
 * Jackson fills it through the no-argument constructor and the setters. The four-argument
 * constructor serves callers that build it in code.
 */
package com.zalmevel.ebuilder.form.base.request.javaaction;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

@ApiModel(value = "自定义java接口实体类",description = "自定义java接口实体类")
public class JavaActionRequest {
    @ApiModelProperty("数据id")
    private String dataIds;
    @ApiModelProperty("自定义接口路径")
    private String interfacePath;
    @ApiModelProperty("objId")
    private String objId;
    @ApiModelProperty("formDataId")
    private String formDataId;

    /**
     * Jackson binds each JSON value in this map to its default Java type: a nested object becomes
     * a LinkedHashMap, an array becomes an ArrayList and a small whole number becomes an Integer.
     */
    private Map<String, Object> customParam;

    @ApiModelProperty("cusParams")
    private String cusParams;
    @ApiModelProperty("interfaceType")
    private String interfaceType;


    public String getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(String formDataId) {
        this.formDataId = formDataId;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getDataIds() {
        return dataIds;
    }

    public void setDataIds(String dataIds) {
        this.dataIds = dataIds;
    }

    public String getInterfacePath() {
        return interfacePath;
    }

    public void setInterfacePath(String interfacePath) {
        this.interfacePath = interfacePath;
    }

    public String getCusParams() {
        return cusParams;
    }

    public void setCusParams(String cusParams) {
        this.cusParams = cusParams;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    public JavaActionRequest() {
    }

    /**
     * Sets only the three id fields and the interface path; customParam, cusParams and
     * interfaceType stay null until their setters are called.
     */
    public JavaActionRequest(String dataIds, String interfacePath, String objId, String formDataId) {
        this.dataIds = dataIds;
        this.interfacePath = interfacePath;
        this.objId = objId;
        this.formDataId = formDataId;
    }
}
