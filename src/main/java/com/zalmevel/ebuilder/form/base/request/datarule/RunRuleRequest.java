/*
 * Names what a rule run acts on: a form id, the data ids and the rule action ids. The last two are
 * held as single strings rather than lists, so any splitting is left to the code that reads them.
 */
package com.zalmevel.ebuilder.form.base.request.datarule;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "执行规则实体类", description = "执行规则实体类")
public class RunRuleRequest {

    /**
     * @Fields objId:表单id
     */
    private Long objId;

    /**
     * @Fields dataIds:数据id
     */
    @ApiModelProperty("数据id")
    private String dataIds;

    /**
     * @Fields dataruleActionIds:规则id
     */
    private String dataruleActionIds;


    public String getDataIds() {
        return dataIds;
    }

    public void setDataIds(String dataIds) {
        this.dataIds = dataIds;
    }

    /**
     * Rule action ids arrive as one string, like the data ids; this class neither parses nor
     * checks them.
     */
    public String getDataruleActionIds() {
        return dataruleActionIds;
    }

    public void setDataruleActionIds(String dataruleActionIds) {
        this.dataruleActionIds = dataruleActionIds;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }
}
