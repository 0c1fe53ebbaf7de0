/*
 * Keeps the log table setting of an app, one row per app and tenant. getByAppId reads the newest
 * undeleted row. add fills the bookkeeping fields from the user before saving. update writes the
 * changed row only inside the user's tenant.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.datalog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.DatalogShardingCfgBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingCfgPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingCfgService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import org.springframework.stereotype.Service;

@Service
public class DatalogShardingCfgServiceImpl extends EbBaseServiceImpl<DatalogShardingCfgBaseDao, DatalogShardingCfgPO> implements DatalogShardingCfgService {

    @Override
    public DatalogShardingCfgPO getByAppId(Long appId, SimpleEmployee user) {
        QueryWrapper<DatalogShardingCfgPO> qw = new QueryWrapper<>();
        // getOne with false takes the first of the newest-first rows and does not throw on
        // duplicates; no match gives null.
        qw.lambda().eq(DatalogShardingCfgPO::getAppId, appId).eq(DatalogShardingCfgPO::getTenantKey, user.getTenantKey())
                .eq(DatalogShardingCfgPO::getDeleteType, 0).orderByDesc(DatalogShardingCfgPO::getId);
        return getOne(qw, false);
    }

    @Override
    public boolean add(DatalogShardingCfgPO cfg, SimpleEmployee user) {
        // An id the caller set is kept; only a null id gets a generated one.
        if (cfg.getId() == null) {
            cfg.setId(IdGenerator.generate());
        }
        // Tenant, creator, both times and deleteType 0 are always set from the user and the clock,
        // over any values the caller put in.
        cfg.setTenantKey(user.getTenantKey());
        cfg.setCreator(user.getEmployeeId());
        cfg.setCreateTime(new Date());
        cfg.setUpdateTime(new Date());
        cfg.setDeleteType(0);
        return save(cfg);
    }

    @Override
    public boolean update(DatalogShardingCfgPO cfg, SimpleEmployee user) {
        // updateTime is set on the entity, so it is written with the other fields.
        cfg.setUpdateTime(new Date());
        UpdateWrapper<DatalogShardingCfgPO> uw = new UpdateWrapper<>();
        // The WHERE matches both id and the user's tenant, so a cfg of another tenant is left
        // unchanged and false comes back.
        uw.lambda().eq(DatalogShardingCfgPO::getId, cfg.getId()).eq(DatalogShardingCfgPO::getTenantKey, user.getTenantKey());
        return update(cfg, uw);
    }
}
