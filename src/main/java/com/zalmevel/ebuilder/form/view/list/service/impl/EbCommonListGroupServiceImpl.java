/*
 * Builds and saves the grouping setup of a list view: which fields can group it, which group
 * options appear and in what colour, and the stored group rows. getGroupFields turns
 * comma-separated object ids into field choices. getGroupOptionsInfo merges the saved group rows
 * for a list and view type with the field's current options and colour style, appends options not
 * yet saved and drops deleted ones. saveOrUpdateListGroup deletes and rebuilds the group rows and
 * group info for a list and view type. It writes an operation log whose old and new values both
 * come from getListGroups.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListGroupDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListGroupBsRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListGroupService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonListGroupServiceImpl")
public class EbCommonListGroupServiceImpl implements EbCommonListGroupService {
    private static final Logger logger = LoggerFactory.getLogger(EbCommonListGroupServiceImpl.class);
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private EbCommonListGroupDao ebCommonlistGroupDao;
    @Autowired
    private GroupDao GroupDao;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private EbCommonListLogUtil ebCommonlogUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Delegates with thirdPartyFlag fixed at 1.
     */
    @Override
    public List<Map<String, String>> getGroupFields(String objIds, String tenantKey) {
        return getGroupFields(objIds, tenantKey, 1);
    }

    /**
     * Loads every field of the given objects for the current employee and keeps the ones whose
     * complexId is not positive. For each one it returns a map of id, objId and content, taken
     * from id, obj_id and show_name.
     */
    @Override
    public List<Map<String, String>> getGroupFields(String objIds, String tenantKey, Integer thirdPartyFlag) {
        if (StringUtils.isEmpty(objIds)) {
            return new ArrayList<>();
        }
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // Whitespace around commas is dropped and trailing empty tokens vanish, so "1, 2 ,3,"
        // gives 1, 2 and 3. An inner empty token, as in "1,,2", makes Long.valueOf throw.
        String[] stringArray = objIds.split("\\s*,\\s*");
        List<Long> longList = Arrays.stream(stringArray).map(Long::valueOf).collect(Collectors.toList());
        List<Map<String,Object>> fields=fieldPublicDao.getAllFieldsByObjIdMap(longList,user,thirdPartyFlag);
        List<Map<String, String>> groupFields = new ArrayList<>();
        for (Map<String, Object> field : fields) {
            //判断非明细类型
            Long complexId = Util.getLongValue(Util.null2String(field.get("complexId")), 0L);
            if (complexId <= 0) {
                Map<String, String> groupField = new HashMap<>();
                groupField.put("id", Util.null2String(field.get("id")));
                groupField.put("objId", Util.null2String(field.get("obj_id")));
                groupField.put("content", Util.null2String(field.get("show_name")));
                groupFields.add(groupField);
            }
        }

        return groupFields;
    }

    /**
     * Returns the group entries for a list view, named and coloured from the group field's current
     * options, or an empty list when an input is empty, the field is missing or the field is
     * multi-select.
     */
    @Override
    public List<ListGroup> getGroupOptionsInfo(@ElogPrimaryKey Long listId, Long groupField, String viewType, User user, boolean isAll, Integer colorShowType) {
        List<ListGroup> listGroups = new ArrayList();
        if (StringUtils.isEmpty(groupField) || StringUtils.isEmpty(viewType) || StringUtils.isEmpty(listId)) {
            return listGroups;
        } else {
            Field groupFieldInfo = null;
            // A groupField of 0 or less skips the field lookup and the whole option merge below,
            // so the saved rows come back unchanged.
            if (groupField > 0) {
                groupFieldInfo = fieldPublicDao.getFieldById(groupField, user.getTenantKey());
                //当字段不存在，或者是多选时不需要获取options
                if (Objects.isNull(groupFieldInfo) || groupFieldInfo.getMultiSelect()) {
                    return listGroups;
                }
            }
            listGroups = ebCommonlistGroupDao.getGroupOptionsInfo(listId, groupField, viewType, user.getTenantKey(), isAll);
            Map<String, Object> Groups = GroupDao.getGroupinfo(listId, viewType);
            // A null colorShowType takes the saved mode. A passed mode that differs from the saved
            // one is replaced by it unless it is 1. For example, with saved mode 0, passing 2
            // yields 0 and passing 1 yields 1.
            if (Groups != null) {
                if (colorShowType == null) {
                    colorShowType = (Integer) Groups.get("colorShowType");
                }
                Integer SAVEcolorShowType = (Integer) Groups.get("colorShowType");
                if (!Objects.equals(SAVEcolorShowType, colorShowType) && !Objects.equals(colorShowType, 1)) {
                    colorShowType = SAVEcolorShowType;
                }
            }
            String allGroupName = SystemEnv.getHtmlLabelName(92000L, "全部");
            if (groupField > 0) {
                // With no saved rows, a single entry with option id -1 is added so the view still
                // has one group before the field's options are appended.
                if (listGroups.size() == 0) {
                    ListGroup defaultGroup = new ListGroup(-1L, allGroupName, true, true, "#666", viewType);
                    listGroups.add(defaultGroup);
                }
                List<Map<String, Object>> colorOptions = ebCommonlistGroupDao.getColorOptions(groupField, user.getTenantKey());
                // Each saved entry takes its name from the matching option. Its colour follows the
                // mode: 0 clears it, 1 uses OptionBackground from style_config or clears it when
                // style_config is empty, and any other mode keeps the saved colour.
                for (ListGroup listGroup : listGroups) {
                    if (Util.null2String(listGroup.getOptionId()).equals("-1")) {
                        listGroup.setOptionName(allGroupName);
                        // colorShowType may still be null here, when no group info is saved and
                        // none was passed in; then no grey is applied.
                        if (Objects.equals(colorShowType, 0) || Objects.equals(colorShowType, 1)) {
                            listGroup.setColor("#666");
                        }
                        continue;
                    }
                    for (Map<String, Object> optionMap : colorOptions) {
                        String optionid = Util.null2String(optionMap.get("id"));
                        if (Util.null2String(listGroup.getOptionId()).equals(optionid)) {
                            String name = Util.null2String(optionMap.get("name"));
                            String styleConfig = Util.null2String(optionMap.get("style_config"));
                            listGroup.setOptionName(name);
                            if (Objects.equals(colorShowType, 0)) {
                                listGroup.setColor("");
                                break;
                            } else if (Objects.equals(colorShowType, 1)) {
                                if (!"".equals(styleConfig)) {
                                    try {
                                        JSONObject jsonObject = JSON.parseObject(styleConfig);
                                        listGroup.setColor(Util.null2String(jsonObject.get("OptionBackground")));
                                    } catch (Exception e) {
                                        // A style_config that does not parse is only logged, and
                                        // the entry keeps its saved colour.
                                        logger.error("error", e);
                                    }
                                    break;
                                }
                                listGroup.setColor("");
                            }
                            break;
                        }
                    }
                }

                // Deleted option ids are collected as ",a,b" and closed with a trailing comma
                // below. The lookup for ",id," then matches whole ids only: with ",12," the entry
                // with option 1 is not removed.
                String delIds = "";
                for (Map<String, Object> optionMap : colorOptions) {
                    String optionId = Util.null2String(optionMap.get("id"));
                    String is_delete = Util.null2String(optionMap.get("is_delete"));
                    if ("1".equals(is_delete)) {
                        delIds = delIds + "," + optionId;
                        continue;
                    }
                    // Live options with no saved entry are appended after the saved ones, so newly
                    // added field options still show up. In mode 0 they get no colour.
                    if (!isInGroupInfo(listGroups, optionId)) {
                        String optionName = Util.null2String(optionMap.get("name"));
                        String styleConfig = Util.null2String(optionMap.get("style_config"));
                        ListGroup listGroup = new ListGroup(Long.valueOf(optionId), optionName, true, false, "", viewType);
                        if (listGroups.size() == 0) {
                            listGroup.setDefaultChecked(true);
                        }
                        if (!"".equals(styleConfig) && !Objects.equals(colorShowType, 0)) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(styleConfig);
                                listGroup.setColor(Util.null2String(jsonObject.get("OptionBackground")));
                            } catch (Exception e) {
                                logger.error("error", e);
                            }
                        }
                        listGroups.add(listGroup);
                    }
                }
                // Saved entries whose option is now marked deleted are removed. The iterator is
                // used so that removing while looping does not throw.
                if (!Util.isEmpty(delIds)) {
                    delIds += ",";
                    for (Iterator<ListGroup> iterator = listGroups.iterator(); iterator.hasNext(); ) {
                        ListGroup item = iterator.next();
                        if (delIds.indexOf("," + item.getOptionId() + ",") != -1) {
                            iterator.remove();
                        }
                    }
                }
            }
            return listGroups;
        }
    }


    /**
     * The list must exist, because its objId is read at once. The method returns the request list
     * as given, not the stored rows.
     */
    @Override
    public List<EbCommonListGroupBsRequest> saveOrUpdateListGroup(Integer colorShowType, Long groupField, String viewType, Long listId, List<EbCommonListGroupBsRequest> listGroups, User user) {
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());
        LoggerContext<AdvancedviewLoggerContext> loggerContext = new LoggerContext();
        AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        advancedviewLoggerContext.setObjId(list.getObjId());
        loggerContext.setModuleName("form");
        loggerContext.setFunctionName("advancedview");
        loggerContext.setOperateType("2");
        loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212590L, languageId, tenantKey, "新建或更新表格分组"));
        loggerContext.setInterfaceName("saveOrUpdateListGroup");
        loggerContext.setTargetId(listId + "");
        loggerContext.setTargetName(ebCommonlogUtil.getNames(listId + "", "List"));
        loggerContext.setGroupId("List");
        loggerContext.setGroupNameLabel(SystemEnv.getHtmlLabelName(212568L, languageId, tenantKey, "表格"));
        // The old values are read before the delete below, so the log records the groups as they
        // were before this call.
        loggerContext.setOldValues(getListGroups(groupField, listId, viewType));
        ebCommonlistGroupDao.deleteListGroupByListID(listId, viewType);

        Map<String, Object> Groups = GroupDao.getGroupinfo(listId, viewType);
        if (Groups != null) {
            long oldgroupid = Long.valueOf(String.valueOf(Groups.get("id")));
            GroupDao.deleteGroupinfo(oldgroupid);
        }
        // Show order starts at 1 and grows only for entries that are actually added.
        int order = 1;
        List<Long> tempOptionIds = new ArrayList<Long>();
        List<ListGroup> addListGroups = new ArrayList<ListGroup>();
        for (EbCommonListGroupBsRequest listGroupBsRequest : listGroups) {
            if (!tempOptionIds.contains(listGroupBsRequest.getOptionId())) {
                ListGroup listGroup = new ListGroup();
                BeanUtils.copyProperties(listGroupBsRequest, listGroup);
                listGroup.setId(IdGenerator.generate());
                listGroup.setTenantKey(user.getTenantKey());
                listGroup.setListId(listId);
                listGroup.setGroupField(groupField);
                listGroup.setShowOrder(order);
                listGroup.setCreateTime(new Timestamp(System.currentTimeMillis()));
                listGroup.setViewtype(viewType);
                addListGroups.add(listGroup);
                order++;
                tempOptionIds.add(Util.getLongValue(listGroupBsRequest.getOptionId(), 0L));
            }
        }
        if (addListGroups.size() > 0) {
            ebCommonlistGroupDao.addListGroups(addListGroups);
        }
        // The group info is recreated with a new id and read back, because the list row must point
        // at the id that was actually stored.
        GroupDao.AddGroupinfo(IdGenerator.generate(), colorShowType, groupField, viewType, listId);
        Groups = GroupDao.getGroupinfo(listId, viewType);
        long groupid = Long.valueOf(String.valueOf(Groups.get("id")));
        ebCommonlistGroupDao.updateListGroupField(listId, groupField, colorShowType, groupid);
        // The new values are read after all writes, so the log shows what getGroupOptionsInfo
        // would now find in storage.
        loggerContext.setNewValues(getListGroups(groupField, listId, viewType));
        ebuilderLoggerTemplate.write(loggerContext);
        return listGroups;
    }

    /**
     * Wraps the saved group rows, including all of them (isAll true), under the key "listGroups"
     * for the operation log. The tenant comes from the current user context, not from a passed
     * user.
     */
    public Map<String, Object> getListGroups(Long groupField, Long listId, String viewType) {
        Map<String, Object> result = new HashMap<>();
        User user = UserContext.getCurrentUser();
        List<ListGroup> listGroups = ebCommonlistGroupDao.getGroupOptionsInfo(listId, groupField, viewType, user.getTenantKey(), true);
        result.put("listGroups", listGroups);
        return result;

    }

    /**
     * Compares option ids in string form, since the options read from the field come as string map
     * values.
     */
    public boolean isInGroupInfo(List<ListGroup> listGroups, String optionId) {
        for (ListGroup listGroup : listGroups) {
            if (Util.null2String(listGroup.getOptionId()).equals(optionId)) {
                return true;
            }
        }
        return false;
    }
}
