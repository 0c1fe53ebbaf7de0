/*
 * Reads and writes the per-object association configuration and resolves the association setting
 * style for one record. getConfigByObjId is the shared lookup. getSettingStyle uses it as the
 * fallback after the record-level info from AssociationDataInfoService.
 * saveOrUpdateAssociationBaseConfig uses it to choose between updating the existing row and
 * inserting a new one. Every lookup is limited to the caller's tenant and to rows whose deleteType
 * is 0.
 */
package com.zalmevel.ebuilder.form.core.service.association.impl;

import com.alibaba.fastjson.JSONObject;
import java.util.HashMap;
import java.util.Map;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.association.AssociationBaseConfigBaseDao;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;
import com.zalmevel.ebuilder.form.core.service.association.AssociationBaseConfigService;
import com.zalmevel.ebuilder.form.core.service.association.AssociationDataInfoService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssociationBaseConfigServiceImpl extends EbBaseServiceImpl<AssociationBaseConfigBaseDao, AssociationBaseConfigPO> implements AssociationBaseConfigService {

    /**
     * Supplies the record-level info, whose style takes precedence over the object-level config in
     * getSettingStyle.
     */
    @Autowired
    private AssociationDataInfoService associationDataInfoService;

    @Override
    public AssociationBaseConfigPO getConfigByObjId(Long objId, SimpleEmployee user) {
        QueryWrapper<AssociationBaseConfigPO> qw = new QueryWrapper<>();
        // Sorting by id descending means that when several live rows exist for the object, the one
        // with the highest id is returned.
        qw.lambda().eq(AssociationBaseConfigPO::getObjId, objId).eq(AssociationBaseConfigPO::getTenantKey, user.getTenantKey())
                .eq(AssociationBaseConfigPO::getDeleteType, 0).orderByDesc(AssociationBaseConfigPO::getId);
        // With false, MyBatis-Plus returns the first match instead of throwing when more than one
        // row matches; it returns null when none match.
        return getOne(qw, false);
    }

    @Override
    public Map<String, Object> getSettingStyle(Long objId, Long dataId, SimpleEmployee user) {
        String style = null;
        // With no dataId the record lookup is skipped, and only the object config counts.
        if (dataId != null) {
            AssociationDataInfoPO info = associationDataInfoService.getInfoByDataId(dataId, user);
            style = info == null ? null : info.getAssociationSettingStyle();
        }
        // The object config is used only when the record gave null; an empty string from the
        // record is kept, so no fallback happens.
        if (style == null) {
            AssociationBaseConfigPO config = getConfigByObjId(objId, user);
            style = config == null ? null : config.getAssociationSettingStyle();
        }
        // Null or empty yields a new empty map; anything else is parsed as a JSON object, so
        // {"a":1} gives a map with key a.
        return style == null || style.isEmpty() ? new HashMap<>() : JSONObject.parseObject(style);
    }

    @Override
    public AssociationBaseConfigPO saveOrUpdateAssociationBaseConfig(AssociationBaseConfigPO config, SimpleEmployee user) {
        // The lookup uses the config's objId and the caller's tenant, so the incoming id is
        // ignored. For example, a config sent with id 5 for an object whose live row has id 9
        // updates row 9.
        AssociationBaseConfigPO old = getConfigByObjId(config.getObjId(), user);
        config.setTenantKey(user.getTenantKey());
        config.setUpdateTime(new Date());
        config.setDeleteType(0);
        // Only new rows get creator and createTime; on update, those fields keep whatever the
        // passed config already carries.
        if (old != null) {
            config.setId(old.getId());
            updateById(config);
        } else {
            config.setId(IdGenerator.generate());
            config.setCreator(user.getEmployeeId());
            config.setCreateTime(new Date());
            save(config);
        }
        // Returns the same instance the caller passed in, now holding the id that was used.
        return config;
    }
}
