/*
 * Export advice request carrying the batch task and export context on top of the base dispatch
 * fields; equality includes the inherited fields.
 */
package com.zalmevel.ebuilder.form.client.service.batch.dto;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class BaseExportDataAdviceDto extends BaseAdviceDto {

    private Long batchTaskId;

    private Integer index;

    private Integer total;

    private BatchDocumentMessage batchDocumentMessage;

    private Obj obj;

    /**
     * Its type is the project's list entity from the import, not java.util.List.
     */
    private List listInfo;

    /**
     * Free-form fastjson parameters passed along to the advice bean.
     */
    private JSONObject params;
}
