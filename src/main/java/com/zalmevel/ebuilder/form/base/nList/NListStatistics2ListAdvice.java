/*
 * Keeps the listStatistics entry of a list component's config in step with the stored list and its
 * statistics rows. onSave reads that entry, writes the statistics position and manual-load flag to
 * the list record, and sends each statistics row to a batch add, delete or update according to its
 * operation marker. It then writes the surviving rows back into the config with their markers
 * cleared and evicts two cache keys for the list. replace swaps the entry for a placeholder token
 * that onSave treats as "unchanged", and onQuery builds the entry from stored data through the
 * statistics utility.
 */
package com.zalmevel.ebuilder.form.base.nList;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigDto;
import com.zalmevel.ebuilder.designer.api.rest.enums.Operation;
import com.zalmevel.ebuilder.form.base.annotation.Async;
import com.zalmevel.ebuilder.form.base.annotation.EbFunction;
import com.zalmevel.ebuilder.form.base.entity.eblist.EbNlistStatisticsDTO;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntityMul;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListStatisticsUtil;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.enums.EbFunctionEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * @description: 核算栏依赖于列表组件，控制与列表组件同步
 **/
@Component
@Async()
@Order(2)
@EbFunction(EbFunctionEnum.nListStatistic2List)
public class NListStatistics2ListAdvice implements INListConfigAdvice {

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private NListStatisticsUtil nListStatisticsUtil;

    @Autowired
    private EbCache ebCache;

