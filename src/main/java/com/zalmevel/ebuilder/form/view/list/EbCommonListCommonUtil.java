/*
 * Shared helpers for building list views: they decide whether a list's rows can expand into a
 * child list, map related-object component keys to type codes, attach rating settings to "Raty"
 * columns, read RelateBrowser settings, localize list actions and field names, and build
 * select-option items. Every isOpenChildList overload ends in the (List, tenantKey, isVform)
 * variant, which does the actual check. Every RelateBrowser type or module getter ends in
 * getBrowserParam and reads one key of the object it returns. The class keeps no state of its own
 * apart from the injected beans, and the static methods use none of them except the logger.
 */
package com.zalmevel.ebuilder.form.view.list;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListActionMul;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * Description: 公有方法服务
 */
@Component
@Service("ebuilderform_EbCommonListCommonUtil")
@AopClass
public class EbCommonListCommonUtil implements MultilangSetService {
    /**
     * Shared by the static methods below, which log and swallow map-to-bean conversion errors
     * instead of throwing.
     */
    private final static Logger log = LoggerFactory.getLogger(EbCommonListCommonUtil.class);
    /**
     * Used only by the listId overload of isOpenChildList, to load the list row by primary key.
     */
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    /**
     * Supplies the form's default layout, whose version id selects the field configuration read
     * for rating columns.
     */
    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;
    /**
     * Reads per-field layout configuration for rating columns and the option values of a data
     * template for select fields.
     */
    @Autowired
    private FieldConfigUtils fieldConfigUtils;
    /**
     * Supplies the vform fields of a list and the archive-aware display name for select options.
     */
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    /**
     * Loads a field's fixed options when the select field has no data template.
     */
    @Autowired
    private FieldOptionService fieldOptionService;
    @Autowired
    private VformUtil vformUtil;

    /**
     * 判断下级列表是否可以展开
     *
     * @param listId
     * @return
     */
    public boolean isOpenChildList(Long listId, String tenantKey) {
        // Passes isVform as false without looking at the list's object, so a vform list checked
        // through this overload takes the plain field-table path.
        return isOpenChildList(listId, tenantKey, false);
    }

    /**
     * 判断下级列表是否可以展开
     *
     * @param listInfo
     * @return
     */
    public boolean isOpenChildList(List listInfo, String tenantKey) {
        // Works out the vform flag from the list's object id, so callers don't have to, and then
        // runs the full check.
        boolean isVform = vformUtil.checkVformByObjId(listInfo.getObjId(), tenantKey);
        return isOpenChildList(listInfo, tenantKey, isVform);
    }

    /**
     * 判断下级列表是否可以展开
     *
     * @param listInfo
     * @return
     */
    public boolean isOpenChildList(List listInfo, String tenantKey, boolean isVform) {
        // The result stays false unless expansion is switched on and a positive parent-link field
        // id is set; for example, openChildList 1 with supField 42 goes on to the field lookup,
        // while openChildList 0 or supField 0 returns false at once.
        boolean flag = false;
        //列表展开标识 0不展开 1展开
        Integer openChildList = listInfo.getOpenChildList();
        //表关联字段id
        Long supField = listInfo.getSupField();
        if (null != openChildList && openChildList == 1 && null != supField && supField > 0) {
            // For vform objects the link field must be one of the list's vform fields, matched by
            // id through Util.equals.
            if (isVform) {   // vform，判断字段id是否在VformField表中
                java.util.List<VformField> vformFieldsByList = ebCommonlistUtil.getVformFieldsByList(listInfo, tenantKey);
                flag = vformFieldsByList.stream().anyMatch(e -> Util.equals(supField, e.getId()));
            } else {
                // For other objects the field must exist in the field table for this tenant and
                // have deleteType 0; a missing or deleted field stops expansion.
                Field field = fieldPublicDao.getFieldById(supField, tenantKey);
                if (null == field) {
                    return false;
                }
                if (field.getDeleteType() != 0) {
                    return false;
                }
                flag = true;
            }

        }
        return flag;
    }

    /**
     * Loads the list row and hands it to the main check; the lookup uses listId only, with no
     * tenant filter.
     */
    public boolean isOpenChildList(Long listId, String tenantKey, boolean isVform) {
        List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        return isOpenChildList(listInfo, tenantKey, isVform);
    }

