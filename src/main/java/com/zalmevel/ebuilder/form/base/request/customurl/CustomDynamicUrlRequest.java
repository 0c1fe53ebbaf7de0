/*
 * Holds the inputs for a custom URL request: the URL itself, a data id, an action history id, a
 * type string and a form id, all plain values with getters and setters and no checks.
 */
package com.zalmevel.ebuilder.form.base.request.customurl;

public class CustomDynamicUrlRequest {
    //自定义URL
    private String customUrl;
    //数据ID
    private Long datatId;
    //自定义URL动作历史ID
    private Long actionId;
    //类型
    private String type;
    //表单ID
    private Long objId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    /**
     * The accessors keep the field's spelling datatId, so bean and JSON property names use that
     * spelling too.
     */
    public Long getDatatId() {
        return datatId;
    }

    public void setDatatId(Long datatId) {
        this.datatId = datatId;
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

}
