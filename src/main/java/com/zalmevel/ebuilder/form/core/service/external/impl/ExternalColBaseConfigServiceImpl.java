/*
 * Reads and saves an object's external collection setting, with one live row looked up per object
 * and tenant. getConfigByObjId never returns null and gives an empty setting when nothing is
 * found. The save therefore chooses between update and insert by whether the looked-up setting has
 * an id.
 */
package com.zalmevel.ebuilder.form.core.service.external.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.external.ExternalColBaseConfigBaseDao;
import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;
import com.zalmevel.ebuilder.form.core.service.external.ExternalColBaseConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import org.springframework.stereotype.Service;

@Service
public class ExternalColBaseConfigServiceImpl extends EbBaseServiceImpl<ExternalColBaseConfigBaseDao, ExternalColBaseConfigPO> implements ExternalColBaseConfigService {

    @Override
    public ExternalColBaseConfigPO getConfigByObjId(Long objId, SimpleEmployee user) {
        QueryWrapper<ExternalColBaseConfigPO> qw = new QueryWrapper<>();
        qw.lambda().eq(ExternalColBaseConfigPO::getObjId, objId).eq(ExternalColBaseConfigPO::getTenantKey, user.getTenantKey())
                .eq(ExternalColBaseConfigPO::getDeleteType, 0).orderByDesc(ExternalColBaseConfigPO::getId);
        ExternalColBaseConfigPO config = getOne(qw, false);
        // Returns an unsaved empty instance with a null id, so callers must check getId rather
        // than null.
        return config == null ? new ExternalColBaseConfigPO() : config;
    }

    @Override
    public ExternalColBaseConfigPO saveOrUpdateExternalColBaseConfig(ExternalColBaseConfigPO config, SimpleEmployee user) {
        ExternalColBaseConfigPO old = getConfigByObjId(config.getObjId(), user);
        // The tenant comes from the caller and overwrites any tenant key on the incoming config.
        config.setTenantKey(user.getTenantKey());
        config.setUpdateTime(new Date());
        config.setDeleteType(0);
        // A null id marks the empty placeholder, so the insert branch runs; for example, the first
        // save for an object generates an id and sets creator and createTime.
        if (old.getId() != null) {
            config.setId(old.getId());
            updateById(config);
        } else {
            config.setId(IdGenerator.generate());
            config.setCreator(user.getEmployeeId());
            config.setCreateTime(new Date());
            save(config);
        }
        return config;
    }
}
