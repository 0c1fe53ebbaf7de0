/*
 * Turns a third-party mark setting on or off for one target and records the change in the
 * operation log. The config row is looked up by the target id: an existing row gets the new flag
 * and update time, and a missing row is inserted with a new generated id and the caller's employee
 * and tenant. For type "cus" the flag is also written to the workflow mark definition through the
 * DAO. Afterwards the current eLog context, if any, gets the target, the group and a derived old
 * and new use value for the @Elog record.
 */
package com.zalmevel.ebuilder.form.mark.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderTpaMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderTpaMarkSetConfig;
import com.zalmevel.ebuilder.form.mark.service.EbuilderTpaMarkSetService;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyLog;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class EbuilderTpaMarkSetServiceImpl extends EbBaseServiceImpl<EbuilderTpaMarkDao, EbuilderTpaMarkSetConfig> implements EbuilderTpaMarkSetService {

    @Autowired
    private EbuilderTpaMarkDao ebuilderTpaMarkDao;

    private static final Logger logger = LoggerFactory.getLogger(EbuilderTpaMarkSetServiceImpl.class);


    @Override
    @Elog(module = "form", function = "markSet", operateType = "1",
            operateTypeName = "222541", groupid = "MarkSet_tpa", groupName = "219609")
    public void updateEbMarkStatus(@ElogPrimaryKey Long objId,Long targetId, Integer isUse, String type, User user) {
        QueryWrapper<EbuilderTpaMarkSetConfig> qw = new QueryWrapper<>();
        // Only the id column is selected, so the returned entity carries the id plus the two
        // values set below. This is an existence check and an update carrier, not a full copy of
        // the row.
        qw.lambda()
                .select(EbuilderTpaMarkSetConfig::getId)
                .eq(EbuilderTpaMarkSetConfig::getBelongId, targetId);
        // selectOne expects at most one config row per belongId. If more than one row matches,
        // MyBatis throws.
        EbuilderTpaMarkSetConfig ebuilderTpaMarkSetConfig = ebuilderTpaMarkDao.selectOne(qw);
        if(Util.isNotEmpty(ebuilderTpaMarkSetConfig)){
            ebuilderTpaMarkSetConfig.setOpened(isUse);
            ebuilderTpaMarkSetConfig.setUpdateTime(DateUtils.getCurrentTimestamp());
            UpdateWrapper<EbuilderTpaMarkSetConfig> uw = new UpdateWrapper<>();
            // The update is filtered by belongId rather than the primary key, so it hits every row
            // stored for this target.
            uw.lambda().eq(EbuilderTpaMarkSetConfig::getBelongId,targetId);
            ebuilderTpaMarkDao.update(ebuilderTpaMarkSetConfig,uw);
        }else{
            EbuilderTpaMarkSetConfig newConfig = new EbuilderTpaMarkSetConfig();
            newConfig.setId(IdGenerator.generate());
            newConfig.setCreateTime(DateUtils.getCurrentTimestamp());
            newConfig.setUpdateTime(DateUtils.getCurrentTimestamp());
            newConfig.setOpened(isUse);
            newConfig.setBelongId(targetId);
            newConfig.setObjId(objId);
            // The caller's user must be non-null here. It is also dereferenced later for the
            // tenant key.
            newConfig.setCreator(user.getEmployeeId());
            newConfig.setTenantKey(user.getTenantKey());
            ebuilderTpaMarkDao.insert(newConfig);
        }
        // Only type "cus" also pushes the flag to the workflow mark definition. The config row is
        // written for every type.
        if(Util.equalsIgnoreCase("cus",type)){
            ebuilderTpaMarkDao.updateWfpMarkDefUse(targetId,isUse,user.getTenantKey());
        }
        /*********eLog记录操作日志 start *********/
        try {
            LoggerContext<ThirdPartyLog> loggerContext = ElogUtils.currentElogContext();
            // No context means there is no active eLog record to enrich, so nothing is attached.
            if (loggerContext != null) {
                loggerContext.setTargetId(Util.null2String(objId));
                loggerContext.setGroupId("MarkSet_tpa");
                loggerContext.setCustomInfo(new ThirdPartyLog(targetId));
                loggerContext.setTargetName("222559");
                MarkDefEntity markDefEntity = new MarkDefEntity();
                markDefEntity.setUse(isUse);
                MarkDefEntity oldMarkDefEntity = new MarkDefEntity();
                // The previous state is not read from the database but inferred as the opposite
                // flag. For example, isUse 1 logs old 0 and new 1, and any other isUse logs old 1.
                oldMarkDefEntity.setUse(Util.equals(Integer.valueOf(1),isUse) ? 0 : 1);
                loggerContext.setOldValues(oldMarkDefEntity);
                loggerContext.setNewValues(markDefEntity);
            }
        }catch (Exception e){
            logger.error("updateEbMarkStatus>>>>error:{}",e);
        }

    }

}
