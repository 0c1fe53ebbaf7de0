/*
 * Builds and stores the filter conditions that list, permission, mark and workflow-trigger
 * settings attach to form objects. It also supplies the field catalogue a condition editor can
 * choose from. Reads come back through getById: the legacy condition row is tried first, and for
 * the listed types the JSON stored on the owning record is the fallback. saveOrUpdate takes one of
 * two paths. Condition JSON in the newer shape goes straight onto the owning record through
 * saveNewCondition, which first deletes any legacy row still linked there. Other JSON is compiled
 * to SQL and text and kept as a legacy row whose id is written back into the owning module.
 * getTargetFields and getVirtualFormTargetFields both finish each field map in
 * dealForSpecialFields, which adds select options and browser module and type keys.
 */
package com.zalmevel.ebuilder.form.base.service.impl.plugin.condition;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.eventbus.EventBus;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.util.FreeFormUtil;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.SqlAndText;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.field.SelectFieldOptionsForConditionEditorEntity;
import com.zalmevel.ebuilder.form.base.request.condition.ConditionEditorDelBsRequest;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ModuleType;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.ListEventBusMessage;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Keeps no state of its own beyond the injected collaborators, so a single instance can serve
 * concurrent requests as long as those collaborators can.
 */
@Service
public class ConditionEditorServiceImpl implements ConditionEditorService {

    private static final Logger log = LoggerFactory.getLogger(ConditionEditorServiceImpl.class);

    @Autowired
    private ConditionEditorDao conditionEditorDao;

    /**
     * The qualifier picks one of several PermissionService beans. It is used here to read a
     * permission's org and code type and to rebuild rights after a data-right condition is
     * deleted.
     */
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private VirtualFormDao virtualFormDao;

    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private DataSetService dataSetService;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    /**
     * Passes an empty type, so only the legacy condition row is looked up; the fallback to JSON
     * stored on an owning record is never tried on this path.
     */
    @Override
    public ConditionEditor getById(Long id, SimpleEmployee user) {
        return this.getById(id, "", user);
    }

    /**
     * Looks up the legacy condition by id first. If none is found, the type picks the owning
     * table, and the id is then taken as that record's id. A condition is rebuilt from the raw
     * JSON stored there.
     */
    @Override
    public ConditionEditor getById(Long id, String type, SimpleEmployee user) {
        // A null result here is normal for conditions saved in the newer format, which have no
        // legacy row.
        ConditionEditor conditionaleditor = this.conditionEditorDao.getById(id, user.getTenantKey());
        if (Objects.isNull(conditionaleditor)&& ("dataRight".equals(type) || "search".equals(type) || "usDataRight".equals(type) || "mark".equals(type)) || "flowTrigger".equals(type)) {
            String conditionData = "";
            String tableName = "";
            // Maps the editor type to the table that stores condition JSON inline: both permission
            // types share one table, and "search" together with any other type that reaches this
            // branch falls through to the list table.
            if("dataRight".equals(type)){
                tableName = "ebdf_permission";
            }else if("usDataRight".equals(type)){
                tableName = "ebdf_permission";
            }else if("mark".equals(type)){
                tableName = "ebdf_markset";
            }else if("flowTrigger".equals(type)){
                tableName = "ebdf_app_ref_workflow";
            }else {
                tableName = "ebdf_list";
            }
            conditionData =Util.null2String(conditionEditorDao.getNewConditionData(id,tableName));
            // An empty stored value means the owner has no condition, and the method then returns
            // whatever the legacy lookup gave, possibly null.
            if(!Util.isEmpty(conditionData)){
                conditionaleditor=new ConditionEditor();
                // Id and module id are both the owning record's id, because the newer format has
                // no separate condition id.
                conditionaleditor.setId(id);
                conditionaleditor.setModuleId(id);
                conditionaleditor.setType(type);
                conditionaleditor.setRootdata(conditionData);
                // The display text is rendered from the JSON itself; no SQL is produced for this
                // format.
                conditionaleditor.setConditiontext(SqlUtil.getNewSqlText(conditionData,""));
                // Swaps the field captions inside the stored JSON for labels resolved for this
                // user, so the editor shows current names rather than the text saved at edit time.
                this.handleConditionDataForI18n(conditionaleditor, user);
            }
        }
        return conditionaleditor;
    }

