/*
 * Extends the base button service so that button lists carry list-id-to-name maps, and so that a
 * button's show-position JSON is normalized and turned into a readable summary. The show position
 * is a JSON object whose keys are split at underscores into an id and a group type code, and whose
 * values are arrays of position names. dealWithBtn fills in default positions for the object's
 * visible lists, drops table keys for lists that are gone, and writes the JSON back to the button.
 * getShowPosition builds a localized "group:titles" summary, also pruning stale keys, and writes
 * the pruned JSON back. Both methods mutate the Button passed in.
 */
package com.zalmevel.ebuilder.form.view.button.sdk.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.EbuilderButtonListVo;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPositionType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonShowPositionType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.common.utils.button.GroupType;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.impl.button.ButtonServiceImpl;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.calendar.dao.EbCommonCalendarResourceDao;
import com.zalmevel.ebuilder.form.view.gantt.dao.EbCommonGanttDao;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
@AopClass
public class EbCommonEbuilderButtonSetServiceImpl extends ButtonServiceImpl {
    private static final Logger logger = LoggerFactory.getLogger("EbuilderButtonSetServiceImpl");
    /**
     * Supplies the object and all of its lists, which every method here reads.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * Translates list names in the seven-argument getButtonList.
     */
    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    /**
     * Supplies the object's kanban boards, read only in getShowPosition.
     */
    @Autowired
    private ButtonDao buttonDao;

    /**
     * Used only by getShowPosition to name calendar views referenced by the show position.
     */
    @Autowired
    private EbCommonCalendarResourceDao ebCommoncalendarResourceDao;

    /**
     * Used only by getShowPosition to name gantt views referenced by the show position.
     */
    @Autowired
    private EbCommonGanttDao ebCommonganttDao;


    @Override
    public EbuilderButtonListVoMul getButtonList(@ElogPrimaryKey Long objId, String name, User user, Integer current, Integer pageSize, String module, Boolean onlySystem){
        // The base page of buttons is reused as is; only its list-id-to-name map is rebuilt below.
        EbuilderButtonListVoMul ebuilderButtonListVo = super.getButtonList(objId, name, user, current, pageSize, module, onlySystem);
        // Starts from the inherited map, so entries added below overwrite base entries that have
        // the same list id.
        Map<String, Object> listIdToName = getListIdToNameMap(objId, user);

        Obj obj = objDao.getObjById(objId);
        obj.getThirdPartyFlag();

        // Each list's name goes into the map, so a button page can label every list its positions
        // refer to.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, user.getTenantKey(), null);
        if (Util.isNotEmpty(lists)){
            SimpleEmployee employee = new SimpleEmployee(user.getEmployeeId());
            employee.setTenantKey(user.getTenantKey());
            // Translations are fetched once for all lists and then looked up per label id, not
            // queried list by list.
            Map<Long, String> i18nListName = mutilangSetHelper.getI18nListName(lists, employee);
            lists.forEach(list -> {
                Long nameLabelId = list.getNameLabelId();
                // A list whose label was never internationalized keeps its stored name.
                if (mutilangSetHelper.hasBeenInternationalized(nameLabelId)){
                    list.setName(i18nListName.get(nameLabelId));
                }
                // Keys are the list id as a string, matching the id half of "<id>_<code>" position
                // keys.
                listIdToName.put(StringUtils.toString(list.getId()), list.getName());
            });

        }

        ebuilderButtonListVo.setListIdToName(listIdToName);
        return ebuilderButtonListVo;
    }

    @Override
    public EbuilderButtonListVoMul getButtonList(@ElogPrimaryKey Long objId, String name, User user, Integer current, Integer pageSize, String module) {
        // Same result as the seven-argument form with onlySystem set to false.
        return getButtonList(objId, name, user, current, pageSize, module, false);
    }

