/*
 * Request DTO carrying one object id and the field ids picked for a data-file export, bound by
 * Jackson through the no-arg constructor or built from export file field records.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ExportFileFieldPO;
import com.zalmevel.ebuilder.form.entity.base.BaseRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.stream.Collectors;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExportDataFileFieldDto extends BaseRequest {

    private List<String> fieldIds;

    /**
     * Written to JSON as a string, so large ids keep full precision in JavaScript clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    public ExportDataFileFieldDto(List<ExportFileFieldPO> exportFileFields) {
        // On a null or empty list both fields stay null.
        if (Util.isEmpty(exportFileFields)) {
            return;
        }
        // The object id comes from the first record alone, so only that record's objId is kept.
        this.objId = exportFileFields.get(0).getObjId();
        this.fieldIds = exportFileFields.stream().map(e -> StringUtils.toString(e.getFieldId())).collect(Collectors.toList());
    }

    public ExportDataFileFieldDto() {

    }
}
