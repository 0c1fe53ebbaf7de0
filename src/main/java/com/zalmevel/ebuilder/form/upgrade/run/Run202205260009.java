/*
 * Moves date-filter options into separate filter-set records and rewrites date filters stored in
 * view designer configs. Phase one reads date `ListFilter` rows and turns each comma-separated
 * tile option list into `ListFilterSet` rows. It inserts those rows, deletes the filter's other
 * sets, then clears the tile options and batch-updates the filters. Phase two reads each date
 * view's "filter" config and builds a filter set list for every "Date" common filter. It places
 * that list under listFilterDefaultSets and writes the JSON back. Both phases share `getName` for
 * labels and a single try block, so an exception skips everything after it.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 功能描述:
 * 列表日期筛选
 *
 */
public class Run202205260009 implements UpgradeRun {

    /**
     * The beans are fetched by type from `I18nContextUtil` when the instance is constructed.
     */
    private final EbCommonListFilterDao ebCommonlistFilterDao = I18nContextUtil.getBean(EbCommonListFilterDao.class);
    private final EbCommonListFilterSetDao ebCommonlistFilterSetDao = I18nContextUtil.getBean(EbCommonListFilterSetDao.class);
    private final EbCommonViewDesignerDao ebCommonviewDesignerDao = I18nContextUtil.getBean(EbCommonViewDesignerDao.class);
    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    private final EbCommonViewDesignerService ebCommonviewdesignerService = I18nContextUtil.getBean(EbCommonViewDesignerService.class);

    private static final Logger logger = LoggerFactory.getLogger(Run202205260009.class);

