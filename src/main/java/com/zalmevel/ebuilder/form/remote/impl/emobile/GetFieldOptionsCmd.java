/*
 * Resolves the selectable options of form fields into SimpleOption lists, one field at a time
 * through exec or many at once through getFieldsOptionList. exec maps a field name to a system
 * field id and loads the field. It then takes options from one of four sources: fixed status
 * lists, the switch field service, a data template, or the stored field options. The batch path
 * builds system field options from enums first. For the remaining ids it loads field configs,
 * fetches all referenced templates in one call, and then issues one stored-option query.
 * getOptions and getOptionsBatch delegate to these two, and the only shared state is the injected
 * collaborators.
 */
package com.zalmevel.ebuilder.form.remote.impl.emobile;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.form.datasource.FormdataTemplateDetails;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.service.field.FieldOptionService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.client.entity.field.FieldQueryDto;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleOption;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.approval.enums.ApprovalNodeEnum;
import com.zalmevel.ebuilder.form.common.entity.data.DataReadStatusEnum;
import com.zalmevel.ebuilder.form.common.entity.data.DataStatusEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.SwitchFieldServiceImpl;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton implementing FieldOptionService; it holds no per-request state, so concurrent
 * calls only share the injected beans below.
 */
@Service
public class GetFieldOptionsCmd implements FieldOptionService {

    /**
     * Tells exec whether objId is a virtual form, which changes how a field name is mapped to a
     * system field id.
     */
    @Autowired
    private VirtualFormUtil virtualFormUtil;

    /**
     * Supplies template option rows and the per-field check of whether options carry a background
     * color.
     */
    @Autowired
    private FieldConfigUtils fieldConfigUtils;

    /**
     * Loads field metadata, as a ModuleField for exec and as raw column maps for the batch path.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Builds the fixed option list for switch components.
     */
    @Autowired
    private SwitchFieldServiceImpl switchFieldService;

    /**
     * Fully qualified because the simple name clashes with the interface this class implements; it
     * reads the stored options of non-template fields.
     */
    @Autowired
    private com.zalmevel.common.form.metadata.option.FieldOptionService fieldOptionService;

