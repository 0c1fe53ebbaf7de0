/*
 * Carries an application id into the elog framework, tagged as module form and function
 * advancedview, where objId maps to a BIGINT column defaulting to 0.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.log;

import com.zalmevel.common.elog.annotation.ElogField;
import com.zalmevel.common.elog.annotation.ElogTable;
import com.zalmevel.common.elog.dto.DataTypeEnum;

import java.io.Serializable;

/**
 * 自定义看板实体日志
 */
@ElogTable(module = "form", function = "advancedview")
public class AdvancedviewLoggerContext implements Serializable {
    /**
     * obj id
     */
    @ElogField(comment = "objId", dataType = DataTypeEnum.BIGINT, defaultValue = "0")
    private long objId;

    /**
     * Primitive long, so an unset id reads as 0, matching the declared default.
     */
    public long getObjId() {
        return objId;
    }

    public void setObjId(long objId) {
        this.objId = objId;
    }

}