    @Override
    public EbuilderButtonListVo getButtonList(@ElogPrimaryKey Long objId, String name, User user, Integer current, Integer pageSize) {
        // This overload builds a fresh map from stored names with no translation, and it replaces
        // whatever map the base result carried.
        EbuilderButtonListVo ebuilderButtonListVo = super.getButtonList(objId, name, user, current, pageSize);

        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, user.getTenantKey(), 0);
        Map<String, String> listIdToName = new HashMap<>();
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            listIdToName.put(StringUtils.toString(list.getId()), list.getName());
        }
        ebuilderButtonListVo.setListIdToName(listIdToName);
        return ebuilderButtonListVo;
    }

    //按钮标识
    private static final Set<String> BUTTON_KEYS = new HashSet<>(Arrays.asList(
            //分组
            "batchFollow", "batchUnfollow", "batchShare", "batchEditValue", "tableDelete", "batchMyTags", "batchPubTags", "batchAdd", "batchEdit", "batchPrint", "batchAggregationPrint"));

    /**
     * Exact, case-sensitive membership test. A true result sends a table or copy-url button's
     * default list position to the right-top batch area.
     */
    private boolean matchBatchOperation(String buttonKey){
        return BUTTON_KEYS.contains(buttonKey);
    }

    @Override
    public void dealWithBtn(Button btn, String tenantKey) {
        // Delegates with the shared system-config search settings.
        dealWithBtn(btn, tenantKey, TPSearchDto.systemConfig);
    }

    @Override
    public void dealWithBtn(Button btn, String tenantKey, TPSearchDto tpSearchDto) {
        List<String> originList = new ArrayList<>();
        JSONObject obj = new JSONObject();
        // With no stored position, obj starts empty and every list gets defaults below.
        if (!StringUtils.isEmpty(btn.getShowPosition())) {
            obj = JSONObject.parseObject(btn.getShowPosition());
            // Only set-top buttons remember their original keys, so the set-top merge can keep
            // positions the user already chose.
            if (btn.getButtonType().equals(ButtonType.SETTOP.toString())) {
                originList = new ArrayList<>(obj.keySet());
            }
        }

        //查询置顶类型 不保存 只做判断
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(btn.getObjId(), tenantKey, null);
        // Lists with no view type are kept; only hidden and browser lists are dropped, so their
        // table keys are pruned later.
        if (Util.isNotEmpty(lists)) {
            lists = lists.stream().filter(e -> Util.isEmpty(e.getViewType()) || !EBListType.NListHide.equals(e.getViewType())).collect(Collectors.toList());
            lists = lists.stream().filter(e -> Util.isEmpty(e.getViewType()) || !EBListType.ebBrowserList.equals(e.getViewType())).collect(Collectors.toList());
        }
        List<String> collect = new ArrayList<>();
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            // A list qualifies for set-top only when setTop reads as 1 and setTopType is "2";
            // collect holds the matching table keys.
            if (1 == Util.getIntValue(Util.null2String(list.getSetTop())) && "2".equals(list.getSetTopType())) {
                collect.add(list.getId() + "_" + GroupType.Table.getCode());
            }
        }


        // Holds only the filtered lists, so the prune loop below removes keys of hidden or browser
        // lists as well as deleted ones.
        Map<String, String> listIdToNameMap = Maps.newHashMapWithExpectedSize(lists.size());
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            listIdToNameMap.put(StringUtils.toString(list.getId()), list.getName());
            String key = list.getId() + "_" + GroupType.Table.getCode();
            // Because || binds after &&, this branch runs for any button that is neither TABLE nor
            // COPYURL, or for any button whose key is already present. The else branch therefore
            // only gives defaults to table or copy-url buttons that have no entry for this list.
            if (!btn.getButtonType().equals(ButtonType.TABLE.toString()) && !btn.getButtonType().equals(ButtonType.COPYURL.toString()) || obj.containsKey(key)) {
                // Follow buttons get a line-end dropdown on every list that lacks a key, while
                // existing entries are left unchanged.
                if (btn.getButtonType().equals(ButtonType.FOLLOW.toString()) && !obj.containsKey(key)) {
                    obj.put(key, Collections.singletonList("LineEndDropDown"));
                } else if (btn.getButtonType().equals(ButtonType.SETTOP.toString()) && !obj.containsKey(key)) {
                    // Keeps only the previously configured keys that still qualify. Example:
                    // original keys for lists 5 and 9, with collect holding lists 5 and 7, leaves
                    // list 5.
                    originList.retainAll(collect);
                    // If nothing survives, obj is replaced outright by line-end entries for the
                    // qualifying lists, and every other key is discarded.
                    if (CollectionUtils.isEmpty(originList)) {
                        JSONObject positionObject = new JSONObject();
                        collect.forEach(tb -> {
                            positionObject.put(tb, Arrays.asList("lineEnd"));
                        });
                        obj = positionObject;
                    } else {
                        JSONObject positionObject = new JSONObject();
                        // Duplicates may appear in originList, but put collapses them. In the
                        // example, list 5 keeps its old position, list 7 gets lineEnd, and list 9
                        // is dropped.
                        originList.addAll(collect);
                        for (String tb : originList) {
                            Object pos = Objects.nonNull(obj.get(tb)) ? obj.get(tb) : Arrays.asList("lineEnd");
                            positionObject.put(tb, pos);
                        }
                        obj = positionObject;
                    }
                }

            } else {
                // Table and copy-url buttons that lack a key: the add button goes to right top,
                // batch operations go to the batch area, and all others go to the right-top
                // dropdown.
                if (btn.getButtonKey().equals("tableAdd")) {
                    obj.put(key, Arrays.asList("rightTop"));
                } else if (matchBatchOperation(btn.getButtonKey())) {//分组操作分配到右上角
                    obj.put(key, Arrays.asList("rightTopBatch"));
                } else {
                    obj.put(key, Arrays.asList("rightTopDropDown"));
                }
            }
        }

        List<String> editButtons = Arrays.asList("follow", "unfollow", "delete", "print", "share", "exportPDF", "copy", "todoBtn", "todoListBtn", "issueGroupChat", "likeBtn", "disLikeBtn", "prevData", "nextData");
        // Record-level buttons already placed on the show form, with no edit-form entry yet, are
        // copied onto the edit form. A button with no show-form entry is left alone.
        if (editButtons.contains(btn.getButtonKey()) && !obj.containsKey(ButtonPositionType.edit_form.name()) && Util.isNotEmpty(obj.getJSONArray(ButtonPositionType.show_form.name()))) {
            // These six keys appear directly at right top on the edit form, while the other listed
            // keys go into the dropdown.
            if ("follow".equals(btn.getButtonKey()) || "unfollow".equals(btn.getButtonKey()) || "disLikeBtn".equals(btn.getButtonKey()) || "likeBtn".equals(btn.getButtonKey()) || "prevData".equals(btn.getButtonKey()) || "nextData".equals(btn.getButtonKey())) {
                obj.put(ButtonPositionType.edit_form.name(), Arrays.asList(ButtonShowPositionType.rightTop.name()));
            } else {
                obj.put(ButtonPositionType.edit_form.name(), Arrays.asList(ButtonShowPositionType.rightTopDropDown.name()));
            }
        }

        // Removals are collected and applied after the loop, so the key set is never changed while
        // it is being iterated.
        ArrayList<String> deleteKeys = new ArrayList<>();

        for (String key : obj.keySet()) {
            JSONArray positionArr = obj.getJSONArray(key);
            if (positionArr.size() == 0) { //当按钮位置数据为空数据时 不做处理
                continue;
            }
            // Only the first two underscore-separated parts are used. A key with no underscore
            // yields an empty type.
            String[] keys = key.split("_");
            String id = keys[0];
            String type = keys.length > 1 ? keys[1] : "";

            GroupType groupType = GroupType.getGroupType(type);

            // Form keys are never pruned here.
            if (groupType.equals(GroupType.Form)) {
                continue;
            }

            if (groupType.equals(GroupType.Table) && !listIdToNameMap.containsKey(id)) {
                deleteKeys.add(id + "_" + GroupType.Table.getCode());
                continue;
            }

        }

        for (String key : deleteKeys) {
            obj.remove(key);
        }

        // Persists the normalized JSON on the button. The caller is responsible for saving it.
        btn.setShowPosition(obj.toJSONString());
        logger.info("处理好的按钮位置: {}", btn.getShowPosition());

    }

    @Override
    public String getShowPosition(Button btn, String tenantKey) {
        // The language comes from the RPC context's employee, while labels in the system-button
        // path are resolved separately from the current user.
        String userId = TenantRpcContext.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(Util.getLongValue(userId));

        String showPositionSpan = "";

        JSONObject obj = new JSONObject();
        if (!StringUtils.isEmpty(btn.getShowPosition())) {
            obj = JSONObject.parseObject(btn.getShowPosition());
        }

        Map<String, String> listIdToNameMap = new HashMap<>();
        Map<String, String> boardIdToNameMap = new HashMap<>();
        Map<String, String> calendarIdToNameMap = new HashMap<>();
        Map<String, String> ganttIdToNameMap = new HashMap<>();

        // Table buttons get the same defaults as in dealWithBtn, except that there is no batch
        // case, and they are written back to the button on either return path.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(btn.getObjId(), tenantKey, 0);
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            listIdToNameMap.put(StringUtils.toString(list.getId()), list.getName());
            String key = list.getId() + "_" + GroupType.Table.getCode();
            if (btn.getButtonType().equals(ButtonType.TABLE.toString())) {
                if (!obj.containsKey(key)) {
                    if (btn.getButtonKey().equals("tableAdd")) {
                        obj.put(key, Arrays.asList("rightTop"));
                    } else {
                        obj.put(key, Arrays.asList("rightTopDropDown"));
                    }
                }
            }
        }

        //如果是系统自带按钮  展示为有和无
        if (btn.getSystem() == 1 && !"tableDelete".equals(btn.getButtonKey())) {
            btn.setShowPosition(obj.toJSONString());

            boolean show = false;
            for (String key : obj.keySet()) {
                if (obj.getJSONArray(key).size() > 0) {
                    show = true;
                    break;
                }
            }
            // Any key with a non-empty array counts as shown. A shown system button whose type has
            // no case in getSystemButtonShowPositionSpan yields an empty string, not the "none"
            // label.
            showPositionSpan = show ? getSystemButtonShowPositionSpan(btn.getButtonType()) : SystemEnv.getHtmlLabelName(190317L, "无");
            return showPositionSpan;
        }
        // Board, calendar and gantt names are loaded only for non-system buttons, to title and
        // validate their keys.
        buttonDao.getAllKanbanByObjId(btn.getObjId(), tenantKey).forEach(e -> boardIdToNameMap.put(StringUtils.toString(e.getId()), e.getName()));
        ebCommoncalendarResourceDao.getViewList(tenantKey, btn.getObjId(), null).forEach(e -> calendarIdToNameMap.put(StringUtils.toString(e.getId()), e.getName()));
        ebCommonganttDao.getViewList(tenantKey, btn.getObjId(), null).forEach(e -> ganttIdToNameMap.put(StringUtils.toString(e.getId()), e.getName()));
        String formTitles = "";
        String tableTitles = "";
        String boardTitles = "";
        String calendarTitles = "";
        String ganttTitles = "";

        ArrayList<String> deleteKeys = new ArrayList<>();

        for (String key :
                obj.keySet()) {
            JSONArray positionArr = obj.getJSONArray(key);

            if (positionArr.size() == 0) { //当按钮位置数据为空数据时 不做处理
                continue;
            }
            String[] keys = key.split("_");
            String id = keys[0];
            String type = keys.length > 1 ? keys[1] : "";

            GroupType groupType = GroupType.getGroupType(type);

            String title = "";
            // Form ids add, show and edit get localized titles. Any other form id adds an empty
            // segment between the separators.
            if (groupType.equals(GroupType.Form)) {
                switch (id) {
                    case "add":
                        title = SystemEnv.getHtmlLabelName(190318L, "新建");
                        break;
                    case "show":
                        title = SystemEnv.getHtmlLabelName(190319L, "显示");
                        break;
                    case "edit":
                        title = SystemEnv.getHtmlLabelName(189918L, "编辑");
                        break;
                    default:
                        break;
                }
                formTitles += title + "|";
            } else if (groupType.equals(GroupType.Table)) {
                // A table key whose list is missing from the list query is removed, like the stale
                // view keys below.
                if (!listIdToNameMap.containsKey(id)) {
                    deleteKeys.add(id + "_" + GroupType.Table.getCode());
                    continue;
                } else {
                    title = listIdToNameMap.get(id);
                }
                tableTitles += title + "|";
            } else if (groupType.equals(GroupType.Kanban)) {
                // A board, calendar or gantt key whose view no longer exists is stale and removed.
                if (!boardIdToNameMap.containsKey(id)) {
                    deleteKeys.add(id + "_" + GroupType.Kanban.getCode());
                    continue;
                } else {
                    title = boardIdToNameMap.get(id);
                }
                boardTitles += title + "|";
            } else if (groupType.equals(GroupType.Calendar)) {
                if (!calendarIdToNameMap.containsKey(id)) {
                    deleteKeys.add(id + "_" + GroupType.Calendar.getCode());
                    continue;
                } else {
                    title = calendarIdToNameMap.get(id);
                }
                calendarTitles += title + "|";
            } else if (groupType.equals(GroupType.Gantt)) {
                if (!ganttIdToNameMap.containsKey(id)) {
                    deleteKeys.add(id + "_" + GroupType.Gantt.getCode());
                    continue;
                } else {
                    title = ganttIdToNameMap.get(id);
                }
                ganttTitles += title + "|";
            }
        }

        for (String key : deleteKeys) {
            obj.remove(key);
        }

        // Each group trims its trailing "|" and is prefixed with its label. For example, form keys
        // add and edit with table list Orders give "<form>:Add|Edit; <table>:Orders" after the
        // final "; " is trimmed.
        if (formTitles.endsWith("|")) {
            formTitles = formTitles.substring(0, formTitles.length() - 1);
            showPositionSpan = showPositionSpan + SystemEnv.getHtmlLabelName(56706L, languageId, tenantKey, "表单视图") + ":" + formTitles + "; ";
        }
        if (tableTitles.endsWith("|")) {
            tableTitles = tableTitles.substring(0, tableTitles.length() - 1);
            showPositionSpan = showPositionSpan + SystemEnv.getHtmlLabelName(56224L, languageId, tenantKey, "表格视图") + ":" + tableTitles + "; ";
        }
        if (boardTitles.endsWith("|")) {
            boardTitles = boardTitles.substring(0, boardTitles.length() - 1);
            showPositionSpan = showPositionSpan + GroupType.Kanban.getTxt() + ":" + boardTitles + "; ";
        }
        if (calendarTitles.endsWith("|")) {
            calendarTitles = calendarTitles.substring(0, calendarTitles.length() - 1);
            showPositionSpan = showPositionSpan + GroupType.Calendar.getTxt() + ":" + calendarTitles + "; ";
        }
        if (ganttTitles.endsWith("|")) {
            ganttTitles = ganttTitles.substring(0, ganttTitles.length() - 1);
            showPositionSpan = showPositionSpan + GroupType.Gantt.getTxt() + ":" + ganttTitles + "; ";
        }

        if (showPositionSpan.endsWith("; ")) {
            showPositionSpan = showPositionSpan.substring(0, showPositionSpan.length() - 2);
        }

        // Even though this method reads the position, it persists the pruned JSON on the button.
        btn.setShowPosition(obj.toJSONString());

        // When no group produced a title, the localized "none" label is returned.
        showPositionSpan = showPositionSpan.equals("") ? SystemEnv.getHtmlLabelName(190317L, "无") : showPositionSpan;

        return showPositionSpan;
    }

    /**
     * Labels a shown system button by its type alone, with no per-list detail.
     */
    private String getSystemButtonShowPositionSpan(String buttonType) {
        Long userId = null;
        String tenantKey = "";

        User currentUser = UserContext.getCurrentUser();
        // Falls back to the RPC context for the user and tenant, either when there is no current
        // user or when a field is null, one field at a time.
        if (Objects.isNull(currentUser)) {
            userId = TenantRpcContext.getEmployeeIdLong();
            tenantKey = TenantRpcContext.getTenantKey();
        } else {
            userId = currentUser.getEmployeeId();
            tenantKey = currentUser.getTenantKey();
            if (userId == null) {
                userId = TenantRpcContext.getEmployeeIdLong();
            }
            if (tenantKey == null) {
                tenantKey = TenantRpcContext.getTenantKey();
            }
        }
        int languageId = I18nLanguageUtil.getLangId(Util.getLongValue(Util.null2String(userId)));

        // Form types produce "form view:add/edit/show", and TABLE produces the plain table label.
        // Every other type gives an empty string.
        switch (buttonType) {
            case "FORM_ADD":
                return SystemEnv.getHtmlLabelName(56706L, languageId, tenantKey, "表单视图") + ":" + SystemEnv.getHtmlLabelName(54007L, languageId, tenantKey, "新建");
            case "FORM_EDIT":
                return SystemEnv.getHtmlLabelName(56706L, languageId, tenantKey, "表单视图") + ":" + SystemEnv.getHtmlLabelName(54009L, languageId, tenantKey, "编辑");
            case "FORM_SHOW":
                return SystemEnv.getHtmlLabelName(56706L, languageId, tenantKey, "表单视图") + ":" + SystemEnv.getHtmlLabelName(54039L, languageId, tenantKey, "显示");
            case "TABLE":
                return SystemEnv.getHtmlLabelName(55625L, languageId, tenantKey, "表格");
            default:
                return "";
        }
    }



}
