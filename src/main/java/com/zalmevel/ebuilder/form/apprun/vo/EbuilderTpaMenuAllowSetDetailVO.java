/*
 * Holds one allow-setting row linking an object, relation, function and field to a function name,
 * a button key and an allow flag. Jackson writes every Long id as a JSON string through
 * ToStringSerializer, which keeps large ids exact for clients that parse JSON numbers as doubles.
 */
package com.zalmevel.ebuilder.form.apprun.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

public class EbuilderTpaMenuAllowSetDetailVO {
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;
    private String funcName;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long relId;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long funcId;
    /**
     * Defaults to 0, so a VO whose setter is never called serializes 0 rather than null;
     * setAllowSet(null) can still clear it.
     */
    private Integer allowSet = 0;
    private String buttonKey;
    // 字段id
    @JsonSerialize(using= ToStringSerializer.class)
    private Long fieldId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public Long getRelId() {
        return relId;
    }

    public void setRelId(Long relId) {
        this.relId = relId;
    }

    public Integer getAllowSet() {
        return allowSet;
    }

    public void setAllowSet(Integer allowSet) {
        this.allowSet = allowSet;
    }

    public Long getFuncId() {
        return funcId;
    }

    public void setFuncId(Long funcId) {
        this.funcId = funcId;
    }

    public String getButtonKey() {
        return buttonKey;
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }
}