    /**
     * Builds the flat list of field maps that a condition on the given object can reference. Each
     * map has fieldId, fieldShowName, fieldName, fieldType, componentKey and, for real forms,
     * tableAlias, and the SQL builders use that alias to qualify the column.
     */
    @Override
    public List<Map<String, Object>> getTargetFields(Long objId, SimpleEmployee user) {
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        boolean isVform = vformUtil.checkVformByObjId(objId, user.getTenantKey());
        List<Map<String, Object>> allFields;
        if (isVform) {
            // Virtual-form fields come as beans with their own property names; they are copied
            // into the key names that the rest of this service and the editor expect.
            allFields = BaseEntityUtil.batchConvertBeanToMap(vformUtil.getVformMainFields(objId, user.getTenantKey()));
            for (Map<String, Object> field : allFields) {
                field.put("fieldId", StringUtils.toString(field.get("id")));
                field.put("fieldShowName", StringUtils.toString(field.get("showName")));
                field.put("fieldName", StringUtils.toString(field.get("name")));
                field.put("fieldType", StringUtils.toString(field.get("type")));
                field.put("componentKey", StringUtils.toString(field.get("compType")));
            }
        } else {
            // For ordinary forms the main fields come from the DAO with the expected keys already
            // in place.
            allFields = this.conditionEditorDao.getTargetFields(objId, user.getTenantKey());
            if (isPhysicalTable) {
                Long formId = this.objDao.getFormIdById(objId, user.getTenantKey());
                // A physical-table form stores each field in its own named column. Where the map
                // has a column name for a field id, that name replaces fieldName; otherwise the
                // DAO's name is kept.
                Map<String, String> physicalFields = this.physicalTableUtil.getFieldsIdToNameMap(formId, user);
                allFields.forEach(field -> {
                    if (!Util.isEmpty(physicalFields.get(Util.null2String(field.get("fieldId"))))) {
                        field.put("fieldName", physicalFields.get(Util.null2String(field.get("fieldId"))));
                    }
                    // Physical and ordinary forms read from different tables, so each field
                    // carries the alias that the generated SQL will use.
                    field.put("tableAlias", "form_table_data");
                });
            } else {
                allFields.forEach(field -> {
                    field.put("tableAlias", "ebdf_data");
                });

            }

            // 过滤加密字段
            if (Util.isNotEmpty(allFields)) {
                // One batch call finds which of the main fields are encrypted, and those are
                // removed so they cannot be used in a condition. Detail fields are appended only
                // after this filter has run.
                List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFields.stream().map(n -> Util.getLongValue(Util.null2String(n.get("fieldId")))).collect(Collectors.toList()));
                if (Util.isNotEmpty(encryptFieldIds)) {
                    allFields = encryptHelper.filterFields(allFields, encryptFieldIds);
                }
            }

            // The form id is looked up again here because the earlier lookup only runs for
            // physical tables.
            Long formId = this.objDao.getFormIdById(objId, user.getTenantKey());

            List<Map<String, Object>> detailFields = this.conditionEditorDao.getDetailTargetFields(formId, user.getTenantKey());
            Map<String, String> detailFormNameMap = fieldsUtil.getDetailFormNameMap(formId, user.getTenantKey());
            // Each sub-form field is flagged for multi-select by its component key. It is labelled
            // with its sub-form name, e.g. "Amount" in sub-form "Items" becomes "Amount[Items]",
            // or "Amount[]" when no name is found. All sub-form fields share the detail-table
            // alias.
            for (Map<String, Object> detailField : detailFields) {
                String componentKey = StringUtils.toString(detailField.get("componentKey"));
                detailField.put("multiSelect", ComponentKeyUtil.isDoMultiSelect(componentKey));
                String fieldShowName = StringUtils.toString(detailField.get("fieldShowName"));
                String subFormName = detailFormNameMap.getOrDefault(StringUtils.toString(detailField.get("subFormId")), "");
                detailField.put("fieldShowName", fieldShowName + "[" + subFormName + "]");
                detailField.put("tableAlias", "formdata_detail");
            }
            allFields.addAll(detailFields);
        }
        // Runs before the system fields are appended, so those fixed entries never get options or
        // browser settings.
        dealForSpecialFields(objId, user, allFields, isVform);