    /**
     * 根据表单Id和字段id,字段名，获取字段选项
     * @param objId 表单id
     * @param fieldId 字段id或字段名
     * @param query 预留
     * @return 字段选项
     */
    public List<SimpleOption> exec(Long objId, String fieldId, String query) {
        // Tenant key from the RPC context, used for template lookups and as the fallback user's
        // tenant.
        String tenantKey = TenantRpcContext.getTenantKey();

        // Must run before the name-to-id mapping below, which takes this flag.
        boolean isVirtualForm = virtualFormUtil.checkIsVirtualFormByObjId(objId);
        //获取当前登录的人员信息
        SimpleEmployee user = UserUtils.getCurrentEmp();
        if (Util.isEmpty(user)) {
            user = new SimpleEmployee(tenantKey);
            user.setId(UserUtils.getCurrentEmployeeIdLongValue());
        }

        // From here on fieldId may be a system field id rather than the name the caller passed,
        // and every comparison below uses the mapped value.
        fieldId = ListComponentKeyUtil.getSysFieldIdByFieldName(fieldId, isVirtualForm);

        ModuleField field = fieldPublicDao.getModuleField(objId, Util.getLongValue(fieldId), UserUtils.getCurrentEmp());
        // 保存最终的选项集合
        List<SimpleOption> options = new ArrayList<>();
        // No field record and not a system field means there is nothing to list, so the empty list
        // is returned; a system field without a record falls through to the else branch further
        // down.
        if (Util.isEmpty(field) && !ListComponentKeyUtil.isSysField(fieldId)) {
            return options;
        }
        if (null != field) {

            List<String> optionFieldIds = new ArrayList<>(1);
            optionFieldIds.add(fieldId);

            // System fields match either by name or by the string form of their enum id, so both
            // spellings of the key select the fixed approval-node list.
            if (SystemFieldEnum.flow_status.getFieldName().equals(fieldId) || Util.null2String(SystemFieldEnum.flow_status.getFieldId()).equals(fieldId)) {
                List<SimpleItem> flowNodeItemList = ApprovalNodeEnum.getFlowNodeItemList();
                List<SimpleOption> simpleOptions = flowNodeItemList.stream().map(e -> {
                    SimpleOption simpleOption = new SimpleOption();
                    simpleOption.setId(e.getId());
                    simpleOption.setName(e.getName());
                    return simpleOption;
                }).collect(Collectors.toList());
                options.addAll(simpleOptions);
            } else if (SystemFieldEnum.data_status.getFieldName().equals(fieldId) || Util.null2String(SystemFieldEnum.data_status.getFieldId()).equals(fieldId)) {
                // Data status has exactly two options, ids "0" and "1", named by DataStatusEnum's
                // localized descriptions for 0 and 1.
                SimpleOption simpleOption = new SimpleOption();
                simpleOption.setId("0");
                simpleOption.setName(DataStatusEnum.getI18Desc(0));
                SimpleOption simpleOption1 = new SimpleOption();
                simpleOption1.setId("1");
                simpleOption1.setName(DataStatusEnum.getI18Desc(1));
                options.add(simpleOption);
                options.add(simpleOption1);
            } else if (SystemFieldEnum.current_step.getFieldName().equals(fieldId) || Util.null2String(SystemFieldEnum.current_step.getFieldId()).equals(fieldId)) {


            } else {
                // Switch fields take their options from the switch service, and the returned list
                // replaces the empty one built above.
                if (ComponentKeyAndDesc.Switch.getComponentKey().equals(field.getComponentKey())) {
                    options = switchFieldService.buildSimpleOptions(false, Util.getLongValue(fieldId), UserUtils.getCurrentEmp());
                } else {
                    JSONObject otherProperties = field.getOtherProperties();
                    boolean hasTemplate = false;
                    // Background color defaults to on when the field has no otherProperties;
                    // otherwise the field config check decides.
                    boolean hasBackColor = true;
                    if (otherProperties != null) {
                        // A field counts as templated when "hasTemplate" reads as true or when any
                        // non-empty "templateId" is present, so a templateId alone is enough.
                        hasTemplate = Util.getBooleanValue(Util.null2String(otherProperties.get("hasTemplate"))) || Util.isNotEmpty(otherProperties.get("templateId"));
                        // 检验是否有背景色
                        hasBackColor = fieldConfigUtils.checkNewLayoutSelectFieldHasBackColor(otherProperties, Util.getLongValue(fieldId));
                    }
                    // hasTemplate can only be true when otherProperties was non-null, so the get
                    // below does not run on a null object.
                    if (hasTemplate) {
                        Long templateId = Util.getLongValue(Util.null2String(otherProperties.get("templateId")));
                        // Cascader fields read a different template source and also carry parent
                        // links, which the loop below maps.
                        boolean isCascader = ComponentKeyAndDesc.Cascader.getComponentKey().equals(field.getComponentKey());
                        List<FormDataTemplateDetailDto> formDataTemplateDetailDtos;
                        if (isCascader) {

                            formDataTemplateDetailDtos = fieldConfigUtils.getCascaderTemplateValuesByTemplateId(templateId, tenantKey);
                        } else {
                            // Non-cascader fields call the select-template reader, passing the
                            // literal "1" as its third argument.
                            formDataTemplateDetailDtos = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey, "1");
                        }
                        if (null != formDataTemplateDetailDtos) {
                            for (FormDataTemplateDetailDto formDataTemplateDetailDto : formDataTemplateDetailDtos) {
                                // Only rows whose delete flag is explicitly false are kept; a null
                                // flag is skipped just like true.
                                if (!Util.isEmpty(formDataTemplateDetailDto) && formDataTemplateDetailDto.getDelete() != null && !formDataTemplateDetailDto.getDelete()) {
                                    SimpleOption option = new SimpleOption();
                                    option.setId(formDataTemplateDetailDto.getValueKey());
                                    option.setName(formDataTemplateDetailDto.getName());
                                    // Style config is copied only when the background-color check
                                    // passed; otherwise styleConfig stays unset.
                                    if (hasBackColor) {
                                        option.setStyleConfig(JSONObject.parseObject(formDataTemplateDetailDto.getStyleConfig(), com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig.class));
                                    }
                                    if (isCascader) {
                                        // A parent id of -1 marks a root node and becomes null,
                                        // while any other value is kept; for example, -1 gives
                                        // null and 42 gives 42.
                                        final Long longValue = Util.getLongValue(formDataTemplateDetailDto.getParentId());
                                        option.setParentId(longValue.equals(-1L) ? null : longValue);
                                    }
                                    options.add(option);
                                }
                            }
                        }
                    } else {
                        // A single search param is built for this field's numeric id so the batch
                        // option service can be reused for one field.
                        List<FieldOptionSearchParam> searchParams = new ArrayList<>(1);
                        FieldOptionSearchParam fieldOptionSearchParam = new FieldOptionSearchParam();
                        fieldOptionSearchParam.setFieldId(Util.getLongValue(fieldId));
                        searchParams.add(fieldOptionSearchParam);
                        // The service result goes through Util.emptyOr with an empty map as the
                        // alternative, and an empty map ends the method with no options.
                        Map<Long, List<FieldOption>> fieldIdFieldOptions = (Map) Util.emptyOr(fieldOptionService.listFieldOptionByFieldIdAndParam(searchParams, true, user), Collections.emptyMap());
                        if (Util.isEmpty(fieldIdFieldOptions)) {
                            return options;
                        }
                        // Entries are keyed by field id; with one search param this loop normally
                        // sees only this field's list.
                        for (Map.Entry<Long, List<FieldOption>> fieldIdFieldOptionsEntry : fieldIdFieldOptions.entrySet()) {
                            final List<FieldOption> fieldOptionList = fieldIdFieldOptionsEntry.getValue();
                            if (Util.isEmpty(fieldOptionList)) {
                                continue;
                            }
                            // Deleted options are dropped before mapping, and a list that is empty
                            // after filtering is skipped.
                            final List<FieldOption> fieldOptions = fieldOptionList.stream().filter(e -> !e.isDelete()).collect(Collectors.toList());
                            if (Util.isEmpty(fieldOptions)) {
                                continue;
                            }
                            for (FieldOption fieldOption : fieldOptions) {
                                final boolean isDelete = fieldOption.isDelete();
                                if (isDelete) {
                                    continue;
                                }
                                SimpleOption option = new SimpleOption();
                                option.setId(fieldOption.getValueKey());
                                final Boolean archive = fieldOption.getArchive();
                                // Archive is turned into a string flag: null gives "0", true gives
                                // "1" and false gives "0".
                                option.setArchive(archive == null ? "0" : archive ? "1" : "0");
                                option.setName(fieldOption.getName());
                                final FieldOption parent = fieldOption.getParent();
                                // Parent is exposed by its id, and options without a parent get a
                                // null parentId.
                                option.setParentId(parent == null ? null : parent.getId());
                                if (hasBackColor) {
                                    final String styleConfigStr = fieldOption.getStyleConfig();
                                    // A non-empty styleConfig string on the option wins; only when
                                    // it is empty is the style read from the extra JSON instead.
                                    if (Util.isNotEmpty(styleConfigStr)) {
                                        final com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig extraStyleConfig = JSONUtil.parse(styleConfigStr, com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig.class);
                                        option.setStyleConfig(extraStyleConfig);
                                    } else {
                                        final String extra = fieldOption.getExtra();
                                        if (Util.isNotEmpty(extra)) {
                                            // 从extra中的styleConfig读取样式
                                            Map extraMap = JSONUtil.parse(extra, Map.class);
                                            // The extra JSON is parsed to a map, its "styleConfig"
                                            // entry is read through the map returned by
                                            // EbuilderDBUtil.getCaseInsensitiveMap, and that entry
                                            // is serialized again so it can be parsed into
                                            // OptionStyleConfig.
                                            final String extraStyleConfigStr = JSONUtil.stringify(EbuilderDBUtil.getCaseInsensitiveMap(extraMap).get("styleConfig"));
                                            final com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig extraStyleConfig = JSONUtil.parse(extraStyleConfigStr, com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig.class);
                                            option.setStyleConfig(extraStyleConfig);
                                        }
                                    }
                                }
                                // Options are appended in the order the service returned them.
                                options.add(option);
                            }
                        }
                    }
                }
            }
        } else {
            // System fields with no field record reach this branch and get the same fixed lists as
            // above, here matched against getFieldId().toString().
            if (SystemFieldEnum.flow_status.getFieldName().equals(fieldId) || SystemFieldEnum.flow_status.getFieldId().toString().equals(fieldId)) {
                List<SimpleItem> flowNodeItemList = ApprovalNodeEnum.getFlowNodeItemList();
                List<SimpleOption> simpleOptions = flowNodeItemList.stream().map(e -> {
                    SimpleOption simpleOption = new SimpleOption();
                    simpleOption.setId(e.getId());
                    simpleOption.setName(e.getName());
                    return simpleOption;
                }).collect(Collectors.toList());
                options.addAll(simpleOptions);
            } else if (SystemFieldEnum.data_status.getFieldName().equals(fieldId) || SystemFieldEnum.data_status.getFieldId().toString().equals(fieldId)) {
                SimpleOption simpleOption = new SimpleOption();
                simpleOption.setId("0");
                simpleOption.setName(DataStatusEnum.getI18Desc(0));
                SimpleOption simpleOption1 = new SimpleOption();
                simpleOption1.setId("1");
                simpleOption1.setName(DataStatusEnum.getI18Desc(1));
                options.add(simpleOption);
                options.add(simpleOption1);
            } else if (SystemFieldEnum.current_step.getFieldName().equals(fieldId)) {

            }
        }

