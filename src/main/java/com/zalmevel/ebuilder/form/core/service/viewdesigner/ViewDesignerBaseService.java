/*
 * Declares reads of view designer rows by one view id or by many. It also provides a default
 * helper that builds a query limited to the tenant's undeleted rows with one equality condition,
 * which implementations reuse.
 */
package com.zalmevel.ebuilder.form.core.service.viewdesigner;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Designer pages of views (ebdf_view_designer rows).
 */
public interface ViewDesignerBaseService extends EbBaseService<ViewDesignerPO> {

    /**
     * The shown implementation returns the match with the highest id, or null when none matches.
     */
    ViewDesignerPO getViewDesignerByViewId(Long viewId, SimpleEmployee user);

    List<ViewDesignerPO> getViewDesignerListByViewIds(List<Long> viewIds, SimpleEmployee user);

    /** A query of the tenant's undeleted rows whose column equals value. */
    default QueryWrapper<ViewDesignerPO> singleConditionQuery(SFunction<ViewDesignerPO, ?> column, Object value, String tenantKey) {
        QueryWrapper<ViewDesignerPO> qw = new QueryWrapper<>();
        // The column is passed as a getter reference such as ViewDesignerPO::getViewId. The tenant
        // and delete_type conditions are always added, so callers cannot reach other tenants' rows
        // or deleted rows through this helper.
        qw.lambda().eq(column, value).eq(ViewDesignerPO::getTenantKey, tenantKey).eq(ViewDesignerPO::getDeleteType, 0);
        return qw;
    }
}