        // Virtual forms get no system fields. Real forms get five fixed entries with reserved ids
        // 1, 2, 3, 6 and 4, and they use the same table alias as the main fields.
        if (!isVform) {
            String tempAlia = "ebdf_data";
            if (isPhysicalTable) {
                tempAlia = "form_table_data";
            }
            // The system fields list their fixed column names directly, so they are added after
            // any physical column renaming has already been done.
            allFields.add(MapUtil.constructMap(
                    "fieldId", "1",
                    "fieldShowName", SystemEnv.getHtmlLabelName(189990, "标题"),
                    "fieldName", "name",
                    "fieldType", "string",
                    "componentKey", "Text",
                    "tableAlias", tempAlia));
            allFields.add(MapUtil.constructMap(
                    "fieldId", "2",
                    "fieldShowName", SystemEnv.getHtmlLabelName(189982, "创建者"),
                    "fieldName", "creator",
                    "fieldType", "Employee",
                    "componentKey", "Employee",
                    "multiSelect", false,
                    "tableAlias", tempAlia));
            allFields.add(MapUtil.constructMap(
                    "fieldId", "3",
                    "fieldShowName", SystemEnv.getHtmlLabelName(189986,"创建时间"),
                    "fieldName", "create_time",
                    "fieldType", "Date",
                    "componentKey", "DateComponent",
                    "tableAlias", tempAlia));
            allFields.add(MapUtil.constructMap(
                    "fieldId", "6",
                    "fieldShowName", SystemEnv.getHtmlLabelName(190246,"最后更新人"),
                    "fieldName", "updater",
                    "fieldType", "Employee",
                    "componentKey", "Employee",
                    "multiSelect", false,
                    "tableAlias", tempAlia));
            allFields.add(MapUtil.constructMap(
                    "fieldId", "4",
                    "fieldShowName", SystemEnv.getHtmlLabelName(190249,"最后更新时间"),
                    "fieldName", "update_time",
                    "fieldType", "Date",
                    "componentKey", "DateComponent",
                    "tableAlias", tempAlia));
        }
        return allFields;
    }

    /**
     * Builds a two-node tree for a virtual form that joins two objects: each node is one source
     * object, and its children are that object's fields.
     */
    @Override
    public List<Map<String, Object>> getVirtualFormTargetFields(Long objId, SimpleEmployee user) {
        Virtualform virtualform = this.virtualFormDao.getById(user.getTenantKey(), objId);
        // Only main fields are read for the two sides; unlike getTargetFields, no sub-form fields
        // and no physical-column renaming are added.
        List<Map<String, Object>> leftAllFields = this.conditionEditorDao.getTargetFields(virtualform.getObjid1(), user.getTenantKey());
        List<Map<String, Object>> rightAllFields = this.conditionEditorDao.getTargetFields(virtualform.getObjid2(), user.getTenantKey());

        // Both sides are merged only so that one batch call can look up encryption. The filter is
        // then applied to each side on its own, so the two lists stay apart.
        if (Util.isNotEmpty(leftAllFields) || Util.isNotEmpty(rightAllFields)) {
            List<Map<String, Object>> allFields = ListUtils.union(leftAllFields, rightAllFields);
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFields.stream().map(n -> Util.getLongValue(Util.null2String(n.get("fieldId")))).collect(Collectors.toList()));
            if (Util.isNotEmpty(encryptFieldIds)) {
                leftAllFields = encryptHelper.filterFields(leftAllFields, encryptFieldIds);
                rightAllFields = encryptHelper.filterFields(rightAllFields, encryptFieldIds);
            }
        }

        // Each side is finished against its own object, so select options and browser settings
        // come from the right form.
        dealForSpecialFields(virtualform.getObjid1(), user, leftAllFields);
        dealForSpecialFields(virtualform.getObjid2(), user, rightAllFields);

        // The left object's system fields keep ids 1, 2, 3, 6 and 4.
        leftAllFields.add(MapUtil.constructMap(
                "fieldId", "1",
                "fieldShowName", SystemEnv.getHtmlLabelName(189990, "标题"),
                "fieldName", "name",
                "fieldType", "string",
                "componentKey", "Text"));
        leftAllFields.add(MapUtil.constructMap(
                "fieldId", "2",
                "fieldShowName", SystemEnv.getHtmlLabelName(189982, "创建者"),
                "fieldName", "creator",
                "fieldType", "Employee",
                "componentKey", "Employee",
                "multiSelect", false));
        leftAllFields.add(MapUtil.constructMap(
                "fieldId", "3",
                "fieldShowName", SystemEnv.getHtmlLabelName(189986, "创建时间"),
                "fieldName", "create_time",
                "fieldType", "Date",
                "componentKey", "DateComponent"));
        leftAllFields.add(MapUtil.constructMap(
                "fieldId", "6",
                "fieldShowName", SystemEnv.getHtmlLabelName(190246, "最后更新人"),
                "fieldName", "updater",
                "fieldType", "Employee",
                "componentKey", "Employee",
                "multiSelect", false));
        leftAllFields.add(MapUtil.constructMap(
                "fieldId", "4",
                "fieldShowName", SystemEnv.getHtmlLabelName(190249, "最后更新时间"),
                "fieldName", "update_time",
                "fieldType", "Date",
                "componentKey", "DateComponent"));

        // The right object's system fields use ids offset by 100, e.g. 1 becomes 101 and 6 becomes
        // 106. This keeps field ids unique once both sides sit in one tree.
        rightAllFields.add(MapUtil.constructMap(
                "fieldId", "101",
                "fieldShowName", SystemEnv.getHtmlLabelName(189990, "标题"),
                "fieldName", "name",
                "fieldType", "string",
                "componentKey", "Text"));
        rightAllFields.add(MapUtil.constructMap(
                "fieldId", "102",
                "fieldShowName", SystemEnv.getHtmlLabelName(189982, "创建者"),
                "fieldName", "creator",
                "fieldType", "Employee",
                "componentKey", "Employee",
                "multiSelect", false));
        rightAllFields.add(MapUtil.constructMap(
                "fieldId", "103",
                "fieldShowName", SystemEnv.getHtmlLabelName(189986,"创建时间"),
                "fieldName", "create_time",
                "fieldType", "Date",
                "componentKey", "DateComponent"));
        rightAllFields.add(MapUtil.constructMap(
                "fieldId", "106",
                "fieldShowName", SystemEnv.getHtmlLabelName(190246,"最后更新人"),
                "fieldName", "updater",
                "fieldType", "Employee",
                "componentKey", "Employee",
                "multiSelect", false));
        rightAllFields.add(MapUtil.constructMap(
                "fieldId", "104",
                "fieldShowName", SystemEnv.getHtmlLabelName(190249,"最后更新时间"),
                "fieldName", "update_time",
                "fieldType", "Date",
                "componentKey", "DateComponent"));

        // The aliases t1 and t2 tell the SQL builder which side of the join a field belongs to;
        // they are set last so that they also cover the system fields.
        for (Map<String, Object> map : leftAllFields) {
            map.put("tableAlias", "t1");
        }
        for (Map<String, Object> map : rightAllFields) {
            map.put("tableAlias", "t2");
        }

        // Both object names are fetched in one call with a comma-joined id list. A node is only
        // built for objects the DAO returns, in the order it returns them.
        List<Map<String, Object>> objNames = this.objDao.getObjIdToNameByIds(virtualform.getObjid1() + "," + virtualform.getObjid2(), user.getTenantKey());
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (Map<String, Object> map : objNames) {
            String id = StringUtils.toString(map.get("id"));
            String content = StringUtils.toString(map.get("content"));
            // Only the first object's id picks the left list; any other returned id gets the right
            // list.
            if (id.equals(StringUtils.toString(virtualform.getObjid1()))) {
                resultList.add(MapUtil.constructMap("id", id, "objName", content, "content", content, "children", leftAllFields));
            } else {
                resultList.add(MapUtil.constructMap("id", id, "objName", content, "content", content, "children", rightAllFields));
            }
        }
        return resultList;
    }

    /**
     * Virtual-form entry point for a real form's field list; it forwards with isVform false.
     */
    private void dealForSpecialFields(Long objId, SimpleEmployee user, List<Map<String, Object>> allFields) {
        dealForSpecialFields(objId, user, allFields, false);
    }

    /**
     * 处理下拉框及浏览框等特殊字段
     */
    private void dealForSpecialFields(Long objId, SimpleEmployee user, List<Map<String, Object>> allFields, boolean isVform) {
        Form form = null;
        Map<String, Map<String, Object>> comboSelectFields = null;
        FormLayoutVersion formLayout = null;
        // Form-level data is loaded once, before the loop, and only for real forms. For virtual
        // forms the combo map, form and layout stay null, and the loop below never touches them.
        if (!isVform) {
            //组合下拉框
            comboSelectFields = this.fieldsUtil.dealComboSelect(allFields, user.getTenantKey(), "fieldShowName");
            // A missing form aborts the whole field list, not just the field that needs it.
            form = this.getForm(user, objId);
            if (form == null) {
                throw new AppException("表单不存在！");
            }
            formLayout = this.formAPIService.getLatestFormLayoutByFormId(form.getId(), user);
        }
        for (Map<String, Object> fieldMap : allFields) {
            String fieldId = StringUtils.toString(fieldMap.get("fieldId"));
            String componentKey = Util.null2String(fieldMap.get("componentKey"));
            String fieldType = StringUtils.toString(fieldMap.get("fieldType"));
            // Virtual-form fields keep complexId at -1, so the combo-select check further down
            // short-circuits on complexId > 0 before it would reach the null combo map.
            Long complexId = -1L;
            Map<String, Object> otherParams = null;
            if (!isVform) {
                // A missing or non-numeric complexId becomes 0, which also fails the combo check.
                complexId = Util.getLongValue(Util.null2String(fieldMap.get("complexId")), 0L);
                otherParams = this.getOtherParams(fieldId, form, formLayout);
            }

            if ("Select".equals(fieldType)) {
                if (isVform) {
                    // Virtual-form options come as item beans and are turned into the same option
                    // type the editor uses for conditions; real forms read options straight from
                    // the DAO.
                    List<FieldOptionItem> sourceOptions = vformUtil.getOptions(objId, fieldId, StringUtils.toString(fieldMap.get("name")), user.getTenantKey());
                    List<SelectFieldOptionsForConditionEditorEntity> options = new ArrayList<>();
                    sourceOptions.forEach(e -> options.add(new SelectFieldOptionsForConditionEditorEntity(e.getId(), e.getName())));
                    fieldMap.put("options", options);
                } else {
                    fieldMap.put("options", this.conditionEditorDao.getSelectFieldOptions(objId, fieldId, user.getTenantKey()));
                }
                // A select field with a positive complexId that appears in the combo map is a
                // parent in a combo select. Its child field definitions are attached so the editor
                // can cascade the choices.
                if (componentKey.equals("Select") && complexId > 0 && comboSelectFields.containsKey(Util.null2String(fieldId))) {
                    Map<String, Object> comboSelect = comboSelectFields.get(Util.null2String(fieldId));
                    if (comboSelect != null && comboSelect.get("childFields") != null && comboSelect.get("childFields") instanceof List) {
                        List<Long> childFields = (List<Long>) comboSelect.get("childFields") == null ? new ArrayList<>() : (List<Long>) comboSelect.get("childFields");
                        fieldMap.put("child", this.fieldsUtil.getChildField(Util.getLongValue(fieldId), objId, childFields, user.getTenantKey()));
                    }
                }
            }
            // This branch does not end with continue; no later check matches the "ebuilder" key,
            // though, so the loop still moves on to the next field.
            if ("ebuilder".equals(componentKey.toLowerCase())) {
                if (!isVform) {
                    fieldMap.put("layoutId", Util.null2String(otherParams.get("layoutId")));
                    fieldMap.put("formId", Util.null2String(otherParams.get("formId")));
                }
                fieldMap.put("module", "ebuilderform");

                // When the field config JSON has a source form id, that id is exposed as objId so
                // the browser can open the linked object.
                String configString = Util.null2String(fieldMap.get("config"));
                if (!Util.isEmpty(configString)) {
                    JSONObject configJson = JSONObject.parseObject(configString);
                    if (configJson != null) {
                        fieldMap.put("objId", Util.null2String(configJson.get("sformId")));
                    }
                }
            }
            // Each browser component below sets a fixed module and browser type and then uses
            // continue, so only the first matching check runs. The names are compared without
            // case.
            if ("Mainline".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "project");
                fieldMap.put("browserType", "mainlineBrowser");
                continue;
            }
            // Task, Workflow, FormComponent, DataSource and TreeSelect browsers also get the
            // current form and layout ids on real forms, taken from getOtherParams.
            if ("Task".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "task");
                fieldMap.put("browserType", "taskBrowser");
                if (!isVform) {
                    fieldMap.put("layoutId", Util.null2String(otherParams.get("layoutId")));
                    fieldMap.put("formId", Util.null2String(otherParams.get("formId")));
                }
                continue;
            }
            if ("Document".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "doc");
                fieldMap.put("browserType", "document");
                continue;
            }
            if ("Workflow".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "workflow/core");
                fieldMap.put("browserType", "wfcRequest");
                if (!isVform) {
                    fieldMap.put("layoutId", Util.null2String(otherParams.get("layoutId")));
                    fieldMap.put("formId", Util.null2String(otherParams.get("formId")));
                }
                continue;
            }
            if ("AgendaComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "calendar");
                fieldMap.put("browserType", "calendarBrowser");
                continue;
            }
            if ("FormComponent".equalsIgnoreCase(componentKey)) {
                if (!isVform) {
                    fieldMap.put("layoutId", Util.null2String(otherParams.get("layoutId")));
                    fieldMap.put("formId", Util.null2String(otherParams.get("formId")));
                }
                fieldMap.put("module", "formdatareport");
                fieldMap.put("browserType", "frpt_component");
                continue;
            }
            if ("CustomerComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "customer");
                continue;
            }
            if ("ClueComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "clue");
                continue;
            }
            if ("OrderComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "orderform");
                continue;
            }
            if ("ContactComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "contact");
                continue;
            }
            if ("ChanceComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "saleChance");
                continue;
            }
            if ("ProductionComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "production");
                continue;
            }
            if ("ContractComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "contract");
                continue;
            }
            if ("ActivityComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "marketactivity");
                continue;
            }
            if ("WorkreportComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "plan");
                fieldMap.put("browserType", "planBrowser");
                continue;
            }
            if ("CompetitorComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "competitor");
                continue;
            }
            if ("KpiFlowComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "performance");
                fieldMap.put("browserType", "performanceBrowser");
                continue;
            }
            if ("QuoteComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "crm");
                fieldMap.put("browserType", "quote");
                continue;
            }
            // The attendance browser also needs a title, and the field's own caption is used for
            // it.
            if ("AttendComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "attend/web");
                fieldMap.put("browserType", "attendPermissionEmpsBrowser");
                fieldMap.put("title", Util.null2String(fieldMap.get("fieldShowName")));
                continue;
            }
            // Data-source fields take their module and browser type from the registered config for
            // their source module. Two source modules have built-in fallbacks when no config is
            // registered. Any other unregistered source module leaves the map unchanged.
            if ("DataSource".equalsIgnoreCase(componentKey)) {
                String sourceModule = Util.null2String(fieldMap.get("sourceModule"));
                if (!"".equals(sourceModule)) {
                    BrowserFieldTypeConfig browserFieldTypeConfig = FreeFormUtil.findBrowserFieldTypeConfig(sourceModule);
                    if (browserFieldTypeConfig == null) {
                        if ("odocNumber".equals(sourceModule)) {
                            browserFieldTypeConfig = new BrowserFieldTypeConfig("odoc", "odocNumber");
                        } else if ("fnaRelateApprove".equals(sourceModule)) {
                            browserFieldTypeConfig = new BrowserFieldTypeConfig("fna", "relateApprove");
                        }
                    }
                    if (browserFieldTypeConfig != null) {
                        fieldMap.put("module", browserFieldTypeConfig.getModule());
                        fieldMap.put("browserType", browserFieldTypeConfig.getType());
                        fieldMap.put("sourceModule", sourceModule);
                        if (!isVform) {
                            fieldMap.put("layoutId", Util.null2String(otherParams.get("layoutId")));
                            fieldMap.put("formId", Util.null2String(otherParams.get("formId")));
                        }
                    }
                }
                continue;
            }
            // Tree selects use the same sformId-to-objId step as the ebuilder browser, so the tree
            // can load nodes from the source object.
            if ("TreeSelect".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "form");
                fieldMap.put("browserType", "treeSelect");
                if (!isVform) {
                    fieldMap.put("layoutId", Util.null2String(otherParams.get("layoutId")));
                    fieldMap.put("formId", Util.null2String(otherParams.get("formId")));
                }
                String configString = Util.null2String(fieldMap.get("config"));
                if (!Util.isEmpty(configString)) {
                    JSONObject configJson = JSONObject.parseObject(configString);
                    if (configJson != null) {
                        fieldMap.put("objId", Util.null2String(configJson.get("sformId")));
                    }
                }
                continue;
            }
            if ("ODocReceiveComponent".equalsIgnoreCase(componentKey)) {
                fieldMap.put("module", "odoc");
                fieldMap.put("browserType", "odocReceiveUnit");
                continue;
            }
        }
    }

    /**
     * Records an audit entry for a condition change. Only the "search" type fills in the target
     * list, the operation and the old and new text. Other types pass an unfilled context to the
     * logger.
     */
    public void writeLog(String oldSqlText, String newSqlText, String type, Long moduleId) {
        LoggerContext loggerContext = new LoggerContext();
        if (ModuleType.SEARCH.getDesciption().equals(type)) {
            // The list is looked up by module id alone, so this is the list that owns the
            // condition.
            com.zalmevel.ebuilder.form.common.entity.list.List list = this.objDao.getListById(moduleId);
            if (loggerContext != null) {
                AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
                advancedviewLoggerContext.setObjId(list.getObjId());
                loggerContext.setCustomInfo(advancedviewLoggerContext);
                loggerContext.setTargetName(list.getName());
                loggerContext.setTargetId(moduleId + "");
            }
            loggerContext.setModuleName("form");
            loggerContext.setFunctionName("advancedview");
            loggerContext.setOperateType("2");
            loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(102375, "保存表格条件"));
            loggerContext.setGroupId("List");
            loggerContext.setGroupNameLabel(SystemEnv.getHtmlLabelName(212568, "表格"));
            // The old value is left out when there was no previous text, as happens on a first
            // save; the new value is always set.
            if (!Util.isEmpty(oldSqlText)) {
                JSONObject oldValue = new JSONObject();
                oldValue.put(SystemEnv.getHtmlLabelName(189960, "条件"), oldSqlText);
                loggerContext.setOldValues(oldValue);
            }
            JSONObject newValue = new JSONObject();
            newValue.put(SystemEnv.getHtmlLabelName(189960, "条件"), newSqlText);
            loggerContext.setNewValues(newValue);
        }
        ebuilderLoggerTemplate.write(loggerContext);
    }

    //生成新表条件
    public void saveNewCondition(Long id, String conditionData, String tableName, String conditionFieldName, SimpleEmployee user) {
        // If a legacy condition id is still recorded on the owner, it goes through delete. No type
        // is set on that request, so delete takes its legacy path: it clears the module link and
        // removes the row, or does nothing if the row is gone.
        Long oldConditionId=conditionEditorDao.getOldConditionId(id,conditionFieldName,tableName);
        if(oldConditionId!=null&&oldConditionId>0){
            ConditionEditorDelBsRequest conditionDelTemp =new ConditionEditorDelBsRequest();
            conditionDelTemp.setModuleId(id);
            conditionDelTemp.setConditionId(oldConditionId);
            this.delete(conditionDelTemp, user);
        }
        // The rebuild flag defaults to 2 and drops to 0 only for permission records. That happens
        // when the org type is role, matrix or ebuilder_form, or when an object-data, creator or
        // monitor permission is saved with an empty condition.
        int isShowRebuild = 2;
        if(Util.equals("ebdf_permission", tableName)){
            Permission permissionById = permissionService.getPermissionById(id);
            if(permissionById != null && (
                    permissionById.getOrgType() == OrgType.role
                            || permissionById.getOrgType() == OrgType.matrix
                            || permissionById.getOrgType() == OrgType.ebuilder_form
                            || ((permissionById.getCodeType() == CodeType.obj_data
                            || permissionById.getCodeType() == CodeType.obj_data_creator
                            || permissionById.getCodeType() == CodeType.data_monitor) && Util.isEmpty(conditionData))
            )){
                isShowRebuild = 0;
            }
        }
        // A null condition is stored as an empty string, which is how the owner ends up with no
        // condition.
        conditionEditorDao.updateNewConditionV2(id,conditionFieldName,tableName, Util.null2String(conditionData), isShowRebuild);
        // Subscribers are told the record changed, even when the record is a permission, mark or
        // trigger rather than a list.
        publishUpdateList(id, user);

    }

    /**
     * Posts an update message carrying a list object that has only its id set, so subscribers have
     * to reload anything else they need.
     */
    private static void publishUpdateList(Long id, SimpleEmployee user) {
        EventBus instance = EventBusFactory.getInstance(EventBusMessageModule.list);
        ListEventBusMessage message = new ListEventBusMessage();
        message.setType(EventBusMessageType.update);
        message.setUser(user);
        com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
        list.setId(id);
        message.setList(list);
        instance.post(message);
    }

    @Override
    public ConditionEditor saveOrUpdate(ConditionEditorBsRequest conditionEditorBsRequest, SimpleEmployee user) {
        // An empty rootdata string parses to null, which the checks below treat as clearing the
        // condition.
        JSONObject rootDataJson = JSONObject.parseObject(conditionEditorBsRequest.getRootdata());
        SqlAndText sqlAndText = null;
        String conditionType = conditionEditorBsRequest.getType();
        //兼容新表条件
        if ("dataRight".equals(conditionType)|| "usDataRight".equals(conditionType)||"search".equals(conditionEditorBsRequest.getType()) || "mark".equals(conditionEditorBsRequest.getType()) ||"flowTrigger".equals(conditionEditorBsRequest.getType())) {
            boolean isNewFilter = false;//是否新表条件
            // A null or empty JSON object always takes the newer path, with a null rootdata, so
            // the stored condition is wiped.
            if (Util.isEmpty(rootDataJson)) {
                // 说明 rootdata 传入的是空，此时表示清空条件。
                isNewFilter = true;
                conditionEditorBsRequest.setRootdata(null);
            } else {
                boolean emptyNewCondition = false;//新表条件为空
                // 判断是否是新条件。

                DataConditionFilterType conditionFilterType = DataConditionFilterType.resolve(rootDataJson.get("type"));
                if (conditionFilterType == DataConditionFilterType.condition) {
                    // A condition counts as newer-format when it has an isFilterSub key or an
                    // isNewFilter flag set to true.
                    isNewFilter = rootDataJson.containsKey("isFilterSub") || Objects.nonNull(rootDataJson.getBoolean("isNewFilter")) && rootDataJson.getBoolean("isNewFilter");//判断新表格条件

                    // A newer-format condition with no isParent or no datas key holds no condition
                    // groups, and is at first taken to be empty.
                    boolean emptyConditionData = !rootDataJson.containsKey("isParent") || !rootDataJson.containsKey("datas");  //定义空条件的判断语句

                    // 处理 ESB 条件
                    if (Util.isNotEmpty(rootDataJson.getBoolean("isEsb"))
                            && rootDataJson.getBoolean("isEsb")) {
                        isNewFilter = true;
                        emptyConditionData = false;
                    }

                    if (isNewFilter && emptyConditionData) {  //条件组都满足，才是新表条件为空
                        emptyNewCondition = true;
                    }
                    String conditionEditType = Util.null2String(rootDataJson.get("type"));
                    // Example: {"type":"condition","isNewFilter":true,"data":[...]} stays
                    // non-empty because data is present. {"type":"condition"} with no markers and
                    // no data is moved onto the newer path as empty, so it clears the stored
                    // condition rather than compiling nothing to SQL.
                    if ("condition".equals(conditionEditType)) {
                        Object data = rootDataJson.get("data");
                        if (isNewFilter) {
                            if (Util.isNotEmpty(data)) {
                                emptyNewCondition = false;
                            }
                        } else {
                            if (Util.isEmpty(data)) {
                                isNewFilter = true;
                                emptyNewCondition = true;
                            }
                        }
                    }
                } else if (conditionFilterType == DataConditionFilterType.sql_where || conditionFilterType == DataConditionFilterType.http) {
                    isNewFilter = true;
                    Object data = rootDataJson.get("data");
                    if (Util.isEmpty(data)) {
                        emptyNewCondition = true;
                    }
                }

                // An empty newer-format condition is saved as null, so the owner's column ends up
                // blank instead of holding a shell of JSON.
                if (emptyNewCondition) {
                    conditionEditorBsRequest.setRootdata(null);
                }
            }
            if (isNewFilter) {//新表条件
                String tableName = "";
                String conditionFieldName = "";
                // Same type-to-table mapping as in getById, plus the column name. List records use
                // a camel-case column, while the other tables use condition_id.
                if("dataRight".equals(conditionType)){
                    tableName = "ebdf_permission";
                    conditionFieldName = "condition_id";
                }else if("usDataRight".equals(conditionType)){
                    tableName = "ebdf_permission";
                    conditionFieldName = "condition_id";
                }else if("mark".equals(conditionType)) {
                    tableName = "ebdf_markset";
                    conditionFieldName = "condition_id";
                }else if("flowTrigger".equals(conditionType)) {
                    tableName = "ebdf_app_ref_workflow";
                    conditionFieldName = "condition_id";
                }else{
                    tableName = "ebdf_list";
                    conditionFieldName = "conditionId";
                }
                this.saveNewCondition(conditionEditorBsRequest.getModuleId(),conditionEditorBsRequest.getRootdata(),tableName,conditionFieldName,user);
                ConditionEditor conditionEditor = new ConditionEditor();
                // The returned editor is not saved as a legacy row; its id is the owning record's
                // id, and its text comes from the original JSON, or is empty when the condition
                // was cleared.
                BeanUtils.copyProperties(conditionEditorBsRequest, conditionEditor);
                conditionEditor.setId(conditionEditorBsRequest.getModuleId());
                conditionEditor.setConditiontext(rootDataJson == null ? "" : SqlUtil.getNewSqlText(rootDataJson.toJSONString(),""));
                conditionEditor.setTenantKey(user.getTenantKey());
                conditionEditor.setCreator(user.getEmployeeId());
                conditionEditor.setDeleteType(0);
                return conditionEditor;
            }
        }
        // Physical-table forms need SQL against their own columns. For each type, the module id is
        // resolved to the object through the matching lookup, and the physical SQL builder is used
        // if that object is a physical table. All other types and forms use the ordinary builder.
        if ("search".equals(conditionEditorBsRequest.getType()) && this.physicalTableUtil.checkIsPhysicalTableByListId(conditionEditorBsRequest.getModuleId()) ||
                "dataRight".equals(conditionEditorBsRequest.getType()) && this.physicalTableUtil.checkIsPhysicalTableByPermissionId(conditionEditorBsRequest.getModuleId()) ||
                "associatePermission".equals(conditionEditorBsRequest.getType()) && this.physicalTableUtil.checkIsPhysicalTableByAssociationPermissionId(conditionEditorBsRequest.getModuleId()) ||
                "buttonRight".equals(conditionEditorBsRequest.getType()) && this.physicalTableUtil.checkIsPhysicalTableByButtonPermissionId(conditionEditorBsRequest.getModuleId()) ||
                "buttonBatchOperate".equals(conditionEditorBsRequest.getType()) && this.physicalTableUtil.checkIsPhysicalTableByButtonId(conditionEditorBsRequest.getModuleId(), user.getTenantKey()))
        {
            sqlAndText = new PhysicalTableSqlUtil(user.getTenantKey()).generateSql(rootDataJson.toJSONString());
        } else {
            sqlAndText = new SqlUtil(user.getTenantKey()).generateSql(rootDataJson.toJSONString());
        }
        ConditionEditor conditionEditor = new ConditionEditor();
        Long moduleId = conditionEditorBsRequest.getModuleId();
        // The request's properties are copied before the SQL results are set, so the generated SQL
        // and text win over anything the request carried.
        BeanUtils.copyProperties(conditionEditorBsRequest, conditionEditor);
        conditionEditor.setConditionsql(sqlAndText.getSql());
        conditionEditor.setConditiontext(sqlAndText.getSqlText());
        conditionEditor.setHasDetailField(sqlAndText.getHasDetailField());
        conditionEditor.setTenantKey(user.getTenantKey());
        conditionEditor.setCreator(user.getEmployeeId());
        conditionEditor.setDeleteType(0);

        // A null id becomes -1, which no stored row can match, so the lookup returns nothing and
        // the next check treats the save as an insert.
        ConditionEditor oldConditionEditor = this.conditionEditorDao.getById(Util.getLongValue(conditionEditor.getId(), -1L), user.getTenantKey());
        String moduleType = StringUtils.toString(conditionEditor.getType());
        // The save becomes an insert when the id is missing, not positive, or unknown for this
        // tenant. A fresh id is generated, so an unknown id from the client is never reused.
        if (Objects.isNull(conditionEditor.getId()) || conditionEditor.getId() <= 0 || Objects.isNull(oldConditionEditor)) {
            conditionEditor.setId(IdGenerator.generate());
            conditionEditor.setCreateTime(new Timestamp(System.currentTimeMillis()));
            // Rows store a definite detail-field flag, false when the SQL builder gave none.
            if (Objects.isNull(conditionEditor.getHasDetailField())) {
                conditionEditor.setHasDetailField(false);
            }
            this.conditionEditorDao.add(conditionEditor);

            //更新引用
            if (ModuleType.SEARCH.getDesciption().equals(moduleType)) {
                // For lists the first save logs an empty old value, so the audit entry shows only
                // the new text.
                writeLog("", conditionEditor.getConditiontext(), conditionEditor.getType(), moduleId);
                this.conditionEditorDao.updateConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.CALENDAR.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateCalendarConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.KANBAN.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateBoardConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.MINDMAP.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateMindMapConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.GANTT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateGanttConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.DATARIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateDataRightConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.ASSOCIATE.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateDataAssociateConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.ASSOCIATE_PERMISSION.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateAssociatePermissionConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.BUTTONRIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateButtonPermissionConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            }
            else if (ModuleType.USDATARIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateUsDataRightConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            }
            else if (ModuleType.USBUTTONRIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateUsButtonPermissionConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            }
            else if (ModuleType.USASSOCIATERIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateUsAssociatePermissionConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            }

        } else {
            // The previous text is kept before the update, so the log can show both versions.
            String oldSql = Util.null2String(oldConditionEditor.getConditiontext());
            conditionEditor.setUpdateTime(new Timestamp(System.currentTimeMillis()));
            this.conditionEditorDao.update(conditionEditor);
            writeLog(oldSql, conditionEditor.getConditiontext(), conditionEditor.getType(), moduleId);
            //更新引用
            if (ModuleType.DATARIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateDataRightConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            } else if (ModuleType.BUTTONRIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateButtonPermissionConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            }
            else if (ModuleType.USDATARIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateUsDataRightConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            }
            else if (ModuleType.USBUTTONRIGHT.getDesciption().equals(moduleType)) {
                this.conditionEditorDao.updateUsButtonPermissionConditionId(conditionEditor.getId(), moduleId, user.getTenantKey());
            }
        }

        return conditionEditor;
    }

    //删除旧条件,包括新表条件删除也使用该接口
    @Override
    public void delete(ConditionEditorDelBsRequest conditionEditorDelBsRequest, SimpleEmployee user){
        Long conditionId = conditionEditorDelBsRequest.getConditionId();
        Long moduleId = conditionEditorDelBsRequest.getModuleId();
        String type = conditionEditorDelBsRequest.getType();
        ConditionEditor editor = this.conditionEditorDao.getById(conditionId, user.getTenantKey());
        //新表格条件，可能没有旧表条件
        if (Objects.isNull(editor)&& ("dataRight".equals(type) || "search".equals(type))) {
            String tableName = "";
            String conditionFieldName = "";
            if("dataRight".equals(type)){
                tableName = "ebdf_permission";
                conditionFieldName = "condition_id";
            }else {
                tableName = "ebdf_list";
                conditionFieldName = "conditionId";
            }
            this.conditionEditorDao.updateNewCondition(conditionId,conditionFieldName,tableName, "");
            publishUpdateList(conditionId, user);
        } else {
            // Any other type with no legacy row is ignored, and so is a request with no type, as
            // sent by saveNewCondition.
            if (Objects.isNull(editor)) {
                return;
            }
            // The module reference is cleared before the row is deleted. The row's own stored type
            // picks which module table to update, not the request type.
            if (ModuleType.SEARCH.getDesciption().equals(StringUtils.toString(editor.getType()))) {
                this.conditionEditorDao.updateConditionId(null, moduleId, user.getTenantKey());
            } else if (ModuleType.CALENDAR.getDesciption().equals(StringUtils.toString(editor.getType()))) {
                this.conditionEditorDao.updateCalendarConditionId(null, moduleId, user.getTenantKey());
            } else if (ModuleType.KANBAN.getDesciption().equals(StringUtils.toString(editor.getType()))) {
                this.conditionEditorDao.updateBoardConditionId(null, moduleId, user.getTenantKey());
            } else if (ModuleType.MINDMAP.getDesciption().equals(StringUtils.toString(editor.getType()))) {
                this.conditionEditorDao.updateMindMapConditionId(null, moduleId, user.getTenantKey());
            } else if (ModuleType.GANTT.getDesciption().equals(StringUtils.toString(editor.getType()))) {
                this.conditionEditorDao.updateGanttConditionId(null, moduleId, user.getTenantKey());
            } else if (ModuleType.ASSOCIATE.getDesciption().equals(StringUtils.toString(editor.getType()))) {
                this.conditionEditorDao.updateDataAssociateConditionId(null, moduleId, user.getTenantKey());
            } else if (ModuleType.ASSOCIATE_PERMISSION.getDesciption().equals(StringUtils.toString(editor.getType()))) {
                this.conditionEditorDao.updateAssociatePermissionConditionId(null, moduleId, user.getTenantKey());
            } else if (ModuleType.DATARIGHT.getDesciption().equals(StringUtils.toString(editor.getType()))) {
                this.conditionEditorDao.updateDataRightConditionId(null, moduleId, user.getTenantKey());
                // After a data-right condition is unlinked, the permission's computed rights are
                // rebuilt so records it filtered become visible again.
                this.permissionService.rebuildRight(moduleId);
            } else if (ModuleType.BUTTONRIGHT.getDesciption().equals(StringUtils.toString(editor.getType()))) {

            }


            // The legacy row itself is deleted last, whatever its type.
            this.conditionEditorDao.delete(conditionId, user.getTenantKey());
        }
    }

    /**
     * Builds the browser parameters for one field. Its callers read only formId and layoutId from
     * the result. The layout id is "-1" when the form has no layout version.
     */
    private Map<String, Object> getOtherParams(String fieldId, Form form, FormLayoutVersion formLayout) {
        SimpleEmployee employee = UserContext.getCurrentUser();
        Map<String, Object> res = new HashMap<>();
        res.put("formId", form.getId() + "");
        res.put("layoutId", Objects.isNull(formLayout) ? "-1" : Util.null2String(formLayout.getId()));
        res.put("fieldId", fieldId + "");
        res.put("filterItems", new ArrayList<>());
        res.put("module", "ebuilderform");
        res.put("dataDetails", new ArrayList<>());
        return res;
    }

    /**
     * Resolves the form behind an object. A sub-form object is redirected to its parent object
     * first, so sub-form fields read the parent form's metadata.
     */
    public Form getForm(SimpleEmployee employee, Long objId) {
        EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, employee.getTenantKey());
        if (Objects.nonNull(ebSubFormInfo)) {
            objId = ebSubFormInfo.getObjId();
        }
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        // The object stores its form id as a string. It is parsed to a long before the form API
        // call, which also takes the employee as the requesting user.
        String formId = obj.getFormId();
        Form form = formAPIService.getFormById(Util.getLongValue(formId), employee);
        return form;
    }

    /**
     * Rewrites the "text" caption of each condition item in the stored JSON to a label resolved
     * for this user. System fields get their built-in names, and other fields get their configured
     * labels.
     */
    private void handleConditionDataForI18n(ConditionEditor conditionEditor, SimpleEmployee user) {
        String conditionData = conditionEditor.getRootdata();

        try {
            Map<String, Object> conditonMap = JSONObject.parseObject(conditionData);

            // Only the top-level datas array is handled; nested groups inside an item are not
            // visited.
            if (conditonMap.containsKey("datas")) {
                JSONArray jsonArray = JSONObject.parseArray(JSONObject.toJSONString(conditonMap.get("datas")));
                List<Long> fieldIds = new ArrayList<>();
                // The first pass collects every referenced field id, so all labels come from one
                // batch lookup rather than one call per item.
                for (int i=0; i<jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.containsKey("formInfo")) {
                        JSONObject formInfo = jsonObject.getJSONObject("formInfo");
                        fieldIds.add(formInfo.getLong("fieldId"));
                    }
                }

                if (Util.isNotEmpty(fieldIds)) {
                    Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
                    // The second pass works on the same parsed array. An item whose field id has
                    // no label keeps its original text.
                    for (int i=0; i<jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.containsKey("formInfo")) {
                            JSONObject formInfo = jsonObject.getJSONObject("formInfo");
                            String fieldId = formInfo.getString("fieldId");

                            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                            if (isSystemField) {
                                String value = SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey());
                                jsonObject.put("text", value);
                            } else {
                                if (fieldIdToLabelValue.containsKey(fieldId)) {
                                    jsonObject.put("text", fieldIdToLabelValue.get(fieldId));
                                }
                            }
                        }
                    }
                }

                // The edited array is put back into the map, because it was built from a
                // serialized copy and the map does not share its objects.
                conditonMap.put("datas", jsonArray);
            }

            // The JSON is re-serialized even when there is no datas key; any parse or cast failure
            // skips this step, so the rootdata keeps its stored form.
            conditionData = JSONObject.toJSONString(conditonMap);
            conditionEditor.setRootdata(conditionData);

        } catch (ClassCastException e) {
            log.error(" conditionData cast Map exception:", e);
        } catch (Exception e) {
            log.error(" handleConditionDataForI18n exception: ", e);
        }
    }

}
