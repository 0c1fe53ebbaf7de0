/*
 * Carries the dataId, multiPathId and multiTaskId that MultiPathEntity also has, plus a saveInfo
 * string, and omits the user, object and tenant fields.
 */
package com.zalmevel.ebuilder.form.client.entity.multipath;

import java.io.Serializable;

public class MultiPathResDTO implements Serializable {
    private Long dataId;
    private Long multiPathId;
    private Long multiTaskId;
    /**
     * Free-form text; nothing in this class constrains its content or format.
     */
    private String saveInfo;

    public Long getMultiTaskId() {
        return multiTaskId;
    }

    public void setMultiTaskId(Long multiTaskId) {
        this.multiTaskId = multiTaskId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Long getMultiPathId() {
        return multiPathId;
    }

    public void setMultiPathId(Long multiPathId) {
        this.multiPathId = multiPathId;
    }

    public String getSaveInfo() {
        return saveInfo;
    }

    public void setSaveInfo(String saveInfo) {
        this.saveInfo = saveInfo;
    }
}
