/*
 * Reads and writes association configs through the DAO, scoping every read by the caller's tenant
 * key and passing the belong type as its enum name. Inserts stamp each config with a new id, the
 * tenant, the creator, delete type 0 and the creation time, then send the whole list in one batch
 * call; updates stamp only the update time. saveOrUpdate first looks up an existing row using the
 * search DTO's flag, then either updates that row or inserts the passed config.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.thirdparty.entity.TPAAssociationConfig;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import com.alibaba.druid.util.Utils;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TPAAssociationConfigService {

    @Autowired
    private ThirdPartyAppConfigDao thirdPartyAppConfigDao;

    public List<TPAAssociationConfig> getAssociationConfigByBelongIds(List<Long> belongIds, ThirdPartyAppConfigType belongType, SimpleEmployee user) {
        return thirdPartyAppConfigDao.getAssociationConfigByBelongIds(belongIds, belongType.name(), user.getTenantKey());
    }

    /**
     * Sends objId with the DAO's getAll flag set to true; the method below sends a null objId and
     * false instead.
     */
    public List<TPAAssociationConfig> getAllAssociationConfigByDataId(Long objId, Long dataId, Long belongId, ThirdPartyAppConfigType belongType, SimpleEmployee user) {
        return thirdPartyAppConfigDao.getAssociationConfigByDataId(objId, dataId, true, belongType.name(), belongId, user.getTenantKey());
    }

    public List<TPAAssociationConfig> getAssociationConfigByDataId(Long dataId, Long belongId, ThirdPartyAppConfigType belongType, SimpleEmployee user) {
        return thirdPartyAppConfigDao.getAssociationConfigByDataId(null, dataId, false, belongType.name(), belongId, user.getTenantKey());
    }

    /**
     * Sets the timestamp on the caller's object itself, so the caller sees the new update time
     * after the call.
     */
    public void updateAssociationConfig(TPAAssociationConfig config) {
        config.setUpdateTime(DateUtils.getCurrentTimestamp());
        thirdPartyAppConfigDao.updateAssociationConfig(config);
    }

    public void saveAssociationConfig(TPAAssociationConfig config, SimpleEmployee user) {
        batchInsertAssociationConfig(Collections.singletonList(config), user);
    }

    /**
     * Only lists that Util.isNotEmpty accepts reach the DAO. Each config is overwritten in place,
     * so any id, tenant or creator it already had is replaced.
     */
    public void batchInsertAssociationConfig(List<TPAAssociationConfig> configs, SimpleEmployee user) {
        if(Util.isNotEmpty(configs)) {
            for(TPAAssociationConfig config: configs) {
                config.setId(IdGenerator.generate());
                config.setTenantKey(user.getTenantKey());
                config.setCreator(user.getEmployeeId());
                config.setDeleteType(0);
                config.setCreateTime(DateUtils.getCurrentTimestamp());
            }
            thirdPartyAppConfigDao.batchInsertAssociationConfig(configs);
        }
    }

    /**
     * Flag 1 matches only by belong type and belong id; flag 2 also matches the config's data id.
     * Any other flag, including 0, returns null without a query.
     */
    public TPAAssociationConfig getAssociationConfig(TPAAssociationConfig config, SimpleEmployee user, TPSearchDto tpSearchDto) {
        if(Utils.equals(1, tpSearchDto.getThirdPartyFlag())) {
            return thirdPartyAppConfigDao.getFrontAssociationConfig(config.getBelongType().name(), config.getBelongId(), user.getTenantKey());
        } else if(Utils.equals(2, tpSearchDto.getThirdPartyFlag())) {
            return thirdPartyAppConfigDao.getUserCustomAssociationConfig(config.getDataId(), config.getBelongType().name(), config.getBelongId(), user.getTenantKey());
        }
        return null;
    }

    public void saveOrUpdate(TPAAssociationConfig config, SimpleEmployee user, TPSearchDto tpSearchDto) {
        TPAAssociationConfig configInDB = getAssociationConfig(config, user, tpSearchDto);
        // Only show order and opened are copied onto the stored row, so other fields of the passed
        // config are ignored on update. When no row is found, the passed config itself is inserted
        // and gets a new id.
        if(Util.isNotEmpty(configInDB)) {
            configInDB.setShowOrder(config.getShowOrder());
            configInDB.setOpened(config.getOpened());
            updateAssociationConfig(configInDB);
        } else {
            saveAssociationConfig(config, user);
        }
    }
}
