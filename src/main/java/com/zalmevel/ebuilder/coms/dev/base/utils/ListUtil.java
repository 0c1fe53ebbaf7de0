/*
 * Static helpers for list grouping. They decide whether an option's item count should be computed
 * and format it as a bracketed string. They also add the built-in "all" and "ungrouped" options to
 * a group filter, editing the passed map in place. canCountForConfig's result is meant to be
 * passed as getCountStr's canCount argument. Both methods treat an empty count-update type as
 * "withConditionUpdate".
 */
package com.zalmevel.ebuilder.coms.dev.base.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.base.entity.ListGroupSetEntity;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupTileOptionAllConfig;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListUtil {
    //是否可以统计
    public static boolean canCountForConfig(Object enableShowCountNum, Object showCountNumType, Boolean isInit){
        // An empty enable flag defaults to 1, so counting is on unless a different value is
        // configured.
        Integer enableShowCountNumTemp = Util.isEmpty(enableShowCountNum) ? 1 : Util.getIntValue(Util.null2String(enableShowCountNum));
        String showCountNumTypeTemp = Util.isEmpty(showCountNumType) ? "withConditionUpdate" : Util.null2String(showCountNumType);//默认随条件变化时更新数量
        // Only whether isInit is empty matters here, not its boolean value; a non-empty value
        // marks the first search.
        boolean firstSearch = !Util.isEmpty(isInit);
        // "notUpdate" allows counting only on the first search; any type other than these two
        // strings never allows counting.
        boolean ShowCountNumTypeIsUseful = Util.equals(showCountNumTypeTemp, "withConditionUpdate") || (Util.equals(showCountNumTypeTemp, "notUpdate") && firstSearch);

        boolean canCount = ShowCountNumTypeIsUseful && Util.equals(enableShowCountNumTemp, 1);
        return canCount;
    }

    //获取统计数量
    public static String getCountStr(boolean canCount, Object showCountNumLimit, Object showCountNumType, Boolean isInit, Long count){
        String showCountNumTypeTemp = Util.isEmpty(showCountNumType) ? "withConditionUpdate" : Util.null2String(showCountNumType);
        Integer showCountNumLimitTemp = Util.isEmpty(showCountNumLimit) ? 1 : Util.getIntValue(Util.null2String(showCountNumLimit));
        // Only a limit of exactly 1 (also the default when empty) turns on the 99+ cap.
        boolean isShowCountNumLimit = Util.equals(Integer.valueOf(1),showCountNumLimitTemp);

        // For "notUpdate" on later searches, the "(-99)" marker is returned before canCount is
        // looked at.
        if(Util.equals(showCountNumTypeTemp, "notUpdate") && Util.isEmpty(isInit)){
            return "(-99)";
        }

        // Example: count 150 with canCount true and limit 1 gives "(99+)", with limit 0 gives
        // "(150)", and with canCount false gives "".
        String countStr = "("+ StringUtils.toString(count) + ")";
        if(canCount){
            if(isShowCountNumLimit && count > 99){
                countStr = "(99+)";
            }
        }else{
            countStr =  "";
        }
        return countStr;
    }
    
    /**
     * 增加自定义选项（全部，未分组）配置
     *
     * @param terminalType 终端类型
     * @param groupFilter 分组配置
     * @param isGroupCustom 是否自定义分组
     */
    public static void addCustomOption(TerminalType terminalType, Map<String, Object> groupFilter, boolean isGroupCustom) {
        // 1.如果是系统分组则增加系统选项，自定义分组不增加系统选项
        if (isGroupCustom) {
            // Custom groups get no system options, so groupFilter is left unchanged.
            return;
        }
        // The "listFilterDefaultSets" entry must already be present in groupFilter.
        Map<String, Object> listFilterDefaultSets = (Map<String, Object>) groupFilter.get("listFilterDefaultSets");
        List<Map<String, Object>> listGroupSets = listFilterDefaultSets.containsKey("listGroupSets") ? (List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets") : new ArrayList<Map<String, Object>>();
        if (!listFilterDefaultSets.containsKey("listGroupSets")) {
            // A newly created list is stored back into the map so that the options inserted below
            // stay with the filter.
            listFilterDefaultSets.put("listGroupSets", listGroupSets);
        }
        if(terminalType == TerminalType.PC) {
            // 2.增加“全部”选项
            ListGroupTileOptionAllConfig tileOptionAllConfig = JSONObject.parseObject(JSONObject.toJSONString(listFilterDefaultSets.get("tileOptionAllConfig")), ListGroupTileOptionAllConfig.class);
            // The "all" option is added only on PC, and only when its config is absent or has
            // isShow set to true.
            if (Util.isEmpty(tileOptionAllConfig) || (Util.isNotEmpty(tileOptionAllConfig) && tileOptionAllConfig.getIsShow())) {
                ListGroupSetEntity listGroupSets_all = new ListGroupSetEntity();
                // Id -1 and option id "-1" mark the "all" option; the "ungrouped" option below
                // uses -2.
                listGroupSets_all.setId(-1L);
                listGroupSets_all.setGroupId(com.zalmevel.ebuilder.common.util.Util.getLongValue(StringUtils.toString(groupFilter.get("id"))));
                listGroupSets_all.setOptionId("-1");
                if (Util.isEmpty(tileOptionAllConfig)) {
                    tileOptionAllConfig = new ListGroupTileOptionAllConfig();
                    tileOptionAllConfig.setIsShow(true);
                    tileOptionAllConfig.setShowOrder(0);
                    tileOptionAllConfig.setIsChecked(false);
                }
                listGroupSets_all.setOptionName(SystemEnv.getHtmlLabelName(54218L, "全部"));
                listGroupSets_all.setIsShow(Util.emptyOr(tileOptionAllConfig.getIsShow(), true));
                listGroupSets_all.setShowOrder(Util.emptyOr(tileOptionAllConfig.getShowOrder(), 0));
                listGroupSets_all.setIsChecked(Util.emptyOr(tileOptionAllConfig.getIsChecked(), false));
                // The insert index is the showOrder clamped to the list size. For example,
                // showOrder 5 with 2 existing entries appends at index 2, and showOrder 0 puts the
                // option first.
                listGroupSets.add(listGroupSets_all.getShowOrder() > listGroupSets.size() ? listGroupSets.size() : listGroupSets_all.getShowOrder(), JSONUtil.convertBeanToMap(listGroupSets_all));
            }
        }
        // 3.增加“未分组”选项
        ListGroupTileOptionAllConfig tileOptionNoGroupConfig = JSONObject.parseObject(JSONObject.toJSONString(listFilterDefaultSets.get("tileOptionNoGroupConfig")), ListGroupTileOptionAllConfig.class);
        // Unlike "all", "ungrouped" is added for every terminal type.
        if (Util.isEmpty(tileOptionNoGroupConfig) || (tileOptionNoGroupConfig.getIsShow())) {
            ListGroupSetEntity listGroupSets_noGroup = new ListGroupSetEntity();
            listGroupSets_noGroup.setId(-2L);
            listGroupSets_noGroup.setGroupId(com.zalmevel.ebuilder.common.util.Util.getLongValue(StringUtils.toString(groupFilter.get("id"))));
            listGroupSets_noGroup.setOptionId("-2");
            if (Util.isEmpty(tileOptionNoGroupConfig)) {
                tileOptionNoGroupConfig = new ListGroupTileOptionAllConfig();
                tileOptionNoGroupConfig.setIsShow(true);
                // The default order 99999 is larger than any realistic list size, so the clamp
                // below normally appends this option last.
                tileOptionNoGroupConfig.setShowOrder(99999);
                tileOptionNoGroupConfig.setIsChecked(false);
            }
            listGroupSets_noGroup.setIsShow(Util.emptyOr(tileOptionNoGroupConfig.getIsShow(), true));
            listGroupSets_noGroup.setShowOrder(Util.emptyOr(tileOptionNoGroupConfig.getShowOrder(), 99999));
            listGroupSets_noGroup.setIsChecked(Util.emptyOr(tileOptionNoGroupConfig.getIsChecked(), false));
            listGroupSets_noGroup.setOptionName(SystemEnv.getHtmlLabelName(92003L, "未分组"));
            // This runs after "all" may have been inserted, so that entry counts toward the list
            // size when the position is clamped.
            listGroupSets.add(listGroupSets_noGroup.getShowOrder() > listGroupSets.size() ? listGroupSets.size() : listGroupSets_noGroup.getShowOrder(), JSONUtil.convertBeanToMap(listGroupSets_noGroup));
        }
    }
}
