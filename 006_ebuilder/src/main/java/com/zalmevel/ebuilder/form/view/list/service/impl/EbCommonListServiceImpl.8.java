package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.viewdesigner.base.ViewTypeEnum;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.multilangset.FormFieldI18nEntity;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;
    @Autowired
    private FieldService fieldService;
    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    @Autowired
    private FilterDefaultSetService filterDefaultSetService;
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    public List<String> filterFieldForBatchAddOrUpdate = Arrays.asList("1", "2", "3", "4", "5", "6",
            "8", "9", "10", "11", "12", "14", "15", "16");
    private static final Logger log = LoggerFactory.getLogger(EbCommonListServiceImpl.class);
    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private FieldOptionService fieldOptionServices;

    public static final List<String> filterCanQuickComponentKeys = Arrays.asList("text", "numbercomponent", "money", "email", "idcard",
            "textarea", "phone", "mobile", "serialnumber");

    /**
     * Builds the field list a list view offers for the given type; system fields are added here.
     * Non-virtual callers still reach virtualform.getObjid1() below, so a null virtualform fails
     * there unless type is escene or one of the fs_ types.
     */
    @Override
    public List<Map<String, Object>> handleMainFields(List<Map<String, Object>> resultList, String type, Long objId, boolean isVirtualForm,
                                                      Virtualform virtualform, String module, Long listId, String isBatchSet,
                                                      SimpleEmployee user) {
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        if ("escene".equals(type)) {
            //支持的组件类型
            List<String> esceneFieldCompKeys = Arrays.asList("Text", "TextArea", "RadioBox", "CheckBox", "Select", "Option", "DateComponent", "DateInterval", "NumberComponent", "Money", "Email", "Mobile", "Phone", "Department", "Employee", "IDCard", "Ebuilder", "BaseField");
            // escene keeps only the listed component keys and drops system fields and any field
            // that belongs to a complex (non-empty complexId).
            resultList = resultList.stream().filter(e -> esceneFieldCompKeys.contains(StringUtils.toString(e.get("componentKey"))) && !SystemFieldEnum.checkSystemField(StringUtils.toString(e.get("fieldId"))) && Util.isEmpty(StringUtils.toString(e.get("complexId")))).collect(Collectors.toList());
        }
        //处理关联字段
        boolean openClassfication = openClassfication(objId, user.getTenantKey());
        Map<Long, FormField> relateFormFields = ebCommonlistUtil.getRelateFields(resultList, user);
        for (Map<String, Object> map : resultList) {
            // canNotLink arrives as a number or string; a value that does not parse is left as it
            // is, and 0 becomes false while any other non-negative value becomes true.
            int canNotLink = Util.getIntValue(StringUtils.toString(map.get("canNotLink")));
            if (canNotLink >= 0) {
                map.put("canNotLink", canNotLink == 0 ? false : true);
            }
            String componentKey = StringUtils.toString(map.get("componentKey"));
            // multiSelect is read from canNotLink after the conversion above; the override to true
            // below does not feed into it.
            map.put("multiSelect", Util.getBooleanValue(StringUtils.toString(map.get("canNotLink"))));
            //是否是绑定单独的关联多选
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            // complexId and objId are stored as strings, so an id that arrives as a number
            // compares the same as one that arrives as text.
            if (map.containsKey("complexId")) {
                map.put("complexId", Util.null2String(map.get("complexId")));
            }
            if (map.containsKey("objId")) {
                map.put("objId", Util.null2String(map.get("objId")));
            }
            if (componentKey.equals("TextArea")) {
                map.put("richEditor", fieldService.richEditor(Util.getLongValue(Util.null2String(map.get("fieldId")))));
            }
        }
        // Runs after the loop so the relate-browser settings see the normalised canNotLink and id
        // values.
        ebCommonlistUtil.setEbuilderRelateBrowser(resultList, user, relateFormFields);
        //获取简单字段包含系统的，不包含组合的
        List<Long> allObjIds = isVirtualForm ? Arrays.asList(virtualform.getObjid1(), virtualform.getObjid2()) : Arrays.asList(objId);
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
        //按类型过滤掉加密字段
        if (encryptHelper.shouldExcludeEncryptField(type) && Util.isNotEmpty(allFields)) {
            //加密字段
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFields.stream().map(n -> n.getId()).collect(Collectors.toList()));
            resultList = encryptHelper.filterFields(resultList, encryptFieldIds);
        }
        // escene and the fs_ types skip combo packaging and every added system field, so their
        // result holds only form fields that survived the filters above.
        if (!"escene".equals(type) && !"fs_display".equals(type) && !"fs_order".equals(type) && !"fs_filter".equals(type)) {
            //处理组合框字段
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(resultList, new HashMap<>(), user.getTenantKey());
            resultList = complexFieldHelper.packageComboSelect(resultList, allObjIds, allFields, comboFieldInfoMap, user.getTenantKey());
            //添加系统字段
            resultList.add(MapUtil.constructMap("system", true, "fieldId", "2", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189982L, languageId, tenantKey, "创建者"), "dataKey", "creator", "fieldType", "employee", "componentKey", "Employee"));
            resultList.add(MapUtil.constructMap("system", true, "fieldId", "6", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(190246L, languageId, tenantKey, "最后更新人"), "dataKey", "updater", "fieldType", "employee", "componentKey", "Employee"));
            boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", user.getTenantKey());
            String moduleType = Util.null2String(module);
            // Tag columns are added only when the tag module is registered, the view is a table
            // view, and type is not order.
            if (isServerRegistered && !"order".equals(type) && ViewTypeEnum.tableView.getId().equalsIgnoreCase(moduleType)) {
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "11", "objId", 0, "fieldName", SystemEnv.getHtmlLabelName(190247L, languageId, tenantKey, "公共标签"), "fieldType", "String", "componentKey", "common", "module", "my", "type", "common", "multiSelect", true));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "12", "objId", 0, "fieldName", SystemEnv.getHtmlLabelName(190248L, languageId, tenantKey, "我的标签"), "fieldType", "String", "componentKey", "my", "module", "my", "type", "my", "multiSelect", true));
            }
            // Fields numbered from 100 up mirror the system fields of the second object in a
            // virtual form.
            if (isVirtualForm) {
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "102", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189982L, languageId, tenantKey, "创建者"), "fieldType", "employee", "componentKey", "Employee"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "106", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(190246L, languageId, tenantKey, "最后更新人"), "fieldType", "employee", "componentKey", "Employee"));
            }
            // flowField skips id, title, time and status fields; only creator and updater stay.
            if (!"flowField".equals(type)) {
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "5", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189923L, languageId, tenantKey, "数据") + "ID", "dataKey", "id", "fieldType", "string", "componentKey", "Text"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "1", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189990L, languageId, tenantKey, "标题"), "dataKey", "name", "fieldType", "string", "componentKey", "Text"));
                // The create and update time columns are formatted as yyyy-MM-dd HH:mm.
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "3", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189986L, languageId, tenantKey, "创建时间"), "dataKey", "create_time", "fieldType", "date", "componentKey", "", "config", "{\"format\":\"yyyy-MM-dd HH:mm\"}"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "4", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(190249L, languageId, tenantKey, "最后更新时间"), "dataKey", "update_time", "fieldType", "date", "componentKey", "", "config", "{\"format\":\"yyyy-MM-dd HH:mm\"}"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "8", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189992L, languageId, tenantKey, "数据状态"), "dataKey", "data_status", "fieldType", "select", "componentKey", "Select"));
                if (openClassfication && !"order".equals(type)) {
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "15", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(190250L, languageId, tenantKey, "密级"), "fieldType", "String", "componentKey", "Select"));
                }
                if (isVirtualForm) {
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "105", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189923L, languageId, tenantKey, "数据") + "ID", "fieldType", "string", "componentKey", ""));
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "101", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189990L, languageId, tenantKey, "标题"), "fieldType", "string", "componentKey", ""));
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "103", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189986L, languageId, tenantKey, "创建时间"), "fieldType", "date", "componentKey", ""));
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "104", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(190249L, languageId, tenantKey, "最后更新时间"), "fieldType", "date", "componentKey", ""));
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "108", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189992L, languageId, tenantKey, "数据状态"), "fieldType", "select", "componentKey", ""));
                }
                // Flow status, current node and flow number are offered only for a plain form
                // whose form has an associated approval.
                if (!isVirtualForm) {
                    Long formId = objDao.getFormIdById(objId, user.getTenantKey());
                    if (ebCommonlistUtil.getAssociatedApproval(user, formId, false)) {
                        resultList.add(MapUtil.constructMap("system", true, "fieldId", "9", "fieldName", SystemEnv.getHtmlLabelName(190251L, languageId, tenantKey, "流程状态"), "dataKey", "flow_status", "fieldType", "FLOW_STATUS", "componentKey", "Select"));
                        resultList.add(MapUtil.constructMap("system", true, "fieldId", "10", "fieldName", SystemEnv.getHtmlLabelName(190252L, languageId, tenantKey, "当前节点"), "dataKey", "current_step", "fieldType", "CURRENT_STEP", "componentKey", "Text"));
                        resultList.add(MapUtil.constructMap("system", true, "fieldId", "16", "fieldName", SystemEnv.getHtmlLabelName(190253L, languageId, tenantKey, "流程编号"), "dataKey", "flow_system_number", "fieldType", "FLOW_SYSTEM_NUMBER", "componentKey", "Text"));
                    }
                }
            }
            //如果为显示字段

            if ("display".equals(type)) {
                //排除掉操作按钮不存在的
                String showPosition = "\"" + listId + "_table\":%\"lineEnd\"%";
                ButtonType[] buttonTypes = new ButtonType[]{ButtonType.TABLE, ButtonType.CUSTOM, ButtonType.GOVERN, ButtonType.FOLLOW, ButtonType.SETTOP, ButtonType.LIKEBTN, ButtonType.FORM_SHOW, ButtonType.COPY, ButtonType.TODOBTN};
                String position = "lineEnd";
                List<ButtonWithAction> buttonList = buttonService.getButtonsDropDown(buttonTypes, objId, "", listId + "_table", user, position);
                // The operate column (13) appears only when the list has at least one row-end
                // button.
                if (!Util.isEmpty(buttonList)) {
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "13", "fieldName", SystemEnv.getHtmlLabelName(189872L, languageId, tenantKey, "操作"), "fieldType", "String", "componentKey", "operate"));
                }
            }
            // The read-status field (14) is left out for order, title and virtual forms.
            if (!"order".equals(type) && !isVirtualForm && !"title".equals(type)) {
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "14", "fieldName", SystemEnv.getHtmlLabelName(190254L, languageId, tenantKey, "数据读取状态"), "fieldType", "String", "componentKey", "Select"));
            }
            if ("title".equals(type)) {
                // Title candidates cannot be combo selects or privacy fields.
                resultList = resultList.stream().filter(e -> !"ComboSelect".equals(StringUtils.toString(e.get("componentKey")))).collect(Collectors.toList());
                //隐私字段过滤
                resultList = encryptHelper.filterPrivacyFields(resultList, user, e -> Util.getLongValue(Util.null2String((Object) e.get("fieldId")), null));
            }
        }
        // Every filter field is marked as able to change multi-select before its default condition
        // is filled in.
        if ("filter".equals(type) || "fs_filter".equals(type)) {
            //设置过滤字段默认条件
            for (Map<String, Object> fieldInfo : resultList) {
                fieldInfo.put("isChangeMultiSelect",true);
                filterDefaultSetService.getFieldInfoForDefaultSet(user,fieldInfo);
            }
        }
        //支持多语言的数据源更新标题
        List<Long> fieldIds = resultList.stream().filter(r -> Util.isNotEmpty(r.get("fieldId"))).map(m -> Util.getLongValue(Util.null2String((Object) m.get("fieldId")))).collect(Collectors.toList());
        // Only option-type fields with a fieldId get their options loaded, so option names are
        // relabelled only for those fields.
        List<Long> optionFieldIds = resultList.stream().filter(r -> Util.isNotEmpty(r.get("fieldId")) && ComponentKeyAndDesc.isOptionKey(Util.null2String(r.get("componentKey")))).map(m -> Util.getLongValue(Util.null2String((Object) m.get("fieldId")))).collect(Collectors.toList());
        // Stays empty when no option fields exist, which turns off the option-name step in the
        // loop below.
        Map<Long, List<FieldOption>> fieldOptions = new HashMap<>();
        if (Util.isNotEmpty(optionFieldIds)) {
            List<FieldOptionSearchParam> searchParams = new ArrayList<>(optionFieldIds.size());
            optionFieldIds.forEach(e -> {
                FieldOptionSearchParam fieldOptionSearchParam = new FieldOptionSearchParam();
                fieldOptionSearchParam.setFieldId(e);
                searchParams.add(fieldOptionSearchParam);
            });
            //批量获取选项
            fieldOptions = fieldOptionServices.listFieldOptionByFieldIdAndParam(searchParams, true, user);
        }

        List<FormFieldI18nEntity> fieldI18nEntityList = fieldI18nUtils.getFormFieldI18n(fieldIds, user);
        for (Map<String, Object> map : resultList) {
            String componentKey = StringUtils.toString(map.get("componentKey"));
            Long multiFieldId = Util.getLongValue(StringUtils.toString(map.get("fieldId")));
            String fieldType = StringUtils.toString(map.get("fieldType"));
            String fieldId = StringUtils.toString(map.get("fieldId"));
            // Group search is set up only for the tableView type.
            if (Util.equals("tableView", type)) {
                setDisableGroupSearch(map, fieldId, componentKey, user);
            }
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            if ("filter".equals(type)) {
                // The match ignores case; the title field (fieldId 1) can also be searched quickly
                // because it holds text.
                if (filterCanQuickComponentKeys.contains(componentKey.toLowerCase()) || fieldId.equals("1")) {  //标题字段也属于文本
                    map.put("canQuick", true);
                }
            }
            //是否是系统字段
            //系统字段覆盖多语言字段名
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            // A system field takes its name from SystemFieldEnum; any other field takes the
            // multilingual label whose fieldId matches. If several labels match, the last one
            // wins.
            if (isSystemField) {
                map.put("fieldName", SystemFieldEnum.getI18Name(fieldId));
            } else {
                fieldI18nEntityList.forEach(formFieldI18nEntity -> {
                    if (formFieldI18nEntity.getFieldId().equals(Util.null2String(multiFieldId))) {
                        map.put("fieldName", formFieldI18nEntity.getLabelValue());
                    }
                });
            }
            //选项字段使用字段选项中的名称
            if (ComponentKeyAndDesc.isOptionKey(componentKey) && Util.isNotEmpty(fieldOptions)) {
                // Option names are replaced only for values found in the loaded options; unknown
                // values keep their current name.
                List<Map<String, Object>> options = (List<Map<String, Object>>) map.get("options");
                if (Util.isNotEmpty(options)) {
                    List<FieldOption> mulOptions = fieldOptions.get(multiFieldId);
                    // Built from this field's loaded options; a field with no loaded options
                    // yields an empty match here.
                    Map<String, FieldOption> fieldOptionMap = Util.toMap(mulOptions, e -> StringUtils.toString(e.getValueKey()), e -> e);
                    options.forEach(option -> {
                        String valueKey = Util.null2String(option.get("value"));
                        if (fieldOptionMap.containsKey(valueKey)) {
                            FieldOption fieldOption = fieldOptionMap.get(valueKey);
                            option.put("name", fieldOption.getName());
                        }
                    });
                }
            }
        }

        /**
         * 后端批量新增获取字段-屏蔽编号字段
         */
        if ("1".equals(Util.null2String(isBatchSet))) {
            //屏蔽字段过滤
            resultList = resultList.stream().filter(field -> filterFieldForBatchAddOrUpdate(field)).collect(Collectors.toList());
            // A failure while reading mark settings is logged and ignored, so the list is returned
            // without the mark-field filter rather than failing the call.
            try {
                List<Long> markFieldList = new ArrayList<>();
                if (ebuilderMarkUtil.checkMarkIsUseByObjId(objId, user)) {
                    List<EbuilderMarkSet> ebuilderMarkSetList = ebuilderMarkUtil.getEbuilderMarkSetList(objId, user);
                    ebuilderMarkSetList.forEach(e -> {
                        // Only marks whose use flag equals 1 hide their field; a null flag counts
                        // as not in use.
                        if (Objects.nonNull(e.getUse()) && 1 == e.getUse()) {
                            markFieldList.add(e.getMarkFieldId());
                        }
                    });
                }
                //屏蔽编号字段
                List<Long> finalMarkFieldList = markFieldList;
                resultList = resultList.stream().filter(field -> !finalMarkFieldList.contains(Util.getLongValue(Util.null2String(field.get("fieldId"))))).collect(Collectors.toList());
            } catch (Exception e) {
                log.error("后端批量新增获取字段-屏蔽编号字段异常!!", e);
            }

        }
        //过滤字段：系统字段排在最后
        if ("filter".equals(type)) {
            List<Map<String, Object>> systemFieldList = resultList.stream().filter(field -> FieldsUtil.isSystemField(Util.getLongValue(Util.null2String(field.get("fieldId"))))).collect(Collectors.toList());
            resultList = resultList.stream().filter(field -> !FieldsUtil.isSystemField(Util.getLongValue(Util.null2String(field.get("fieldId")))) && !StringUtils.toString(field.get("componentKey")).equalsIgnoreCase(ComponentType.VideoRecord.name()) && !StringUtils.toString(field.get("componentKey")).equalsIgnoreCase(ComponentType.AudioRecord.name())).collect(Collectors.toList());
            systemFieldList.sort(Comparator.comparing(field -> Util.getLongValue(Util.null2String((Object) field.get("fieldId")))));
            resultList.addAll(systemFieldList);
        } else if ("listGroup".equals(type)) {
            resultList = getExportGroupFields(resultList);
        } else if ("exportDataField".equals(type)) {
            //导出下载文件字段获取
            resultList = resultList.stream().filter(e -> ComponentKeyAndDesc.isSimpleFileOrPic(StringUtils.toString(e.get("componentKey")))).collect(Collectors.toList());
        }

        // Runs last, after every filter, so no Cascader entry returned to the caller carries
        // templateId, whichever branch built it.
        for (Map<String, Object> stringObjectMap : resultList) {
            if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(stringObjectMap.get("componentKey"))) {
                stringObjectMap.remove("templateId");
            }
        }
        return resultList;

    }

}