    /**
     * 通过中间表filter_set 保存设置的选项
     * 注意:执行此方法时出现的异常只记录日志
     */
    @Override
    public void run() {
        // One try covers both phases. A failure in phase one also prevents phase two from running.
        try {
            //1.获取是时间格式的筛选器
            List<ListFilter> filterList = ebCommonlistFilterDao.getDatelistFilters();
            // Phase one runs only when date filters exist. Either way, the code still goes on to
            // the view designer phase.
            if (Util.isNotEmpty(filterList)) {
                for (int i = 0; i < filterList.size(); i++) {
                    ListFilter filter = filterList.get(i);
                     //默认为展开模式
                    filter.setOptionEnable(1);
                    //默认选项平铺
                    filter.setIsOptionTile(true);
                    filter.setUpdateTime(DateUtil.getTimestamp());
                    String startValue = Util.null2String(filter.getStartValue());
                    String endValue = Util.null2String(filter.getEndValue());
                    // A null or missing default type becomes an empty string before being
                    // converted to an int.
                    int defaultType = Util.getIntValue(Util.null2String(filter.getDefaultType()));
                    boolean isCustomDate = false;
                    //如果开始时间不为为空且默认类型为1 表示为自定义
                    if (Util.isNotEmpty(startValue) && defaultType == 1) {
                        String value = startValue + "," + endValue;
                        filter.setStartValue("customDate");
                        filter.setEndValue(value);
                        isCustomDate = true;
                    }
                    // The split drops trailing empty strings, and `remove("")` drops the first
                    // remaining empty entry. So tile options "" give an empty list, and
                    // "today,thisWeek" gives [today, thisWeek].
                    List<String> optionList = Arrays.asList(filter.getTileOptions().split(","));
                    List<String> tileOptionList = new ArrayList<>(optionList);
                    tileOptionList.remove("");
                    //判断是否含有自定义日期
                    if (isCustomDate && !tileOptionList.contains("customDate")) {
                        tileOptionList.add("customDate");
                    }
                    List<ListFilterSet> filterSetInfo = new ArrayList<>();
                    List<String> ids = new ArrayList<>();
                    // One set row is built per option. Its show order is the option's index, and
                    // its generated id is also collected for the delete below.
                    for (int k = 0; k < tileOptionList.size(); k++) {
                        ListFilterSet filterSet = new ListFilterSet();
                        filterSet.setDateScope(tileOptionList.get(k));
                        filterSet.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
                        filterSet.setCreator(filter.getCreator());
                        filterSet.setId(IdGenerator.generate());
                        // 前端排序
                        filterSet.setShowOrder(k);
                        filterSet.setName(getName(tileOptionList.get(k)));
                        filterSet.setFilterId(filter.getId());
                        filterSet.setDeleteType(0);
                        filterSet.setTenantKey(filter.getTenantKey());
                        filterSetInfo.add(filterSet);
                        ids.add(Util.null2String(filterSet.getId()));
                    }
                    // With no options, nothing is inserted or deleted, so any sets the filter
                    // already has are kept.
                    if (!tileOptionList.isEmpty()) {
                        ebCommonlistFilterSetDao.addListFilterSets(filterSetInfo);
                        // 删除记录不想等的集合(通过集合)
                        ebCommonlistFilterSetDao.deleteListFilterSetNotIn(ids, filter.getId(), filter.getTenantKey());
                    }
                    // The options now live in the filter-set rows, so the inline list is emptied.
                    // This change, like the flags above, is stored only by the batch update after
                    // the loop.
                    filter.setTileOptions("");
                }
                // One batch update writes the enable, tile, time, start/end and tile-option
                // changes for every filter in the list.
                ebCommonlistFilterDao.updateBatchSelective(filterList);
            }
            //1.获取是时间格式的视图
            List<ViewDesigner> viewDesignerList = ebCommonviewDesignerDao.getDateViewFilter();
            if (Util.isNotEmpty(viewDesignerList)) {
                for (int i = 0; i < viewDesignerList.size(); i++) {
                    ViewDesigner viewDesigner = viewDesignerList.get(i);
                    // The view designer's creator and tenant form the user context used both to
                    // read and to write the "filter" config.
                    SimpleEmployee user = new SimpleEmployee();
                    String tenantKey = Util.null2String(viewDesigner.getTenantKey());
                    Long employeeId = Util.getLongValue(Util.null2String(viewDesigner.getCreator()));
                    user.setId(employeeId);
                    user.setTenantKey(tenantKey);
                    //2.取出视图设计器属性
                    List<Map<String, Object>> config = ebCommonviewdesignerService.getConfigByKey(user, "filter", viewDesigner.getViewId());
                    if (Util.isNotEmpty(config)) {
                        // Only the first config map is read and rewritten. Any later entries are
                        // left untouched.
                        Map<String, Object> resultDatas = config.get(0);
                        List<Map<String, Object>> commonFilters = (List<Map<String, Object>>) resultDatas.get("commonFilters");
                        if (Util.isNotEmpty(commonFilters)) {
                            for (int l = 0; l < commonFilters.size(); l++) {
                                Map<String, Object> map = commonFilters.get(l);
                                if (Util.isNotEmpty(map)) {
                                    String fieldType = Util.null2String(map.get("fieldType"));
                                    // The filter id comes from the common filter's "id" entry. It
                                    // becomes the `filterId` of each set built for that filter.
                                    Long filterId = Util.getLongValue(Util.null2String(map.get("id")));
                                    //3该筛选器是否为日期筛选器
                                    if ("Date".equals(fieldType)) {
                                        List<ListFilterSet> listFilterSets = new ArrayList<>();
                                        // The options here are expected to already be a list, so
                                        // no string splitting happens. A value of another type
                                        // fails the cast and ends the run through the catch.
                                        List<String> tileOptionList = (List<String>) map.get("tileOptionList");
                                        if (Util.isNotEmpty(tileOptionList)) {
                                            for (int j = 0; j < tileOptionList.size(); j++) {
                                                ListFilterSet filterSet = new ListFilterSet();
                                                filterSet.setDateScope(tileOptionList.get(j));
                                                filterSet.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
                                                filterSet.setCreator(employeeId);
                                                filterSet.setId(IdGenerator.generate());
                                                // 前端排序
                                                filterSet.setShowOrder(j);
                                                filterSet.setName(getName(tileOptionList.get(j)));
                                                filterSet.setFilterId(filterId);
                                                filterSet.setTenantKey(tenantKey);
                                                filterSet.setDeleteType(0);
                                                listFilterSets.add(filterSet);
                                            }
                                            Map<String, Object> listFilterDefaultSets = (Map<String, Object>) map.get("listFilterDefaultSets");
                                            // `listFilterDefaultSets` is a map inside
                                            // `resultDatas`, so putting the list here changes the
                                            // JSON serialized below. If that map is missing or
                                            // empty, the sets built for this filter are discarded.
                                            if (Util.isNotEmpty(listFilterDefaultSets)) {
                                                listFilterDefaultSets.put("listFilterSets", listFilterSets);
                                            }
                                        }
                                    }
                                }
                            }
                            // The config is written back whenever `commonFilters` is non-empty,
                            // even if none of them was a date filter.
                            String value = JSONObject.toJSONString(resultDatas);
                            ebCommonviewdesignerService.updateViewDesignerByKey(user, viewDesigner.getViewId(), "filter", value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged. The method returns normally, so the caller
            // does not see the failure.
            logger.error("Error:{}", e.getMessage());
        }
    }

    /**
     * Maps a date option key to its localized label, such as "today" to the label for today. An
     * unknown key returns an empty name.
     */
    private String getName(String optionTile) {
        String name = "";
        switch (optionTile) {
            case "today":
                name = SystemEnv.getHtmlLabelName(189873L, "今天");
                break;
            case "tomorrow":
                name = SystemEnv.getHtmlLabelName(189874L, "明天");
                break;
            case "yesterday":
                name = SystemEnv.getHtmlLabelName(189875L, "昨天");
                break;
            case "lastWeek":
                name = SystemEnv.getHtmlLabelName(189876L, "上周");
                break;
            case "nextWeek":
                name = SystemEnv.getHtmlLabelName(189877L, "下周");
                break;
            case "thisMonth":
                name = SystemEnv.getHtmlLabelName(189878L, "本月");
                break;
            case "lastMonth":
                name = SystemEnv.getHtmlLabelName(189879L, "上个月");
                break;
            case "nextMonth":
                name = SystemEnv.getHtmlLabelName(189880L, "下个月");
                break;
            case "thisWeek":
                name = SystemEnv.getHtmlLabelName(189881L, "本周");
                break;
            case "thisSeason":
                name = SystemEnv.getHtmlLabelName(189882L, "本季");
                break;
            case "lastSeason":
                name = SystemEnv.getHtmlLabelName(189883L, "上季度");
                break;
            case "nextSeason":
                name = SystemEnv.getHtmlLabelName(189884L, "下季度");
                break;
            case "thisYear":
                name = SystemEnv.getHtmlLabelName(189885L, "本年");
                break;
            case "firstHalfYear":
                name = SystemEnv.getHtmlLabelName(189886L, "上半年");
                break;
            case "nextHalfYear":
                name = SystemEnv.getHtmlLabelName(189887L, "下半年");
                break;
            case "lastYear":
                name = SystemEnv.getHtmlLabelName(189888L, "去年");
                break;
            case "nextYear":
                name = SystemEnv.getHtmlLabelName(189889L, "明年");
                break;
            case "allDate":
                name = SystemEnv.getHtmlLabelName(189890L, "全部");
                break;
            case "customDate":
                name = SystemEnv.getHtmlLabelName(189891L, "自定义");
                break;
            // Unrecognized keys fall through and keep the empty-string name.
            default:
                break;
        }
        return name;
    }
}