    /**
     * 判断关联类型是否为相关信息
     *
     * @param componentKey
     * @return
     */
    public static boolean isAssociated(String componentKey) {
        // Returns true only for the exact, case-sensitive keys listed; any other key, null
        // included, gives false. "AttendComponent" and "DataSource" are not in this list, although
        // getAssociatedType has a type code for each.
        if (!"Mainline".equals(componentKey) &&
                !"Task".equals(componentKey) &&
                !"Document".equals(componentKey) &&
                !"Workflow".equals(componentKey) &&
                !"AgendaComponent".equals(componentKey) &&
                !"FormComponent".equals(componentKey) &&
                !"CustomerComponent".equals(componentKey) &&
                !"ClueComponent".equals(componentKey) &&
                !"OrderComponent".equals(componentKey) &&
                !"ContactComponent".equals(componentKey) &&
                !"ChanceComponent".equals(componentKey) &&
                !"ProductionComponent".equals(componentKey) &&
                !"ContractComponent".equals(componentKey) &&
                !"ActivityComponent".equals(componentKey) &&
                !"WorkreportComponent".equals(componentKey) &&
                !"CompetitorComponent".equals(componentKey) &&
                !"KpiFlowComponent".equals(componentKey) &&
                !"QuoteComponent".equals(componentKey) &&
                !"AbnormalAttend".equals(componentKey) &&
                !"Ebuilder".equals(componentKey) &&
                !"EinvoiceComponent".equals(componentKey)
                && !"RelateODoc".equals(componentKey)
                && !"RelateBrowser".equals(componentKey)) {
            return false;
        }
        return true;
    }

    /**
     * 关联对象的类型编码转换
     *
     * @param componentKey
     * @return
     */
    public static String getAssociatedType(String componentKey) {
        // Passes an empty browserType, so through this overload a "RelateBrowser" key maps to an
        // empty string.
        return getAssociatedType(componentKey, "");
    }