        // The list may be empty, for example for current_step or when no source yields options.
        return options;
    }

    /**
     * 获取多个表单字段的选项信息
     * @param fieldQueryDto 字段查询条件
     * @return 字段id与选项的映射
     */
    public Map<String, List<SimpleOption>> getFieldsOptionList(FieldQueryDto fieldQueryDto) {

        // Field ids arrive as strings and may mix system field names or ids with numeric field
        // ids.
        List<String> fieldIds = fieldQueryDto.getFieldIds();
        String tenantKey = Util.null2String(fieldQueryDto.getTenantKey());
        Long employeeId = fieldQueryDto.getEmployeeId();


        // objId is optional; it only decides which field query is used below.
        @Nullable final Long objId = fieldQueryDto.getObjId();
        // A user is built from the DTO's tenant key and employee id; when the tenant key is empty
        // the current employee is used instead.
        SimpleEmployee user = new SimpleEmployee(tenantKey);
        user.setId(employeeId);
        if (Util.isEmpty(user) || Util.isEmpty(user.getTenantKey())) {
            user = UserUtils.getCurrentEmp();
        }
        // An empty id list returns an immutable empty map before any lookup.
        if (Util.isEmpty(fieldIds)) {
            return Collections.emptyMap();
        }

        // The result map is keyed by the id strings exactly as the caller passed them.
        Map<String, List<SimpleOption>> resultMap = Maps.newHashMapWithExpectedSize(fieldIds.size());

        // System field ids are collected into a set, so duplicates in the request are handled
        // once.
        Set<String> systemFieldIds = fieldIds.stream().filter(SystemFieldEnum::checkSystemField).collect(Collectors.toSet());
        for (String systemFieldId : systemFieldIds) {
            final SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(systemFieldId);
            // Only flow status, data status and read status produce entries; any other system
            // field gets no key in the result.
            switch (systemField) {
                case flow_status:
                    // 流程状态
                    List<SimpleItem> flowNodeItemList = ApprovalNodeEnum.getFlowNodeItemList();
                    // Enum items are copied into SimpleOption beans, so system options carry only
                    // the properties that copyBean transfers.
                    resultMap.put(systemFieldId, BaseEntityUtil.copyBean(flowNodeItemList, SimpleOption.class));
                    break;
                case data_status:
                    // 数据状态
                    List<SimpleItem> dataStatusItemList = DataStatusEnum.getDataStatusItemList();
                    resultMap.put(systemFieldId, BaseEntityUtil.copyBean(dataStatusItemList, SimpleOption.class));
                    break;
                case data_read_status:
                    // 数据已读
                    List<SimpleItem> dataReadStatusList = DataReadStatusEnum.getDataReadStatusList();
                    resultMap.put(systemFieldId, BaseEntityUtil.copyBean(dataReadStatusList, SimpleOption.class));
                    break;
            }
        }

        // System ids are removed from fieldIds so only ids meant to be read as numbers reach the
        // conversion below.
        fieldIds.removeAll(systemFieldIds);
        if (Util.isNotEmpty(fieldIds)) {
            // Each remaining id is turned into a Long through Util.getLongValue for the field and
            // option queries.
            final List<Long> fieldIdList = fieldIds.stream()
                    .map(Util::getLongValue)
                    .collect(Collectors.toList());
            List<Map<String, Object>> fieldsInfo;
            // With an objId the field query is scoped to that form; without one it searches the
            // tenant by id alone.
            if (Util.isNotEmpty(objId)) {
                fieldsInfo = fieldPublicDao.getFieldsByIds(fieldQueryDto.getObjId(), fieldIdList, tenantKey);
            } else {
                fieldsInfo = fieldPublicDao.getFieldsByIds(fieldIdList, tenantKey);
            }
            // 记录字段使用的模板id
            List<Long> templateIds = new ArrayList<>();
            // Maps each templated field (string id) to its template id so the batch template
            // result can be split back per field.
            Map<String, Long> fieldIdToTemplateId = new HashMap<>();
            // Filled only in this template scan; later lookups that find no entry treat background
            // color as off.
            Map<String, Boolean> fieldIdHasBackColorMap = new HashMap<>();
            for (Map<String, Object> fieldInfo : fieldsInfo) {
                // Each row's "config" column is parsed as the field's otherProperties, and rows
                // with an empty config are skipped.
                final JSONObject otherProperties = JSONObject.parseObject(Util.null2String(fieldInfo.get("config")));
                if (Util.isNotEmpty(otherProperties)) {
                    // Uses the same templated-field rule as exec: a true "hasTemplate" or any
                    // non-empty "templateId".
                    boolean hasTemplate = Util.getBooleanValue(Util.null2String(otherProperties.get("hasTemplate"))) || Util.isNotEmpty(otherProperties.get("templateId"));
                    if (hasTemplate) {
                        String fieldId = Util.null2String(fieldInfo.get("fieldId"));
                        final Long templateId = Util.getLongValue(Util.null2String(otherProperties.get("templateId")));
                        templateIds.add(templateId);
                        fieldIdToTemplateId.put(fieldId, templateId);
                        boolean hasBackColor = fieldConfigUtils.checkNewLayoutSelectFieldHasBackColor(otherProperties, Util.getLongValue(fieldId));
                        fieldIdHasBackColorMap.put(fieldId, hasBackColor);
                    }
                }
            }
            // All template ids are fetched in one call, which avoids a query per field.
            if (Util.isNotEmpty(templateIds)) {
                // 批量获取模板数据
                final Map<Long, List<FormdataTemplateDetails>> templateIdsMap = fieldConfigUtils.batchGetSetectTemplateValuesByTemplateIds(templateIds, user);
                for (Map<String, Object> fieldInfo : fieldsInfo) {
                    // Rows with no recorded template id are skipped; they get their options from
                    // the stored-option query further down.
                    if (Util.isNotEmpty(fieldIdToTemplateId.get(Util.null2String(fieldInfo.get("fieldId"))))) {
                        final Long templateId = fieldIdToTemplateId.get(Util.null2String(fieldInfo.get("fieldId")));
                        // When the batch returned no rows for this template, the field gets no
                        // entry from this loop.
                        if (Util.isNotEmpty(templateIdsMap) && Util.isNotEmpty(templateIdsMap.get(templateId))) {
                            List<FormdataTemplateDetails> formdataTemplateDetails = templateIdsMap.get(templateId);
                            List<SimpleOption> simpleOptions = new ArrayList<>();
                            for (FormdataTemplateDetails formDataTemplateDetailDto : formdataTemplateDetails) {
                                // As in exec, only rows whose delete flag is explicitly false are
                                // kept.
                                if (!Util.isEmpty(formDataTemplateDetailDto) && formDataTemplateDetailDto.getIsDelete() != null && !formDataTemplateDetailDto.getIsDelete()) {
                                    SimpleOption option = new SimpleOption();
                                    option.setId(formDataTemplateDetailDto.getValueKey());
                                    option.setName(formDataTemplateDetailDto.getName());
                                    // Template options here get their style config parsed without
                                    // consulting the background-color flag.
                                    option.setStyleConfig(JSONObject.parseObject(formDataTemplateDetailDto.getStyleConfig(), com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig.class));

                                    simpleOptions.add(option);
                                }
                            }
                            // An entry is written even when every row was filtered out, giving
                            // that field an empty list.
                            resultMap.put(Util.null2String(fieldInfo.get("fieldId")), simpleOptions);
                        }


                    }
                }
            }
            // One search param per remaining numeric field id, so all stored options come back
            // from a single service call.
            List<FieldOptionSearchParam> searchParams = new ArrayList<>(fieldIdList.size());
            for (Long fieldId : fieldIdList) {
                if (Util.isNotEmpty(templateIds) && templateIds.contains(fieldId)) {
                    continue;
                }
                final FieldOptionSearchParam fieldOptionSearchParam = new FieldOptionSearchParam();
                fieldOptionSearchParam.setFieldId(fieldId);
                searchParams.add(fieldOptionSearchParam);
            }
            // When no field needs a stored-option lookup, the map built so far is the result.
            if (Util.isEmpty(searchParams)) {
                return resultMap;
            }
            // As in exec, the result goes through Util.emptyOr with an empty map as the
            // alternative, and an empty map returns what was collected so far.
            Map<Long, List<FieldOption>> fieldIdFieldOptions = (Map) Util.emptyOr(fieldOptionService.listFieldOptionByFieldIdAndParam(searchParams, true, user), Collections.emptyMap());
            if (Util.isEmpty(fieldIdFieldOptions)) {
                return resultMap;
            }
            for (Map.Entry<Long, List<FieldOption>> fieldOptionEntry : fieldIdFieldOptions.entrySet()) {
                // The Long key is turned into a string so entries line up with the string ids
                // callers passed and with the keys of the back-color map.
                final String fieldId = Util.null2String(fieldOptionEntry.getKey());
                final List<FieldOption> options = fieldOptionEntry.getValue();
                if (Util.isEmpty(options)) {
                    continue;
                }
                final List<SimpleOption> simpleOptions = Lists.newArrayListWithExpectedSize(options.size());
                for (FieldOption option : options) {
                    final boolean isDelete = option.isDelete();
                    if (isDelete) {
                        continue;
                    }
                    SimpleOption tempOption = new SimpleOption();
                    tempOption.setId(option.getValueKey());
                    tempOption.setName(option.getName());
                    final Boolean archive = option.getArchive();
                    // Same archive rule as exec: null or false gives "0", true gives "1".
                    tempOption.setArchive(archive == null ? "0" : archive ? "1" : "0");
                    final FieldOption parent = option.getParent();
                    tempOption.setParentId(parent == null ? null : parent.getId());
                    // A null entry counts as false, so options of fields without a recorded
                    // back-color flag carry no styleConfig.
                    final Boolean hasBackColor = fieldIdHasBackColorMap.get(fieldId);
                    if (hasBackColor != null && hasBackColor) {
                        final String styleConfigStr = option.getStyleConfig();
                        if (Util.isNotEmpty(styleConfigStr)) {
                            final com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig extraStyleConfig = JSONUtil.parse(styleConfigStr, com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig.class);
                            tempOption.setStyleConfig(extraStyleConfig);
                        } else {
                            final String extra = option.getExtra();
                            if (Util.isNotEmpty(extra)) {

                                // 从extra中的styleConfig读取样式
                                Map extraMap =  JSONUtil.parse(extra, Map.class);
                                // Same fallback as exec: the case-insensitive "styleConfig" entry
                                // of extra is serialized again and parsed into OptionStyleConfig.
                                final String extraStyleConfigStr = JSONUtil.stringify(EbuilderDBUtil.getCaseInsensitiveMap(extraMap).get("styleConfig"));
                                final com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig extraStyleConfig = JSONUtil.parse(extraStyleConfigStr, com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption.OptionStyleConfig.class);
                                tempOption.setStyleConfig(extraStyleConfig);
                            }
                        }
                    }
                    simpleOptions.add(tempOption);
                }
                // Map.put replaces any earlier entry, so for a field that also got template
                // options here, the stored options win.
                resultMap.put(fieldId, simpleOptions);
            }

        }
        // Fields whose lookups found nothing have no key at all, rather than an empty list.
        return resultMap;
    }

    /**
     * Single-field entry point of the interface; the third argument of exec is passed as null.
     */
    @Override
    public List<SimpleOption> getOptions(Long objId, String fieldId) {
        return this.exec(objId, fieldId, null);
    }

    /**
     * Batch entry point of the interface, delegating straight to getFieldsOptionList.
     */
    @Override
    public Map<String, List<SimpleOption>> getOptionsBatch(FieldQueryDto fieldQueryDto) {
        return this.getFieldsOptionList(fieldQueryDto);
    }
}
