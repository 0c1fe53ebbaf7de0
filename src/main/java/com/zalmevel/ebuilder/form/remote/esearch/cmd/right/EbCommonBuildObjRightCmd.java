/*
 * Builds the permission map that is returned to the search service for the requested object ids.
 * The inherited filterEnableObjIds first narrows the ids to objects with full search enabled.
 * fullSearchDao then supplies each object's settings, whose enableRight chooses between the
 * inherited buildGeneralRight and a fixed EVERYONE entry. The result is keyed by object id, and
 * the request and the result are each logged through writeLog suppliers.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.right;

import com.google.common.collect.Maps;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.fullsearch.FullSearchDao;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.common.EbCommonEB4ESCommonRightCmd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 构建返回es的数据源结果集
 *
 */
@Component
public class EbCommonBuildObjRightCmd extends EbCommonEB4ESCommonRightCmd {

    @Autowired
    private FullSearchDao fullSearchDao;

    public Map<String, Map<String, List<String>>> exec(String tenantKey, Long employeeId, Collection<String> ids, Object... obj) {
        writeLog(() -> "ESreuqest=buildObjRight=tenantKey:" + tenantKey + ",employeeId:" + employeeId + ",ids:" + JSONUtil.stringify(ids));

        // 需要先过滤是否开启全文检索
        List<String> filterIds = new ArrayList<>(filterEnableObjIds(ids, tenantKey));

        // When no id passes the enable filter, an empty map is returned without querying the
        // settings.
        if (CollectionUtils.isEmpty(filterIds)) {
            return new HashMap<>(1);
        }

        Map<String, Map<String, List<String>>> rightResultMap = Maps.newHashMapWithExpectedSize(filterIds.size());
        List<FullSearchInfoEntity> entityList = Optional.ofNullable(fullSearchDao.getFullSearchInfoList(filterIds, tenantKey))
                .orElse(new ArrayList<>());
        // Collectors.toMap throws if two settings rows share an objId.
        Map<String, FullSearchInfoEntity> entityMap = entityList.stream()
                .collect(Collectors.toMap(e -> Util.null2String(e.getObjId()), e -> e));
        filterIds.forEach(e -> {
            // Defaults to 1, so an object with no settings row gets the general rights.
            int enableRight = 1;
            if (Util.isNotEmpty(entityMap.get(e))) {
                FullSearchInfoEntity entity = entityMap.get(e);
                enableRight = entity.getEnableRight();
            }
            Map<String, List<String>> generalRight = new HashMap<>();
            // Only the exact value 1 builds general rights; any other value, such as 0, gives the
            // fixed entry.
            if (enableRight == 1) {
                generalRight = buildGeneralRight(Util.getLongValue(e), tenantKey);
            } else {
                // The fixed entry lists the two literal values under EVERYONE and tags the
                // object's own id under EB_OBJID.
                List<String> rightList = new ArrayList<>();
                rightList.add("#0~999");
                rightList.add("1");
                generalRight.put("EVERYONE", rightList);
                generalRight.put("EB_OBJID", Collections.singletonList(e));
            }

            // Only an empty buildGeneralRight result can be skipped here, because the fixed branch
            // always fills two keys, so such ids are absent from the returned map.
            if (!CollectionUtils.isEmpty(generalRight)) {
                rightResultMap.put(e, generalRight);
            }
        });
        writeLog(() -> "ESreturn=buildObjRight=filterIds:" + JSONUtil.stringify(filterIds) + "," +
                "rightResultMap:" + JSONUtil.stringify(rightResultMap));
        return rightResultMap;
    }
}
