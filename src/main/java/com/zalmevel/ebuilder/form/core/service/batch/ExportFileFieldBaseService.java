/*
 * Declares the service for ExportFileFieldPO rows. Its default helpers build one query from a
 * single column and value, then either list or remove the matching rows. Both helpers go through
 * singleConditionQuery, so the tenant and deleteType filters always apply.
 */
package com.zalmevel.ebuilder.form.core.service.batch;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ExportFileFieldPO;
import java.util.List;

/**
 * Fields whose files go into an export (ebdf_export_file_field).
 */
public interface ExportFileFieldBaseService extends EbBaseService<ExportFileFieldPO> {

    /** A query of the tenant's undeleted rows whose column equals value. */
    default QueryWrapper<ExportFileFieldPO> singleConditionQuery(SFunction<ExportFileFieldPO, ?> column, Object value, String tenantKey) {
        QueryWrapper<ExportFileFieldPO> qw = new QueryWrapper<>();
        qw.lambda().eq(column, value).eq(ExportFileFieldPO::getTenantKey, tenantKey).eq(ExportFileFieldPO::getDeleteType, 0);
        return qw;
    }

    /**
     * Returns every match in database order; no sorting is added.
     */
    default List<ExportFileFieldPO> listBySingleCondition(SFunction<ExportFileFieldPO, ?> column, Object value, String tenantKey) {
        return list(singleConditionQuery(column, value, tenantKey));
    }

    /**
     * Returns what remove reports; rows whose deleteType is not 0 are never targeted.
     */
    default boolean removeBySingleCondition(SFunction<ExportFileFieldPO, ?> column, Object value, String tenantKey) {
        return remove(singleConditionQuery(column, value, tenantKey));
    }
}