    /**
     * Runs in a transaction that rolls back on any Exception, so the list update and the
     * statistics batch writes commit or fail together.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void onSave(NListConfigDto rawConfig) {
        Map<String, Object> configMap = rawConfig.getConfig();
        // A missing operation, a delete or an empty config leaves nothing to sync.
        if (rawConfig.getOperation() == null || rawConfig.getOperation() == Operation.DELETE || Util.isEmpty(configMap)) {
            return;
        }
        // Still holding the placeholder written by replace means the client sent the entry back
        // untouched, so stored rows stay as they are.
        if (Util.isEmpty(configMap.get("listStatistics"))
            || Util.equals("${listStatistics}$",
            Util.null2String(configMap.get("listStatistics")))) {
            return;
        }

        SimpleEmployee user = UserUtils.getCurrentEmp();
        // Without a list id there is no list row to update, so the method stops here.
        Long listId = NListUtil.getListIdByConfig(rawConfig.getConfig());
        if (Util.isEmpty(listId)) {
            return;
        }

        // A mobile config with a related component only copies that component's listStatistics
        // value into this config and returns; no rows are written and no cache is evicted on this
        // path.
        if (rawConfig.getTerminalType() == TerminalType.MOBILE && rawConfig.getRelationComp() != null) {
            ConfigDto relationComp = rawConfig.getRelationComp();
            configMap.put("listStatistics", relationComp.getConfig().get("listStatistics"));
            return;
        }

        // Serialising and re-parsing the value turns either a raw map or an already-typed object
        // into an EbNlistStatisticsDTO.
        EbNlistStatisticsDTO ebNlistStatisticsDTO =
            JSONUtil.parse(
                JSONUtil.stringify(configMap.get("listStatistics")),
                EbNlistStatisticsDTO.class);

        String statisticsPosition = ebNlistStatisticsDTO.getStatisticsPosition();
        Boolean statisticsManualLoad = ebNlistStatisticsDTO.getStatisticsManualLoad();
        // A partial ListPO holds only the id, statistics position and manual-load flag that
        // updateById is given.
        ListPO listPO = new ListPO();
        listPO.setStatisticsPosition(statisticsPosition);
        listPO.setStatisticsManualLoad(statisticsManualLoad);
        listPO.setId(listId);
        listBaseService.updateById(listPO);

        List<ListStatisticsInfoEntityMul> statisticsList = ebNlistStatisticsDTO.getStatisticsList();
        // With no statistics rows, both cache entries are still evicted so the new position and
        // flag are read back; no rows are added, deleted or updated.
        if (CollectionUtils.isEmpty(statisticsList)) {
            ebCache.del(CacheKeyPrefixEnum.listStatisticsDao.getKey(listId));
            ebCache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
            return;
        }
        // 显示顺序
        for (int i = 0; i < statisticsList.size(); i++) {
            // Show order is the index in the incoming list, counted before deleted rows are
            // filtered out; for [A, B marked DELETE, C], A gets 0 and C gets 2.
            statisticsList.get(i).setShowOrder(i);
            statisticsList.get(i).setListId(listId);
        }
        // 新增核算栏
        List<ListStatisticsInfoEntityMul> addStatisticsList = statisticsList.stream().filter(statistics ->
            "CREATE".equals(statistics.getOperation())).collect(Collectors.toList());
        // Rows marked CREATE are inserted in one batch on behalf of the current employee.
        if (!CollectionUtils.isEmpty(addStatisticsList)) {
            nListStatisticsUtil.batchAddStatistics(addStatisticsList, user);
        }
        // 删除核算栏
        List<Long> deleteStatisticsId = statisticsList.stream().filter(statistics ->
            "DELETE".equals(statistics.getOperation())).map(ListStatisticsInfoEntityMul::getId).collect(Collectors.toList());
        // Deletion is by id only; the rest of each DELETE row is ignored.
        if (!CollectionUtils.isEmpty(deleteStatisticsId)) {
            nListStatisticsUtil.deleteStatistics(deleteStatisticsId, user);
        }
        // 更新核算栏
        List<ListStatisticsInfoEntityMul> updateStatisticsList = statisticsList.stream().filter(statistics ->
            "UPDATE".equals(statistics.getOperation())).collect(Collectors.toList());
        // Rows marked UPDATE are written in one batch after creates and deletes have run.
        if (!CollectionUtils.isEmpty(updateStatisticsList)) {
            nListStatisticsUtil.batchUpdateStatistics(updateStatisticsList, user);
        }

        // 配置中只保留未删除的核算栏，并清空操作标记
        List<ListStatisticsInfoEntityMul> newStatisticList = statisticsList.stream()
            .filter(statistics -> !"DELETE".equals(statistics.getOperation()))
            .collect(Collectors.toList());
        // Clearing the markers to an empty string means resaving this config unchanged matches
        // none of CREATE, DELETE or UPDATE, so no rows change.
        newStatisticList.forEach(listStatisticsInfoEntityMul -> listStatisticsInfoEntityMul.setOperation(""));
        ebNlistStatisticsDTO.setStatisticsList(newStatisticList);
        // The cleaned DTO replaces the raw value in the caller's config map, so the saved config
        // holds only surviving rows.
        configMap.put("listStatistics", ebNlistStatisticsDTO);
        // Both cache keys are evicted after the writes so later reads load the new statistics and
        // list settings.
        ebCache.del(CacheKeyPrefixEnum.listStatisticsDao.getKey(listId));
        ebCache.del(CacheKeyPrefixEnum.listDao.getKey(listId));

    }

    @Override
    public Map<String, Object> onQuery(NListConfigDto rawConfig) {
        Map<String, Object> configMap = rawConfig.getConfig();
        SimpleEmployee user = UserUtils.getCurrentEmp();
        Long listId = NListUtil.getListIdByConfig(configMap);
        // The list id comes from the config, and the config map is passed through to the utility,
        // which returns the map handed back to the caller.
        return nListStatisticsUtil.onQueryByListId(listId, user, configMap);
    }

    @Override
    public void replace(NListConfigDto rawConfig) {
        Map<String, Object> configMap = rawConfig.getConfig();
        if (Util.isNotEmpty(configMap)) {
            // The token written here is the same one onSave checks for to skip syncing.
            configMap.put("listStatistics", "${listStatistics}$");
        }
    }

}
