/*
 * Finds which log table each form object writes to and reads or deletes rows in those tables.
 * Lookups are scoped to the user's tenant. getMaxUseLogTableNameWithAppId counts an app's rows per
 * log table name. Every log table name passes checkTableName before it reaches the mapper, and
 * paging copies the mapper's total back to the caller's page.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.datalog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.DatalogShardingDtBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.entity.FormDataLogsEntity;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingDtPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingDtService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class DatalogShardingDtServiceImpl extends EbBaseServiceImpl<DatalogShardingDtBaseDao, DatalogShardingDtPO> implements DatalogShardingDtService {

    @Override
    public DatalogShardingDtPO getByObjId(Long objId, SimpleEmployee user) {
        QueryWrapper<DatalogShardingDtPO> qw = new QueryWrapper<>();
        // Newest undeleted row of the object in the tenant; getOne with false takes the first
        // without throwing on duplicates, and gives null when none match.
        qw.lambda().eq(DatalogShardingDtPO::getObjId, objId).eq(DatalogShardingDtPO::getTenantKey, user.getTenantKey())
                .eq(DatalogShardingDtPO::getDeleteType, 0).orderByDesc(DatalogShardingDtPO::getId);
        return getOne(qw, false);
    }

    @Override
    public DatalogShardingDtPO getMaxUseLogTableNameWithAppId(Long appId, SimpleEmployee user) {
        // Example: rows with names A, B, B. A counts 1 and becomes best. The first B also counts
        // 1, which does not beat 1. The second B counts 2 and replaces it. On a tie, the table
        // that reached the count first stays. An empty list gives null.
        List<DatalogShardingDtPO> rows = getByAppId(appId, user);
        Map<String, Integer> uses = new HashMap<>();
        DatalogShardingDtPO best = null;
        for (DatalogShardingDtPO row : rows) {
            // String.valueOf gives a null name the key "null", so merge and get never see a null
            // key.
            int n = uses.merge(String.valueOf(row.getLogtableName()), 1, Integer::sum);
            if (best == null || n > uses.get(String.valueOf(best.getLogtableName()))) {
                best = row;
            }
        }
        return best;
    }

    @Override
    public List<DatalogShardingDtPO> getByAppId(Long appId, SimpleEmployee user) {
        return getBaseMapper().getByAppId(appId, user.getTenantKey());
    }

    @Override
    public boolean delById(Long id, SimpleEmployee user) {
        return removeById(id, user.getTenantKey());
    }

    @Override
    public int delDataLog(String logTableName, Long formId, Long objId, SimpleEmployee user) {
        // checkTableName runs first, so a bad name throws before any SQL.
        return getBaseMapper().delDataLog(checkTableName(logTableName), formId, user.getTenantKey());
    }

    @Override
    public List<FormDataLogsEntity> getDataLogsWithPage(Page<?> page, String logTableName, FormDataLogsEntity paramEntity, SimpleEmployee user) {
        // A fresh typed page carries the caller's current and size to the mapper. The mapper's
        // total is then copied to the caller's page, which has a different type parameter.
        Page<FormDataLogsEntity> logPage = new Page<>(page.getCurrent(), page.getSize());
        List<FormDataLogsEntity> rows = getBaseMapper().getDataLogs(logPage, checkTableName(logTableName), paramEntity.getTargetid(),
                user.getTenantKey());
        page.setTotal(logPage.getTotal());
        return rows;
    }

    /** The name goes into the SQL as it is, so only plain table names pass. */
    private static String checkTableName(String name) {
        // Example: "form_datalogs_3" passes. A name with a space, a semicolon or a dash throws
        // IllegalArgumentException, as do null, an empty string and any name longer than 64
        // characters.
        if (name == null || !name.matches("[A-Za-z0-9_]{1,64}")) {
            throw new IllegalArgumentException("invalid log table name: " + name);
        }
        return name;
    }
}
