/*
 * Saves a batch of mark settings for the caller's tenant. Entries without an id get a generated
 * id, creator, tenant key and create time, and are inserted. Entries with an id get an update time
 * and are updated only if a row with that id already exists under the caller's tenant. Afterwards,
 * back-source settings of the same objects whose ids were not submitted get delete type 3.
 */
package com.zalmevel.ebuilder.form.mark.cmd;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.entity.MarkSourceType;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkSetRequest;
import com.zalmevel.ebuilder.form.mark.service.EbuilderMarkSetService;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SaveEbuilderMarkSetListCmd {
    private static final Logger log = LoggerFactory.getLogger(SaveEbuilderMarkSetListCmd.class);

    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;

    @Autowired
    private EbuilderMarkSetService ebuilderMarkSetService;

    /**
     * 批量保存标记设置
     *
     * @param user
     * @param ebuilderMarkSetRequest
     * @return
     */
    public EbuilderMarkSetRequest SaveEbuilderMarkSetList(User user, EbuilderMarkSetRequest ebuilderMarkSetRequest) {

        // A null list counts as empty, so nothing is saved, and the delete step is skipped because
        // no object ids are collected.
        List<EbuilderMarkSet> ebuilderMarkSetList = Optional.ofNullable(ebuilderMarkSetRequest.getEbuilderMarkSetList()).orElse(Collections.emptyList());
        log.info("SaveEbuilderMarkSetListCmd>>>>>>ebuilderMarkSetList.size():{}",ebuilderMarkSetList.size());
        List<EbuilderMarkSet> addList = Lists.newArrayListWithExpectedSize(ebuilderMarkSetList.size());
        List<EbuilderMarkSet> updateList = Lists.newArrayListWithExpectedSize(ebuilderMarkSetList.size());
        List<String> ids = new ArrayList<>();
        ebuilderMarkSetList.forEach(ebuilderMarkSet -> {
            // Every submitted entry, new or existing, is stored with forbidEdit set to 1.
            ebuilderMarkSet.setForbidEdit(1);
            Long id = ebuilderMarkSet.getId();
            // An entry whose id is empty is treated as new.
            if(StringUtils.isEmpty(id)){
                ebuilderMarkSet.setId(IdGenerator.generate());
                ebuilderMarkSet.setCreator(user.getEmployeeId());
                ebuilderMarkSet.setTenantKey(user.getTenantKey());
                ebuilderMarkSet.setCreateTime(DateUtils.getCurrentTimestamp());
                addList.add(ebuilderMarkSet);
            }else {
                ebuilderMarkSet.setUpdateTime(DateUtils.getCurrentTimestamp());
                updateList.add(ebuilderMarkSet);
            }
            // Ids are collected after new ones are generated, so freshly inserted rows are kept
            // out of the delete step. For example, submitting [new, 42] yields the generated id
            // and "42".
            ids.add(Util.null2String(ebuilderMarkSet.getId()));
        });
        log.info("SaveEbuilderMarkSetListCmd>>>>>>addList.size():{}",addList.size());
        if (CollectionUtils.isNotEmpty(updateList)) {
            List<Long> updateIds = updateList.stream().map(EbuilderMarkSet::getId).collect(Collectors.toList());
            LambdaQueryWrapper<EbuilderMarkSet> tenantQuery = new LambdaQueryWrapper<>();
            // Only the ids of rows that match both a submitted id and the caller's tenant key are
            // selected.
            tenantQuery.select(EbuilderMarkSet::getId).in(EbuilderMarkSet::getId, updateIds).eq(EbuilderMarkSet::getTenantKey, user.getTenantKey());
            Set<Long> tenantIds = ebuilderMarkDao.selectList(tenantQuery).stream().map(EbuilderMarkSet::getId).collect(Collectors.toSet());
            // Entries whose id was not found under the caller's tenant are dropped without notice.
            // For example, with update ids 42 and 43 and only 42 found, 43 is not updated.
            updateList.removeIf(e -> !tenantIds.contains(e.getId()));
        }
        log.info("SaveEbuilderMarkSetListCmd>>>>>>updateList.size():{}",updateList.size());
        if (CollectionUtils.isNotEmpty(addList)) {
            // Writes are sent in batches of 200.
            ebuilderMarkSetService.saveBatch(addList,200);
        }
        if (CollectionUtils.isNotEmpty(updateList)) {
            ebuilderMarkSetService.updateBatchById(updateList,200);
        }
        //删除列表所属表单中不在列表中的后台编号设置
        Set<Long> objIds = ebuilderMarkSetList.stream().map(EbuilderMarkSet::getObjId).collect(Collectors.toSet());
        if (!objIds.isEmpty()) {
            LambdaUpdateWrapper<EbuilderMarkSet> lambdaUpdateWrapper = new LambdaUpdateWrapper<>();
            // Matches rows of the caller's tenant whose object id is among those submitted, whose
            // source type is BACK and whose id is not in the submitted list.
            lambdaUpdateWrapper.eq(EbuilderMarkSet::getTenantKey, user.getTenantKey()).in(EbuilderMarkSet::getObjId, objIds).eq(EbuilderMarkSet::getMarkSourceType, MarkSourceType.BACK.getValue()).notIn(EbuilderMarkSet::getId, ids).set(EbuilderMarkSet::getDeleteType, 3);
            // With a null entity, only the column set in the wrapper is written.
            ebuilderMarkDao.update(null, lambdaUpdateWrapper);
        }


        // The same request is returned, and new entries now carry their generated ids and
        // timestamps, because they were changed in place.
        return ebuilderMarkSetRequest;

    }

}
