/*
 * Pairs a mark definition id with the number of mark records under it; the id is written to JSON
 * as a string so large values keep their precision in browsers.
 */
package com.zalmevel.ebuilder.form.mark.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

public class WfpMarkRecordCountVo {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long markDefId;

    /**
     * 模板下的打标记录数量
     */
    private Integer count;

    public Long getMarkDefId() {
        return markDefId;
    }

    public void setMarkDefId(Long markDefId) {
        this.markDefId = markDefId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
