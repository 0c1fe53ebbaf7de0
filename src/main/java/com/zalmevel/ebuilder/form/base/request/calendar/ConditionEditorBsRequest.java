/*
 * Holds what is saved for one condition: a type, the condition editor's whole data as a string,
 * the condition SQL and its readable text. Each value sits behind a plain getter and setter and is
 * kept exactly as given, so any of them may be null.
 */
package com.zalmevel.ebuilder.form.base.request.calendar;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/*
 *
 * 条件保存入参实体
 *
 */
@ApiModel("条件模型")
public class ConditionEditorBsRequest {
    /**
     * type
     */
    @ApiModelProperty("类型")
    private String type;
    /**
     * rootdata
     */
    @ApiModelProperty("条件编辑器整体data")
    private String rootdata;
    /**
     * conditionsql
     */
    @ApiModelProperty("条件sql")
    private String conditionsql;
    /**
     * conditiontext
     */
    @ApiModelProperty("条件sql文本")
    private String conditiontext;

    /**
     * id
     */
    @ApiModelProperty("id")
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRootdata() {
        return rootdata;
    }

    public void setRootdata(String rootdata) {
        this.rootdata = rootdata;
    }

    /**
     * Returns the condition SQL exactly as it was set; this class neither checks nor changes it.
     */
    public String getConditionsql() {
        return conditionsql;
    }

    public void setConditionsql(String conditionsql) {
        this.conditionsql = conditionsql;
    }

    /**
     * Returns the readable text kept beside the SQL; the two are set separately and nothing here
     * keeps them in step.
     */
    public String getConditiontext() {
        return conditiontext;
    }

    public void setConditiontext(String conditiontext) {
        this.conditiontext = conditiontext;
    }
}
