/*
 * Finer-grained allow-set record with one row per object, function and menu type, each carrying
 * its own allowSet flag. It adds funcId to what EbuilderTpaMenuSet holds. It only carries data and
 * relies on the Jackson annotations to omit nulls, tolerate unknown fields and write both IDs as
 * strings.
 */
package com.zalmevel.ebuilder.form.common.entity.apprun;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbuilderTpaMenuAllowSetDetail extends BaseEntity {

    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long funcId;
    /**
     * Plain String, so nothing ties this value to the MenuType constants.
     */
    private String menuType;
    private Integer allowSet;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getFuncId() {
        return funcId;
    }

    public void setFuncId(Long funcId) {
        this.funcId = funcId;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public Integer getAllowSet() {
        return allowSet;
    }

    public void setAllowSet(Integer allowSet) {
        this.allowSet = allowSet;
    }
}
