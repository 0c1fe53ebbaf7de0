/*
 * Syncs the button settings in an NList config into the stored buttons of the list's main-table
 * object, then drops that object's button caches; queries are handed to NListButtonUtil. Saving
 * reads the list id from the config and loads the list for the current user's tenant. It stops
 * unless that list's view type is NList. Config buttons are matched by id to stored buttons, and
 * only matches that already hold a show-position string are rewritten, all in one batch update.
 * replace does nothing.
 */
package com.zalmevel.ebuilder.form.base.nList;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.annotation.Async;
import com.zalmevel.ebuilder.form.base.annotation.EbFunction;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListButtonUtil;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.enums.EbFunctionEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * NList转ebList-NlistButton转ebListButton
 */
@Component
@Async
@Order(2)
@EbFunction(EbFunctionEnum.nListButton2List)
public class NListButton2ListAdvice implements INListConfigAdvice {

    @Autowired
    private NListButtonUtil nListButtonUtil;
    @Autowired
    private EbCache ebCache;
    @Autowired
    private ButtonBaseService buttonBaseService;
    @Autowired
    private ListBaseService listBaseService;
    @Autowired
    private NListUtil nListUtil;

    @Override
    public void onSave(NListConfigDto rawConfig) {
        // A null flag counts as false, so saving goes ahead unless the config sets doNotOnSave to
        // true.
        Boolean doNotOnSave = Util.emptyOr(rawConfig.getDoNotOnSave(), false);
        if (doNotOnSave) {
            return;
        }
        Map<String, Object> configMap = rawConfig.getConfig();
        if (Util.isEmpty(configMap)) {
            return;
        }
        Long listId = NListUtil.getListIdByConfig(configMap);
        SimpleEmployee user = UserUtils.getCurrentEmp();
        ListPO listPO = listBaseService.getById(listId, user.getTenantKey());
        if (Util.isEmpty(listPO)) {
            return;
        }
        EBListType viewType = listPO.getViewType();
        // Hidden lists created by NListCompId2ListIdAdvice have type NListHide, so they stop here
        // and their buttons are left alone.
        if (!EBListType.NList.equals(viewType)) {
            return;
        }
        Long objId = nListUtil.getMainTableObjIdByConfig(configMap, user.getTenantKey());
        //拿到所有按钮,并转换成map
        List<ButtonPO> buttonList = Util.emptyOr(buttonBaseService.getButtonListByObjId(objId, user), new ArrayList<>());
        // Collectors.toMap throws IllegalStateException if two stored buttons share an id.
        Map<Long, ButtonPO> buttonPOMap = buttonList.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
        //拿到所有listbutton的按钮
        Map<String, Object> listButtonMap = (Map<String, Object>) configMap.get("buttonConfig");
        //更新按钮表的按钮
        if (Util.isNotEmpty(listButtonMap) && listButtonMap.get("btns") instanceof List) {
            // Each entry is a map holding the button's id, its enable value and its showPosition
            // list.
            List<Map<String, Object>> buttons = (List<Map<String, Object>>) listButtonMap.get("btns");
            if (Util.isNotEmpty(buttonList)) {
                List<ButtonPO> updateButtonList = new ArrayList<>();
                for (Map<String, Object> buttonMap : buttons) {
                    String buttonId = Util.null2String(buttonMap.get("id"));
                    // Only the values 0 and 1 are acted on below; any other value keeps whatever
                    // the key path decides.
                    int enable = Util.getIntValue(buttonMap.get("enable"));
                    List<String> showPosition = (List<String>) buttonMap.get("showPosition");
                    // A config id with no stored button gives null here, and that entry is
                    // skipped.
                    ButtonPO buttonPO = buttonPOMap.get(Util.getLongValue(buttonId));
                    //构造更新按钮
                    ButtonPO updateButton = new ButtonPO();
                    // The update entity carries only the id and, below, the new show-position
                    // string.
                    updateButton.setId(Util.getLongValue(buttonId));
                    if (Util.isNotEmpty(buttonPO)) {
                        String oldShowPostion = buttonPO.getShowPosition();
                        if (Util.isNotEmpty(oldShowPostion)) {
                            // The stored show position is a JSON object with one entry per list,
                            // keyed "<listId>_table"; for list 42 the key is "42_table".
                            JSONObject ebShowPosition = JSONUtil.parse(oldShowPostion, JSONObject.class);
                            // An existing entry is overwritten with the configured positions, or
                            // with an empty list when none are given, and is then emptied if
                            // enable is 0.
                            if (ebShowPosition.containsKey(listId + "_table")) {
                                ebShowPosition.put(listId + "_table", Util.emptyOr(showPosition, Collections.emptyList()));
                                //是不启用
                                if (enable == 0) {
                                    ebShowPosition.put(listId + "_table", Collections.emptyList());
                                }
                            } else {
                                //如果之前没配置,这次配了
                                if (enable == 1) {
                                    // With no entry yet, enable 1 adds the configured positions
                                    // and enable 0 adds an empty list; any other value adds
                                    // nothing, but the JSON is still rewritten and queued.
                                    ebShowPosition.put(listId + "_table", Util.emptyOr(showPosition, Collections.emptyList()));
                                } else if (enable == 0) {
                                    //如果之前没配置,这次不配
                                    ebShowPosition.put(listId + "_table", Collections.emptyList());
                                }
                            }
                            // Every matched button with a show-position string is queued, even
                            // when its JSON did not change.
                            updateButton.setShowPosition(JSONUtil.stringify(ebShowPosition));
                            updateButtonList.add(updateButton);
                        }
                    }
                }
                //批量更新按钮
                buttonBaseService.updateBatchById(updateButtonList);
            }
        }
        //清理下按钮缓存
        ebCache.del(CacheKeyPrefixEnum.getButtons.getKey(objId));
        // Both caches are cleared by object id once the list passes the NList check, even if no
        // button was updated.
        ebCache.del(CacheKeyPrefixEnum.NlistButton.getKey(objId));
    }

    @Override
    public Map<String, Object> onQuery(NListConfigDto rawConfig) {
        Map<String, Object> configMap = rawConfig.getConfig();
        SimpleEmployee user = UserUtils.getCurrentEmp();
        Long listId = NListUtil.getListIdByConfig(configMap);
        // Unlike onSave, this neither loads the list nor checks its view type.
        return nListButtonUtil.onQueryByListId(listId,user,configMap);
    }


    @Override
    public void replace(NListConfigDto rawConfig) {
    }
}
