/*
 * Lists the share requests on one data row. It builds one MyBatis-Plus lambda query and runs it
 * through the inherited list method.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.dataapplyshare.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.DataApplyShareBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.po.DataApplySharePO;
import com.zalmevel.ebuilder.form.core.ebform.service.dataapplyshare.DataApplyShareService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class DataApplyShareServiceImpl extends EbBaseServiceImpl<DataApplyShareBaseDao, DataApplySharePO> implements DataApplyShareService {

    @Override
    public List<DataApplySharePO> getApplyInfo(Long objId, Long dataId, Long applyFrom, Long applyTo, List<Integer> statuses, SimpleEmployee user) {
        QueryWrapper<DataApplySharePO> qw = new QueryWrapper<>();
        // objId and dataId are always matched. A null applyFrom or applyTo, or a null or empty
        // statuses list, adds no clause, so getApplyInfo(o, d, null, null, null, u) returns every
        // request on the row. Only undeleted rows (deleteType 0) of the user's tenant come back,
        // newest id first.
        qw.lambda().eq(DataApplySharePO::getObjId, objId).eq(DataApplySharePO::getDataId, dataId)
                .eq(applyFrom != null, DataApplySharePO::getApplyFrom, applyFrom)
                .eq(applyTo != null, DataApplySharePO::getApplyTo, applyTo)
                .in(statuses != null && !statuses.isEmpty(), DataApplySharePO::getApplyStatus, statuses)
                .eq(DataApplySharePO::getTenantKey, user.getTenantKey()).eq(DataApplySharePO::getDeleteType, 0)
                .orderByDesc(DataApplySharePO::getId);
        // Gives an empty list, not null, when nothing matches.
        return list(qw);
    }
}