    /**
     * 关联对象的类型编码转换
     *
     * @param componentKey
     * @return
     */
    public static String getAssociatedType(String componentKey, String browserType) {
        // Keys with no case give an empty string. A switch on a null String throws
        // NullPointerException, so componentKey must not be null.
        String type = "";
        switch (componentKey) {
            case "Mainline":
                type = "mainline";
                break;
            case "Task":
                type = "task";
                break;
            case "Document":
                type = "document";
                break;
            case "Workflow":
                type = "workflow";
                break;
            case "AgendaComponent":
                type = "calendar";
                break;
            case "FormComponent":
                type = "formreport";
                break;
            case "CustomerComponent":
                type = "customer";
                break;
            case "ClueComponent":
                type = "clue";
                break;
            case "OrderComponent":
                type = "orderform";
                break;
            case "ContactComponent":
                type = "contact";
                break;
            case "ChanceComponent":
                type = "saleChance";
                break;
            case "ProductionComponent":
                type = "production";
                break;
            case "ContractComponent":
                type = "contract";
                break;
            case "ActivityComponent":
                type = "marketactivity";
                break;
            case "WorkreportComponent":
                type = "workreport";
                break;
            case "CompetitorComponent":
                type = "competitor";
                break;
            case "KpiFlowComponent":
                type = "kpiFlow";
                break;
            case "QuoteComponent":
                type = "quote";
                break;
            case "AttendComponent":
                type = "timecard";
                break;
            case "AbnormalAttend":
                type = "attendAppeal";
                break;
            case "DataSource":
                type = "datasource";
                break;
            case "Ebuilder":
                type = "ebuilderform";
                break;
            case "EinvoiceComponent":
                type = "EInvoice";
                break;
            case "RelateODoc":
                type = "odoc";
                break;
            // RelateBrowser has no fixed code; the caller's browserType is returned as it is, for
            // example the value taken from getRelateBrowserType.
            case "RelateBrowser":
                type = browserType;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Rating ("Raty") fields are the only special fields handled here; the columns are changed in
     * place.
     */
    public void handleSpecialField(java.util.List<ListColumn> columns, Long formId) {
        ratyField(columns, formId);
    }

    /**
     * Works in two passes over the columns: first it gathers the field ids of every rating column,
     * then it fetches all their configs in one call and writes the parameters back. Only the top
     * level and their direct children are checked, so rating columns nested deeper are left alone.
     */
    private void ratyField(java.util.List<ListColumn> columns, Long formId) {
        java.util.List<Long> fieldIds = new ArrayList<>();
        for (ListColumn listColumn : columns) {
            if ("Raty".equals(listColumn.getComponentKey())) {
                fieldIds.add(listColumn.getFieldId());
            }
            if (!CollectionUtils.isEmpty(listColumn.getChildren())) {
                for (ListColumn childListColumn : listColumn.getChildren()) {
                    if ("Raty".equals(childListColumn.getComponentKey())) {
                        fieldIds.add(childListColumn.getFieldId());
                    }
                }
            }
        }
        // With no rating column present, the user lookup, the layout lookup and the config fetch
        // are all skipped.
        if (fieldIds == null || fieldIds.size() == 0) {
            return;
        }
        // The default layout is resolved for the current user taken from UserContext, not for a
        // user passed in, so a user context must be set on this thread.
        SimpleEmployee user = UserContext.getCurrentUser();
        //获取单据的默认布局
        FormLayoutMultiple formLayoutMultiple = formLayoutMultipleAPIService.getDefaultByFormId(formId, user);
        // Uses the default layout's version id as the layout key; when the form has no default
        // layout, "-1" is passed instead.
        String layoutId = Objects.nonNull(formLayoutMultiple)? formLayoutMultiple.getVersionId():"-1";
        JSONObject fieldObject = null;
        //布局 id
        Map<Long, JSONObject> fieldConfigMap = fieldConfigUtils.getFieldConfigByFieldIds(formId, fieldIds, layoutId);

        // 回写特殊字段的参数
        for (ListColumn listColumn : columns) {
            if ("Raty".equals(listColumn.getComponentKey())) {
                fieldObject = fieldConfigMap.get(listColumn.getFieldId());
                // Copies the config keys ratyPic, maxStar and half into the column's special
                // parameters under the lowercase names ratypic, maxstar and half, keeping the
                // values as strings.
                String ratypic = fieldObject.getString("ratyPic");
                String maxstar = fieldObject.getString("maxStar");
                String half = fieldObject.getString("half");
                JSONObject specialFieldParams = new JSONObject();
                specialFieldParams.put("ratypic", ratypic);
                specialFieldParams.put("maxstar", maxstar);
                specialFieldParams.put("half", half);
                listColumn.setSpecialFieldParams(specialFieldParams);
            }
            if (!CollectionUtils.isEmpty(listColumn.getChildren())) {
                for (ListColumn childListColumn : listColumn.getChildren()) {
                    // Child rating columns get the same three parameters as top-level ones, read
                    // from the same batch map.
                    if ("Raty".equals(childListColumn.getComponentKey())) {
                        fieldObject = fieldConfigMap.get(childListColumn.getFieldId());
                        String ratypic = fieldObject.getString("ratyPic");
                        String maxstar = fieldObject.getString("maxStar");
                        String half = fieldObject.getString("half");
                        JSONObject specialFieldParams = new JSONObject();
                        specialFieldParams.put("ratypic", ratypic);
                        specialFieldParams.put("maxstar", maxstar);
                        specialFieldParams.put("half", half);
                        childListColumn.setSpecialFieldParams(specialFieldParams);
                    }
                }
            }
        }
    }

    /**
     * 获取字段的关联浏览框类型
     *
     * @param fieldObj
     * @return
     */
    public static String getRelateBrowserType(IField fieldObj) {
        // Returns an empty string for an empty field, for a component key other than
        // "RelateBrowser", and for a field with no other-properties string.
        String relateBrowserType = "";
        if (Util.isEmpty(fieldObj)) {
            return relateBrowserType;
        }
        if ("RelateBrowser".equals(fieldObj.getComponentKey()) && Util.isNotEmpty(fieldObj.getOtherProperties())) {
            // Wraps the field's component key and other-properties string in a ModuleField, so the
            // type is parsed by the same getBrowserParam path that ModuleField callers use.
            ModuleField moduleField = new ModuleField();
            moduleField.setComponentKey(fieldObj.getComponentKey());
            moduleField.setConfigString(fieldObj.getOtherProperties());
            relateBrowserType = getRelateBrowserType(moduleField);
        }
        return relateBrowserType;
    }

    /**
     * 获取字段的关联浏览框类型
     *
     * @param moduleField
     * @return
     */
    public static String getRelateBrowserType(ModuleField moduleField) {
        Map<String, Object> browserParam = getBrowserParam(moduleField);
        // Reads "type" from the field's browserType settings; since getBrowserParam returns an
        // empty map rather than null, a missing key passes null to Util.null2String.
        return Util.null2String(browserParam.get("type"));
    }

    /**
     * 获取字段的关联浏览框模块类型
     *
     * @param fieldObj
     * @return
     */
    public static String getRelateBrowserModule(IField fieldObj) {
        // Works like getRelateBrowserType(IField) but ends by reading the "module" key instead of
        // "type".
        String relateBrowserType = "";
        if (Util.isEmpty(fieldObj)) {
            return relateBrowserType;
        }
        if ("RelateBrowser".equals(fieldObj.getComponentKey()) && Util.isNotEmpty(fieldObj.getOtherProperties())) {
            ModuleField moduleField = new ModuleField();
            moduleField.setComponentKey(fieldObj.getComponentKey());
            moduleField.setConfigString(fieldObj.getOtherProperties());
            relateBrowserType = getRelateBrowserModule(moduleField);
        }
        return relateBrowserType;
    }

    /**
     * 获取字段的关联浏览框模块类型
     *
     * @param fieldMap
     * @return
     */
    public static String getRelateBrowserModule(Map<String, Object> fieldMap) {
        String relateBrowserModule = "";
        try {
            // Any failure to turn the map into a Field is logged and swallowed, and the method
            // then returns an empty string rather than throwing.
            Field field = JSONUtil.convertMapToBean(fieldMap, Field.class);
            relateBrowserModule = getRelateBrowserModule(field);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return relateBrowserModule;
    }

    /**
     * 获取字段的关联浏览框类型
     *
     * @param fieldMap
     * @return
     */
    public static String getRelateBrowserType(Map<String, Object> fieldMap) {
        String relateBrowserType = "";
        try {
            // Same map-to-Field conversion and error handling as the module variant above, ending
            // in the "type" lookup.
            Field field = JSONUtil.convertMapToBean(fieldMap, Field.class);
            relateBrowserType = getRelateBrowserType(field);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return relateBrowserType;
    }

    /**
     * 获取字段的关联浏览框模块类型
     *
     * @param moduleField
     * @return
     */
    public static String getRelateBrowserModule(ModuleField moduleField) {
        // Reads "module" from the browserType object that getBrowserParam returns.
        Map<String, Object> browserParam = getBrowserParam(moduleField);
        return Util.null2String(browserParam.get("module"));
    }

    /**
     * Returns the "browserType" object of a RelateBrowser field's config, or an empty map when the
     * field is empty, is not a RelateBrowser, has no config, or its config has no browserType. A
     * config string takes precedence; only when it is empty is the other-properties JSON of the
     * client ModuleField subclass used.
     */
    public static Map<String, Object> getBrowserParam(ModuleField moduleField) {
        if (Util.isNotEmpty(moduleField) && ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(moduleField.getComponentKey())) {
            JSONObject config;
            if (Util.isNotEmpty(moduleField.getConfigString())) {
                config = Util.isEmpty(moduleField.getConfigString()) ? moduleField.getConfig() : JSONObject.parseObject(moduleField.getConfigString());
                // The config string is parsed with fastjson, so malformed JSON in it throws from
                // here and is not caught in this method.
                return Optional.ofNullable(config.getJSONObject("browserType")).orElse(new JSONObject());
            } else if (moduleField instanceof com.zalmevel.ebuilder.form.client.entity.field.ModuleField &&
                    Util.isNotEmpty(((com.zalmevel.ebuilder.form.client.entity.field.ModuleField) moduleField).getOtherProperties())) {
                config = ((com.zalmevel.ebuilder.form.client.entity.field.ModuleField) moduleField).getOtherProperties();
                return Optional.ofNullable(config.getJSONObject("browserType")).orElse(new JSONObject());
            }
        }
        return new HashMap<>();
    }

    /**
     * 列表自定义动作多语言同步
     *
     * @param listFieldActions
     * @param user
     * @return
     */
    public java.util.List<EbCommonListActionMul> getI18nForListAction(java.util.List<ListAction> listFieldActions, SimpleEmployee user) {
        // For each of six texts (name, interface description, confirm title, content, true label
        // and false label), builds a map from label id to plain text, localizes it with one batch
        // call, and then puts the result on each action. Collectors.toMap throws
        // IllegalStateException when two actions share a label id, and throws NullPointerException
        // when a text is null.
        java.util.List<EbCommonListActionMul> listActionMuls = new ArrayList<>(listFieldActions.size());
        Map<Long, String> targetId2actionName = listFieldActions.stream().filter(listAction -> Util.isNotEmpty(listAction.getActionNameLabelId()))
                .collect(Collectors.toMap(ListAction::getActionNameLabelId, BaseAction::getName));
        // Each batch call gets an empty string as its second argument and the employee and tenant
        // of the given user; a text without a label id is left out of the batch and keeps its
        // plain value.
        Map<Long, String> i18nActionName = this.getMultilingualForBatch(targetId2actionName, "", user.getEmployeeId(), user.getTenantKey());

        Map<Long, String> targetId2interfaceDesc = listFieldActions.stream().filter(listAction -> Util.isNotEmpty(listAction.getInterfaceDescLabelId()))
                .collect(Collectors.toMap(ListAction::getInterfaceDescLabelId, BaseAction::getDesc));
        Map<Long, String> i18nInterfaceDesc = this.getMultilingualForBatch(targetId2interfaceDesc, "", user.getEmployeeId(), user.getTenantKey());

        Map<Long, String> targetId2ConfirmTitle = listFieldActions.stream().filter(listAction -> Util.isNotEmpty(listAction.getConfirmTitleLabelId()))
                .collect(Collectors.toMap(ListAction::getConfirmTitleLabelId, BaseAction::getConfirmTitle));
        Map<Long, String> i18nConfirmTitle = this.getMultilingualForBatch(targetId2ConfirmTitle, "", user.getEmployeeId(), user.getTenantKey());

        Map<Long, String> targetId2ConfirmContent = listFieldActions.stream().filter(listAction -> Util.isNotEmpty(listAction.getConfirmContentLabelId()))
                .collect(Collectors.toMap(ListAction::getConfirmContentLabelId, BaseAction::getConfirmContent));
        Map<Long, String> i18nConfirmContent = this.getMultilingualForBatch(targetId2ConfirmContent, "", user.getEmployeeId(), user.getTenantKey());

        Map<Long, String> targetId2ConfirmTrue = listFieldActions.stream().filter(listAction -> Util.isNotEmpty(listAction.getConfirmTrueLabelId()))
                .collect(Collectors.toMap(ListAction::getConfirmTrueLabelId, BaseAction::getConfirmTrue));
        Map<Long, String> i18nConfirmTrue = this.getMultilingualForBatch(targetId2ConfirmTrue, "", user.getEmployeeId(), user.getTenantKey());

        Map<Long, String> targetId2ConfirmFalse = listFieldActions.stream().filter(listAction -> Util.isNotEmpty(listAction.getConfirmFalseLabelId()))
                .collect(Collectors.toMap(ListAction::getConfirmFalseLabelId, BaseAction::getConfirmFalse));
        Map<Long, String> i18nConfirmFalse = this.getMultilingualForBatch(targetId2ConfirmFalse, "", user.getEmployeeId(), user.getTenantKey());

        listFieldActions.forEach(listFieldAction -> {
            EbCommonListActionMul listActionMul = new EbCommonListActionMul();
            // Bean copying fills the matching properties first, and convertEntityToModule then
            // sets each mapped field explicitly; the localized maps set below replace the plain
            // name, description and confirm texts.
            BeanUtils.copyProperties(listFieldAction, listActionMul);
            convertEntityToModule(listFieldAction, listActionMul);

            // The packed multilanguage map replaces the plain text only when it is not empty, so
            // an action with no label id, or with no translation found, keeps the text copied
            // above.
            Map<String, Object> nameMap = packingMultilangsetMap(i18nActionName.get(listFieldAction.getActionNameLabelId()), listFieldAction.getActionNameLabelId());
            if (Util.isNotEmpty(nameMap)) {
                listActionMul.setName(nameMap);
            }
            Map<String, Object> descMap = packingMultilangsetMap(i18nInterfaceDesc.get(listFieldAction.getInterfaceDescLabelId()), listFieldAction.getInterfaceDescLabelId());
            if (Util.isNotEmpty(descMap)) {
                listActionMul.setDesc(descMap);
            }
            Map<String, Object> confirmTitle = packingMultilangsetMap(i18nConfirmTitle.get(listFieldAction.getConfirmTitleLabelId()), listFieldAction.getConfirmTitleLabelId());
            if (Util.isNotEmpty(confirmTitle)) {
                listActionMul.setConfirmTitle(confirmTitle);
            }
            Map<String, Object> confirmContent = packingMultilangsetMap(i18nConfirmContent.get(listFieldAction.getConfirmContentLabelId()), listFieldAction.getConfirmContentLabelId());
            if (Util.isNotEmpty(confirmContent)) {
                listActionMul.setConfirmContent(confirmContent);
            }
            Map<String, Object> confirmTrue = packingMultilangsetMap(i18nConfirmTrue.get(listFieldAction.getConfirmTrueLabelId()), listFieldAction.getConfirmTrueLabelId());
            if (Util.isNotEmpty(confirmTrue)) {
                listActionMul.setConfirmTrue(confirmTrue);
            }
            Map<String, Object> confirmFalse = packingMultilangsetMap(i18nConfirmFalse.get(listFieldAction.getConfirmFalseLabelId()), listFieldAction.getConfirmFalseLabelId());
            if (Util.isNotEmpty(confirmFalse)) {
                listActionMul.setConfirmFalse(confirmFalse);
            }

            listActionMuls.add(listActionMul);
        });
        return listActionMuls;
    }

    /**
     * 将基本表实体转换为模型
     *
     * @param entity
     * @param module
     */
    public void convertEntityToModule(ListAction entity, EbCommonListActionMul module) {
        // Copies the action's settings and then its base columns (id, creator, times, delete flag
        // and tenant) one by one from the stored list action onto the multilanguage model.
        module.setActionType(entity.getActionType());
        module.setListId(entity.getListId());
        module.setDatarule(entity.getDatarule());
        module.setEcode(entity.getEcode());
        module.setEnable(entity.getEnable());
        module.setName(entity.getName());
        module.setDesc(entity.getDesc());
        module.setConditionTxt(entity.getConditionTxt());
        module.setDataruleId(entity.getDataruleId());
        module.setInterfacePath(entity.getInterfacePath());
        module.setLittlecardJson(entity.getLittlecardJson());
        module.setLittlecardName(entity.getLittlecardName());
        module.setOpenType(entity.getOpenType());
        module.setParams(entity.getParams());
        module.setShowOrder(entity.getShowOrder());
        module.setShowReplyNum(entity.getShowReplyNum());
        module.setUrl(entity.getUrl());
        module.setUrlFieldId(entity.getUrlFieldId());
        module.setUrlType(entity.getUrlType());
        module.setWindowSize(entity.getWindowSize());
        module.setConfirmContent(entity.getConfirmContent());
        module.setConfirmFalse(entity.getConfirmFalse());
        module.setConfirmTitle(entity.getConfirmTitle());
        module.setConfirmTrue(entity.getConfirmTrue());

        module.setId(entity.getId());
        module.setCreator(entity.getCreator());
        module.setCreateTime(entity.getCreateTime());
        module.setUpdateTime(entity.getUpdateTime());
        module.setDeleteType(entity.getDeleteType());
        module.setTenantKey(entity.getTenantKey());
    }

    /**
     * 通过字段id，获取字段名称的国际
     *
     * @param jsonArray
     * @param user
     * @return
     */
    public String getFieldI18n(JSONArray jsonArray, SimpleEmployee user) {
        // Uses the default keys "fieldId" and "fieldName" inside each JSON element.
        return getFieldI18n(jsonArray, user, "fieldId", "fieldName");
    }

    /**
     * 通过字段id，获取字段名称的国际
     *
     * @param jsonArray
     * @param user
     * @return
     */
    public String getFieldI18n(JSONArray jsonArray, SimpleEmployee user, String fieldIdStr, String fieldNameStr) {
        // An empty or null array returns an empty string and makes no lookups.
        if (Util.isEmpty(jsonArray)) {
            return "";
        }

        // First pass: collects the ids that parse as longs, so the labels for the whole array come
        // from one batch call; elements whose id is missing or not numeric are left out.
        java.util.List<Long> fieldIdList = new ArrayList<>(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Long fieldId = Util.getLongValue(Util.null2String(jsonObject.get(fieldIdStr)), null);
            if (Util.isNotEmpty(fieldId)) {
                fieldIdList.add(fieldId);
            }
        }
        // The returned labels are keyed by the string form of the field id, which is why the
        // second pass compares each element's raw id string.
        Map<String, String> fieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(fieldIdList, user);
        for (int i = 0; i < jsonArray.size(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String fieldId = Util.null2String(jsonObject.get(fieldIdStr));
            // System fields take their localized name from SystemFieldEnum and never from the
            // batch labels; other fields are renamed only if a label was found, so an unmatched
            // element keeps its old name.
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if (isSystemField) {
                jsonObject.put(fieldNameStr, SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
            } else if (Util.isNotEmpty(fieldId) && fieldIdToValue.containsKey(fieldId)) {
                jsonObject.put(fieldNameStr, fieldIdToValue.get(fieldId));
            }
        }
        // The elements were changed in place, so the caller's array holds the new names as well as
        // the returned JSON text.
        return JSONObject.toJSONString(jsonArray);
    }

    /**
     * 获取调用其他组件的固定参数
     */
    public Map<String, Object> getPluginParams(String componentKey, String compName, Boolean isMobile) {
        // The front-end package name is fixed; only the component key, component name and mobile
        // flag vary per call, and they are stored as given, null included.
        Map<String, Object> pluginParams = new HashMap<>();
        pluginParams.put("componentKey", componentKey);
        pluginParams.put("compName", compName);
        pluginParams.put("packageName", "@weapp/ebdfpage");
        pluginParams.put("isMobile", isMobile);
        return pluginParams;
    }

    /**
     * 通过模板值key获取对应的固定值选项
     *
     * @param hasTemplate
     * @param templateId
     * @param fieldId
     * @param user
     * @return
     */
    public java.util.List<FieldOptionItem> getSelectMutilpleOptions(boolean hasTemplate, Long templateId, String fieldId, SimpleEmployee user) {
        // An empty fieldId returns an empty list without calling either source.
        java.util.List<FieldOptionItem> res = new ArrayList<>();
        if (Util.isEmpty(fieldId)) {
            return res;
        }
        // The search parameter is only used in the no-template branch below; with a template, the
        // options come from the template id alone and fieldId plays no further part.
        java.util.List<FieldOptionSearchParam> searchParams = new ArrayList<>();
        FieldOptionSearchParam fieldOptionSearchParam = new FieldOptionSearchParam();
        fieldOptionSearchParam.setFieldId(Util.getLongValue(fieldId));
        searchParams.add(fieldOptionSearchParam);
        if (hasTemplate) {
            java.util.List<FormDataTemplateDetailDto> options =
                    fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, user.getTenantKey());
            if (Util.isEmpty(options)) {
                return res;
            }
            for (FormDataTemplateDetailDto option : options) {
                // The archive flag goes in as "1" or "0" so that the option name can show its
                // archived state; that same text fills both name and content.
                String optionName =
                        ebCommonlistUtil.getArchiveOptionName(option.isArchive() ? "1" : "0",
                                option.getName());
                FieldOptionItem fieldOptionItem = new FieldOptionItem();
                // The option's value key, as a string, becomes the item id, so the ids match the
                // stored select values.
                fieldOptionItem.setId(Util.null2String(option.getValueKey()));
                fieldOptionItem.setName(optionName);
                fieldOptionItem.setContent(optionName);
                fieldOptionItem.setStyleConfig(option.getStyleConfig());
                res.add(fieldOptionItem);
            }
        } else {
            // Fixed options are fetched in a batch keyed by field id, and the list for this one
            // field is taken out of that map; an empty or absent result leaves the list empty.
            Map<Long, java.util.List<FieldOption>> optionMap = fieldOptionService.listFieldOptionByFieldIdAndParam(searchParams, true, user);
            if (Util.isNotEmpty(optionMap)) {
                java.util.List<FieldOption> options = optionMap.get(Util.getLongValue(fieldId));
                if (Util.isNotEmpty(options)) {
                    for (FieldOption option : options) {

                        // Option.getArchive() returns an object that is unboxed here, so a null
                        // archive flag would throw NullPointerException at this point.
                        String archive = option.getArchive() ? "1" : "0";
                        String name = ebCommonlistUtil.getArchiveOptionName(archive,
                                option.getName());
                        FieldOptionItem fieldOptionItem = new FieldOptionItem();
                        fieldOptionItem.setId(Util.null2String(option.getValueKey()));
                        fieldOptionItem.setName(name);
                        fieldOptionItem.setContent(name);
                        fieldOptionItem.setStyleConfig(option.getStyleConfig());

                        res.add(fieldOptionItem);
                    }
                }
            }
        }
        return res;
    }
}
