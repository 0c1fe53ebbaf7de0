/*
 * Rewrites the URL JSON of "openpage" actions before they are handed out, loads actions and their
 * owning objects by action kind, and collects the fields whose values feed dynamic links.
 * handlerActionParams is the main path: it sorts each action by its urlLinkType. Type "1" resolves
 * a link target from the displayed record. Type "2" keeps the page and snapshots the parameters.
 * Type "0" or unset goes through buildParam, which filters and resolves the parameter list.
 * buildOwnParams adds the same opener block to all three paths. The DAOs and services are injected
 * and hold no per-call state, so each method depends only on its arguments and what those lookups
 * return.
 */
package com.zalmevel.ebuilder.form.base.utils.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.EbdfListDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActionParamsUtil {
    private static final Logger log = LoggerFactory.getLogger(ActionParamsUtil.class);
    @Autowired
    private EbdfListDao ebdfListDao;
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private AssociationActionService associationActionService;
    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;
    @Autowired
    private FieldDao fieldDao;

    /**
     * 设置组合框
     * @param result
     * @param complexField
     * @param fieldMap
     */
    public void setComplexField(List<Map> result, ComplexField complexField, Map<String, Object> fieldMap) {
        // Groups the values of a composite field's sub-fields into one result entry per row.
        // Example: for composite id 5, calls with sub-field ids "11" then "12" and dataIndex 0
        // give a single entry {fieldId:"5", dataIndex:0, data:{otherDatas:{"11":{content},
        // "12":{content}}}}. The fieldMap is expected to carry a "data" map.
        if (Util.isNotEmpty(fieldMap)) {
            String fieldId = Util.null2String(fieldMap.get("fieldId"));
            Map<String, Object> datamap = (Map<String, Object>) fieldMap.get("data");
            Object dataIndex = fieldMap.get("dataIndex");
            String content = Util.null2String(datamap.get("content"));
            // The match is on the composite id as a string and on dataIndex, so each row gets its
            // own entry; Objects.equals also lets a null dataIndex match a null dataIndex.
            Map complexFieldMap = result.stream()
                    .filter(s -> Objects.equals(complexField.getId() + "", s.get("fieldId")) && Objects.equals(s.get("dataIndex"), dataIndex))
                    .findAny()
                    .orElse(null);
            if (Util.isNotEmpty(complexFieldMap)) {
                Map<String, Object> complexDataMap = (Map<String, Object>) complexFieldMap.get("data");
                // Existing entries are assumed to have been built by the else branch below, which
                // always creates otherDatas. A repeated sub-field id on the same row overwrites
                // the earlier content.
                Map<String, Object> otherDatas = (Map<String, Object>) complexDataMap.get("otherDatas");
                otherDatas.put(fieldId, new HashMap() {{
                    put("content", content);
                }});
            } else {
                Map<String, Object> complexDataMap = new HashMap<>();
                // The id is stored as a string so the string comparison in the lookup above finds
                // this entry on the next call.
                complexDataMap.put("fieldId", complexField.getId() + "");
                Map<String, Object> data = new HashMap<>();
                Map<String, Object> otherDatas = new HashMap<>();
                data.put("otherDatas", otherDatas);
                otherDatas.put(fieldId, new HashMap() {{
                    put("content", content);
                }});
                complexDataMap.put("data", data);
                complexDataMap.put("dataIndex", dataIndex);
                result.add(complexDataMap);
            }
        }
    }

    /**
     * 对表单的行为权限参数进行处理 -- 单独表单中的行为管理 可以直接调用无需别的操作
     *
     * @param id
     * @param rawBaseAction
     * @param displayData
     * @param objFieldsMap
     * @param openType
     * @return 返回处理之后的行为列表
     */

    public List<? extends BaseAction> handlerActionParams(Long id, List<? extends BaseAction> rawBaseAction, Map<String, Object> displayData, Map<String, ? extends IField> objFieldsMap, int openType) {
        // Passing no column map makes field names come from field metadata instead of physical
        // column names.
        return handlerActionParams(id, rawBaseAction, displayData, objFieldsMap, openType, null);
    }

    /**
     * 物理表使用，按字段与列名的映射取字段名
     *
     * @param id
     * @param rawBaseAction
     * @param displayData
     * @param objFieldsMap
     * @param openType
     * @param fieldColumnNameMap
     * @return 返回处理之后的行为列表
     */
    public List<? extends BaseAction> handlerPhysicalTableActionParams(Long id, List<? extends BaseAction> rawBaseAction, Map<String, Object> displayData, Map<String, ? extends IField> objFieldsMap, int openType, Map<String, String> fieldColumnNameMap) {
        // The column map switches field-name resolution to physicalTableFieldsUtil, for physical
        // tables whose column names differ from the generated field names.
        return handlerActionParams(id, rawBaseAction, displayData, objFieldsMap, openType, fieldColumnNameMap);
    }

    /**
     * Returns a new list in the input order. Non-openpage actions are passed through as the same
     * instances. Openpage actions are deep-copied and their url rewritten, so the caller's
     * originals stay untouched. A null or empty input gives an empty list.
     */
    public List<? extends BaseAction> handlerActionParams(Long id, List<? extends BaseAction> rawBaseAction, Map<String, Object> displayData, Map<String, ? extends IField> objFieldsMap, int openType, Map<String, String> fieldColumnNameMap) {
        if (Util.isEmpty(displayData)) {
            // displayData为空时给个空的map，保证这里不会空指针
            displayData = Collections.emptyMap();
        }
        List<BaseAction> backActions = new ArrayList<>();
        String actionType = "";
        if (Util.isNotEmpty(rawBaseAction)) {
            // The kind is taken from the first element only, so the list is expected to hold one
            // kind of action; it becomes openSource in ownParams.
            actionType = getActionType(rawBaseAction.get(0));
            for (BaseAction action : rawBaseAction) {
                //非打开页面动作，直接返回原行为数据
                if (!"openpage".equals(action.getActionType())) {
                    backActions.add(action);
                    continue;
                }

                // 此处需要进行深拷贝，防止修改了原始数据
                action = action.deepCopy();
                Long actionId = action.getId();
                //获取url的json串
                String url = Util.null2String(action.getUrl());
                Long urlFieldId = action.getUrlFieldId();
                //转化为json串，便于处理
                JSONObject urlObject = "".equals(url) ? new JSONObject() : JSON.parseObject(url);
                String urlType;
                if (Util.isNotEmpty(urlObject.get("urlLinkType"))) {
                    urlType = Util.null2String(urlObject.get("urlLinkType"));
                } else {
                    urlType = "0";
                }
                // A urlFieldId stored inside the url JSON takes precedence over the action's own
                // urlFieldId.
                if (Util.isNotEmpty(urlObject.get("urlFieldId"))) {
                    urlFieldId = Util.getLongValue(Util.null2String(urlObject.get("urlFieldId")));
                }
                // Values other than "0", "1", "2" or empty leave the url as it was, but the copied
                // action is still added to the result.
                if (!("0".equals(urlType)) && !Util.isEmpty(urlType)) {
                    //属性设置
                    if ("1".equals(urlType)) {
                        String fieldName = "";
                        // The map lookup may find nothing for this id; the isNotEmpty check below
                        // then skips name resolution and the page falls back to needQueryPageName.
                        IField field = new Field();
                        if (Util.isNotEmpty(objFieldsMap)) {
                            field = objFieldsMap.get(Util.null2String(urlFieldId));
                        }

                        String pageId = "";
                        String pageName = "";
                        boolean needQueryPage = false;
                        if (Util.isNotEmpty(field)) {
                            // Example: a field with a component key and number 7 reads "field_7".
                            // If it also has a sub-form id, "field_<id>" replaces that, because
                            // the sub-form check runs last.
                            if (Util.isEmpty(fieldColumnNameMap)) {
                                if (Util.isNotEmpty(field.getComponentKey()) && Util.isNotEmpty(field.getNumber())) {
                                    // 有组件key和字段编号时，字段名称按字段编号生成
                                    fieldName = "field_" + field.getNumber();
                                } else {
                                    fieldName = field.getName();
                                }
                                if (Util.isNotEmpty(field.getSubFormId())) {
                                    fieldName = "field_" + field.getId();
                                }
                            } else {
                                fieldName = physicalTableFieldsUtil.getFieldDbName(fieldColumnNameMap, Util.null2String(field.getId()));
                            }

                            //从显示数据中取动态链接后缀的字段值，相当于变量
                            pageId = Util.null2String(displayData.get(fieldName));
                            // The same displayed value is used as both id and name of the target
                            // page.
                            pageName = Util.null2String(displayData.get(fieldName));
                            // Text area values are not used as a page id, so the client is asked
                            // to look the page up instead.
                            needQueryPage = ComponentKeyAndDesc.TextArea.getComponentKey().equals(field.getComponentKey());
                        }
                        // The url is expected to contain a "page" object, whose pageType is always
                        // forced to LINK for this link type.
                        JSONObject pageObject = urlObject.getJSONObject("page");
                        pageObject.put("pageType", "LINK");
                        //字段对应的值作为page的pageId
                        if (Util.isNotEmpty(pageId) && !needQueryPage) {
                            pageObject.put("pageId", pageId);
                            pageObject.put("pageName", pageName);
                        } else {
                            // When this branch runs, any pageId already stored in the page object
                            // is left as it was.
                            pageObject.put("needQueryPageName", "1");
                        }
                        // ownParams is only added when params was non-empty, and params is removed
                        // either way, so this link type never forwards its parameter list.
                        boolean addOwnParams = Util.isNotEmpty(urlObject.get("params"));
                        if (addOwnParams) {
                            HashMap<Object, Object> ownParams = buildOwnParams(id, actionType, actionId);
                            urlObject.put("ownParams", ownParams);
                        }
                        urlObject.put("page", pageObject);
                        urlObject.remove("params");
                        // 将json串转换为字符串
                        url = JSON.toJSONString(urlObject);
                        action.setUrl(url);
                    } else if ("2".equals(urlType)) {
                        JSONObject pageObject = urlObject.getJSONObject("page");
                        boolean addOwnParams = Util.isNotEmpty(urlObject.get("params"));

                        // paramsRaw is written only once, when absent. The serialize-and-parse
                        // round trip makes it a separate copy, so later edits to params do not
                        // change it.
                        if (Util.isNotEmpty(urlObject) && Util.isEmpty(urlObject.get("paramsRaw")) && Util.isNotEmpty(urlObject.get("params"))) {
                            if (urlObject.get("params") instanceof List) {
                                urlObject.put("paramsRaw", JSONArray.parseArray(JSONObject.toJSONString(urlObject.get("params"))));
                            }
                        }
                        if (addOwnParams) {
                            HashMap<Object, Object> ownParams = buildOwnParams(id, actionType, actionId);
                            urlObject.put("ownParams", ownParams);
                        }
                        // The page object is put back as it was read; for this link type only
                        // paramsRaw and ownParams are added.
                        urlObject.put("page", pageObject);
                        // 将json串转换为字符串
                        url = JSON.toJSONString(urlObject);
                        action.setUrl(url);
                    }
                } else {
                    // 属性设置详情--表单
                    buildParam(id, openType, actionType, action, actionId, url, urlObject);
                }
                backActions.add(action);
            }
        }
        return backActions;
    }

    @NotNull
    private static HashMap<Object, Object> buildOwnParams(Long id, String actionType, Long actionId) {
        HashMap<Object, Object> ownParams = new HashMap<>();
        ownParams.put("openSource", actionType);
        ownParams.put("openSourceId", id + "");
        ownParams.put("targetConditionId", actionId + "");
        return ownParams;
    }

    /**
     * An empty actionId is replaced by 0 before each lookup. An unmatched kind returns a fresh
     * empty BaseAction; otherwise the result is whatever the DAO or service returns.
     */
    public BaseAction getBaseActionByActionId(ActionTypeEnum type, Long actionId, String tenantKey) {
        BaseAction o = new BaseAction();
        switch (type) {
            case field:
                o = ebdfListDao.getListFieldActionById(Util.isEmpty(actionId) ? 0 : actionId, tenantKey);
                break;
            case button:
                o = buttonActionDao.getActionById(Util.isEmpty(actionId) ? 0 : actionId, tenantKey);
                break;
            case listline:
                o = ebdfListDao.getListLineActionById(Util.isEmpty(actionId) ? 0 : actionId, tenantKey);
                break;
            case associated:
                QueryWrapper<AssociationActionPO> wrapper = associationActionService.initQueryWrapper(tenantKey);
                wrapper.eq("id", Util.isEmpty(actionId) ? 0 : actionId);
                // The association service returns an AssociationActionPO, which is cast to
                // BaseAction here.
                o = (BaseAction) associationActionService.getOne(wrapper);
                break;
            default:
                break;
        }
        return o;
    }

    /**
     * 获取action对象所属的obj
     *
     * @param type
     * @param actionId
     * @param tenantKey
     * @return
     */
    public Obj getObjByActionId(ActionTypeEnum type, Long actionId, String tenantKey) {
        // Unlike getBaseActionByActionId, the id is passed through as given without a 0 default.
        // An unmatched kind returns an empty Obj.
        Obj curObj = new Obj();
        switch (type) {
            case field:
                // 查询字段动作
                curObj = fieldDao.getObjByListFieldActionId(actionId, tenantKey);
                break;
            case button:
                // 查询按钮动作
                curObj = fieldDao.getObjByButtonActionId(actionId, tenantKey);
                break;
            case listline:
                // 查询列表动作
                curObj = fieldDao.getObjByListLineActionId(actionId, tenantKey);
                break;
            case associated:
                curObj = associationActionService.getObjByActionId(actionId, tenantKey);
                break;
            default:
                break;
        }
        return curObj;
    }

    /**
     * Handles link type "0". An empty url is written back as is. Otherwise params is filtered and
     * resolved, a paramsRaw snapshot is kept first, and the object is serialized back into the
     * action.
     */
    private static void buildParam(Long id, int openType, String actionType, BaseAction action, Long actionId, String url, JSONObject urlObject) {
        if (!("".equals(url))) {
            List<Map<String, Object>> paramsListNew = new ArrayList<>();
            if (Util.isNotEmpty(urlObject) && Util.isEmpty(urlObject.get("paramsRaw")) && Util.isNotEmpty(urlObject.get("params"))) {
                if (urlObject.get("params") instanceof List) {
                    urlObject.put("paramsRaw", JSONArray.parseArray(JSONObject.toJSONString(urlObject.get("params"))));
                }
            }
            // Entries are expected to be maps; they are edited in place, which only affects
            // urlObject, since it was parsed from the url string.
            List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
            boolean addParams = false;
            // 参数设置
            if (Util.isEmpty(paramsList)) {
                addParams = false;
            } else {
                addParams = true;
                for (int i = 0; i < paramsList.size(); i++) {
                    Map<String, Object> stringObjectMap = paramsList.get(i);
                    String nameType = Util.null2String(stringObjectMap.get("nameType"));
                    String type = Util.null2String(stringObjectMap.get("type"));
                    // Fixed values are those with type "fixed" and nameType "fixed", empty,
                    // "dataId" or "approval". Example: {nameType:"", type:"fixed", value:" a "} is
                    // trimmed to "a" and passed through SystemVariableParser, while paramsRaw
                    // keeps the untrimmed original.
                    if ((("fixed".equals(nameType) || "".equals(nameType) || "dataId".equals(nameType)) && "fixed".equals(type)) || ("approval".equals(nameType) && "fixed".equals(type))) {
                        //说明是固定值需要进行变量解析
                        String value = Util.null2String(stringObjectMap.get("value")).trim();
                        value = SystemVariableParser.parse(value);
                        stringObjectMap.put("value", value);
                        paramsListNew.add(stringObjectMap);
                    } else {
                        // Parameters whose nameType is FORMFIELDS are dropped for every openType.
                        if ("FORMFIELDS".equals(nameType)) {
                            continue;
                        }
                        //表单字段类型在openType为0时跳过；dataId在openType为1时值置空
                        if ("FORMFIELDS".equals(type) && 0 == openType) {
                            continue;
                        } else if ("dataId".equals(nameType) && 1 == openType && "FORMFIELDS".equals(type)) {
                            stringObjectMap.put("value", "");
                            stringObjectMap.remove("type");
                            paramsListNew.add(stringObjectMap);
                        } else {
                            //说明是非固定值，不进行处理
                            paramsListNew.add(stringObjectMap);
                        }
                    }
                }
            }

            // ownParams is added whenever params had at least one entry, even if every entry was
            // then filtered out.
            if (addParams) {
                HashMap<Object, Object> ownParams = buildOwnParams(id, actionType, actionId);
                urlObject.put("ownParams", ownParams);
            }

            // params is always replaced, so a url with no params ends up with an empty list.
            urlObject.put("params", paramsListNew);
            url = urlObject.toString();
        }
        //设置url
        action.setUrl(url);
    }

    /**
     * 根据行为判断行为类型
     *
     * @param action
     * @return
     */
    public static String getActionType(Object action) {
        // The checks run in a fixed order; any other object, including null, gives an empty
        // string.
        if (action instanceof ButtonAction) {
            return ActionTypeEnum.button.toString();
        }
        if (action instanceof ListFieldAction) {
            return ActionTypeEnum.field.toString();
        }
        if (action instanceof ListAction) {
            return ActionTypeEnum.listline.toString();
        }
        if (action instanceof AssociationActionPO) {
            return ActionTypeEnum.associated.toString();
        }
        return "";
    }

    /**
     * Empty keys are dropped before the map is made case-insensitive, so names differing only in
     * case may collapse into one entry. Field and button actions are only examined when the list
     * itself has list actions; otherwise an empty list is returned.
     */
    public List<IField> getActionRefFiled(Map<String, ? extends IField> objFieldsMap, Map<String, ListField> nameListField, List<ButtonWithAction> buttons, com.zalmevel.ebuilder.form.common.entity.list.List listInfo) {
        Map<String, ListField> tempNameListField = new HashMap<>();
        nameListField.forEach((key, value) -> {
            if (Util.isNotEmpty(key)) {
                tempNameListField.put(key, value);
            }
        });
        nameListField = EbuilderDBUtil.getCaseInsensitiveMap(tempNameListField);
        List<ListFieldAction> listFieldActions = new ArrayList<>();
        for (Map.Entry<String, ListField> entry : nameListField.entrySet()) {
            ListField value = entry.getValue();
            if (Util.isNotEmpty(value) && Util.isNotEmpty(value.getListFieldActions())) {
                listFieldActions.addAll(value.getListFieldActions());
            }
        }
        List<ButtonAction> buttonActionList = new ArrayList<>();
        buttons.forEach(bp -> {
            if (Util.isNotEmpty(bp.getActions())) {
                buttonActionList.addAll(bp.getActions());
            }
        });
        if (Util.isNotEmpty(listInfo.getListActions())) {
            List<ListAction> listActions = listInfo.getListActions();
            List<BaseAction> actions = new ArrayList<>(listActions);
            actions.addAll(listFieldActions);
            actions.addAll(buttonActionList);
            return getActionRefFiled(objFieldsMap, actions);
        }
        return new ArrayList<>();
    }

    @NotNull
    public List<IField> getActionRefFiled(Map<String, ? extends IField> objFieldsMap, List<? extends BaseAction> actions) {
        List<IField> urlFieldsName = new ArrayList<>();
        if (actions == null) {
            return urlFieldsName;
        }
        // Seeded from the empty list above, so the set starts empty.
        Set<IField> urlFieldSet = new HashSet<>(urlFieldsName);
        actions.forEach(listAction -> {
            String url = listAction.getUrl();
            JSONObject urlObject = new JSONObject();
            if (Util.isNotEmpty(url)) {
                urlObject = JSON.parseObject(url);
            }
            Long urlFieldId = listAction.getUrlFieldId();
            if (Util.isEmpty(urlFieldId)) {
                urlFieldId = urlObject.getLong("urlFieldId");
            }
            IField fieldInfo = objFieldsMap.get(Util.null2String(urlFieldId));
            if (Util.isNotEmpty(fieldInfo)) {
                urlFieldSet.add(fieldInfo);
            }
        });
        return new ArrayList<>(urlFieldSet);
    }

    //根据BaseAction获取url的JSON串，解析失败时返回null
    public static JSONObject getUrlWithBastAction(BaseAction baseAction) {
        // The catch also covers a null baseAction, which gives null instead of throwing.
        try {
            String actionUrl = baseAction.getUrl();
            JSONObject urlObj = JSONObject.parseObject(actionUrl);
            return urlObj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Example: page {pageType:"LAYOUT", pageViewType:"1"} gives true. Any other pageType or view
     * type, or a page that is not a map, gives false. urlObject itself must not be null.
     */
    public static boolean isOpenCreate(JSONObject urlObject) {
        boolean openCreate = false;
        if (urlObject.get("page") instanceof Map<?, ?>) {
            Map<?, ?> page = (Map<?, ?>) urlObject.get("page");
            openCreate = "LAYOUT".equals(Util.null2String(page.get("pageType"))) && "1".equals(Util.null2String(page.get("pageViewType")));

        }
        return openCreate;
    }

}
