/*
 * Lists or pages form objects. One private query builder turns an ObjParam into tenant-scoped
 * conditions, and both public methods share it, so they filter and order alike. Each condition
 * applies only when its param is set, except the tenant and the delete type, which always apply.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.obj.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.ObjBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Collection;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ObjBaseServiceImpl extends EbBaseServiceImpl<ObjBaseDao, ObjPO> implements ObjBaseService {

    private QueryWrapper<ObjPO> query(ObjParam p, SimpleEmployee user) {
        QueryWrapper<ObjPO> qw = new QueryWrapper<>();
        // Only the named columns are read when a list is given; the other fields of the returned
        // ObjPO stay null.
        if (p.getSelectColumnNames() != null && !p.getSelectColumnNames().isEmpty()) {
            qw.select(p.getSelectColumnNames().toArray(new String[0]));
        }
        // When both id and ids, or both appId and appIds, are set, both conditions apply together
        // with AND.
        qw.lambda().eq(ObjPO::getTenantKey, user.getTenantKey())
                .eq(p.getId() != null, ObjPO::getId, p.getId())
                .in(p.getIds() != null && !p.getIds().isEmpty(), ObjPO::getId, p.getIds())
                .eq(p.getAppId() != null, ObjPO::getAppId, p.getAppId())
                .in(p.getAppIds() != null && !p.getAppIds().isEmpty(), ObjPO::getAppId, p.getAppIds())
                .in(p.getFormIds() != null && !p.getFormIds().isEmpty(), ObjPO::getFormId, p.getFormIds())
                .eq(p.getTableType() != null, ObjPO::getTableType, p.getTableType());
        // A non-empty deleteTypes list wins over the single deleteType.
        Object deleteType = p.getDeleteTypes() != null && !p.getDeleteTypes().isEmpty() ? p.getDeleteTypes() : p.getDeleteType();
        // Example: deleteTypes [0, 1] gives IN (0, 1). With no deleteTypes and a deleteType of 1
        // the query uses = 1. A deleteType that is not an Integer, such as null, falls back to 0,
        // so deleted objects appear only when asked for.
        if (deleteType instanceof Collection && !((Collection<?>) deleteType).isEmpty()) {
            qw.lambda().in(ObjPO::getDeleteType, (Collection<?>) deleteType);
        } else {
            qw.lambda().eq(ObjPO::getDeleteType, deleteType instanceof Integer ? deleteType : 0);
        }
        qw.lambda().orderByAsc(ObjPO::getShowOrder).orderByAsc(ObjPO::getId);
        return qw;
    }

    @Override
    public List<ObjPO> getByObjParam(ObjParam objParam, SimpleEmployee user) {
        return list(query(objParam, user));
    }

    @Override
    public Page<ObjPO> pageByObjParam(Page<ObjPO> page, ObjParam objParam, SimpleEmployee user) {
        // Same conditions and order as getByObjParam, paged through the inherited page method.
        return page(page, query(objParam, user));
    }
}
