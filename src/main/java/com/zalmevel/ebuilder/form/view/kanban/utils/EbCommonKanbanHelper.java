/*
 * Converts kanban view settings between their multilingual "Mul" form, where names may be maps
 * holding a "nameAlias", and a plain form whose names are strings, and builds the option values
 * for kanban groups. getKanbanConfig reads the view row, picks the "pc" component id from its JSON
 * and parses that component's config into a KanbanConfigMul. handleKanbanConfig then walks groups,
 * data options and filters, resolves each name map through mutilangSetUtil and writes the alias
 * back into the Mul objects. createDefaultGroup, doSaveKanbanOption and retriveKanbanOptionValues
 * make the value lists, and each list ends with a "no group" entry. writeELog builds an operation
 * log record, and addAllUserPermission stores a single all-user permission on a group config.
 */
package com.zalmevel.ebuilder.form.view.kanban.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Strings;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanConfig;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanConfigMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroup;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroupConfig;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroupConfigMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroupMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanOptionValue;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanOptionValueMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanPermissionEntity;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfOption;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.FilterDefaultSetEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.FilterDefaultSetEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonAdvancedViewLogsUtil;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanDao;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no per-call state; the only shared data is the static list below, and the injected DAOs
 * and RPC services do all reads and writes.
 */
@Component
public class EbCommonKanbanHelper {
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewdesignerDao;
    @Autowired
    private EbCommonEbdfKanbanDao ebCommonkanbanDao;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private FieldConfigUtils fieldConfigUtils;
    @Autowired
    private FieldOptionService fieldOptionService;

    private static Logger logger = LoggerFactory.getLogger(EbCommonKanbanHelper.class);

    /**
     * Filled once by the static block with five column ids. It is public, static and mutable, so
     * every caller shares this one list.
     */
    public static List<String> noProcessDataFieldIds = new ArrayList<>();

    static {
        noProcessDataFieldIds.add("id");
        noProcessDataFieldIds.add("obj_id");
        noProcessDataFieldIds.add("form_data_id");
        noProcessDataFieldIds.add("data_status");
        noProcessDataFieldIds.add("physicalDataId");
    }

    /**
     * Takes the view row, parses its compStr JSON into a map, and fetches the component stored
     * under the "pc" key from the page layout service. A missing "pc" key becomes an empty id
     * through null2String. The view row and the returned component data must exist, because
     * neither is checked before use.
     */
    public KanbanConfigMul getKanbanConfig(String tenantKey, Long viewId) {
        ViewDesigner designer = ebCommonviewdesignerDao.selectByPrimaryKey(viewId, tenantKey);
        String compStr = designer.getCompStr();
        Long pageId = designer.getPageId();

        // 统一取pc端组件
        String compId = Util.null2String(JSONUtil.parse(compStr, Map.class).get("pc"));
        WeaResult<LayoutComponentEntity> component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
        LayoutComponentEntity componentData = component.getData();
        String config = componentData.getConfig();
        if (Strings.isNullOrEmpty(config)) {
            // 无视图配置时返回null
            return null;
        }

        // 取视图配置
        return JSONUtil.parse(config, KanbanConfigMul.class);
    }

    /**
     * Resolves the same logical component for a view whatever terminal key is asked for. It sorts
     * every component id in compStr as a string and returns the smallest.
     */
    public String getLogicCompId(String tenantKey, Long viewId) {
        // 获取本地视图
        ViewDesigner designer = ebCommonviewdesignerDao.selectByPrimaryKey(viewId, tenantKey);
        // 获取关联的组件
        String compStr = designer.getCompStr();
        Map<String, String> map = JSONUtil.parse(compStr, Map.class);
        String[] sorted = map.values()
                .stream()
                .sorted()
                .toArray(String[]::new);
        // For example, {"pc":"b12","mobile":"a07"} gives "a07". The sort is by text, so "10" comes
        // before "9". An empty map leaves nothing at index 0 and throws.
        return sorted[0];
    }

    /**
     * Returns true only when the config exists, has no group of type 100 and has no permissions. A
     * null or empty config gives false.
     */
    public boolean shouldAddAllUserPerm(KanbanGroupConfig kanbanGroupConfig) {
        boolean result = false;
        if(Util.isNotEmpty(kanbanGroupConfig)) {
            KanbanGroup kanbanGroup = kanbanGroupConfig.getGroup(100);
            result = Util.isEmpty(kanbanGroup) && Util.isEmpty(kanbanGroupConfig.getPermissions());
        }
        return result;
    }

    /**
     * Rebuilds the group's values in place from its own type, field and validValues, so whatever
     * values it held before are replaced.
     */
    public void doSaveKanbanOption(KanbanGroupMul group, SimpleEmployee user) {
        int groupType = group.getGroupType();
        Long fieldId = group.getFieldId();
        List<KanbanOptionValueMul> values = retriveKanbanOptionValues(groupType, fieldId, group.getValidValues(), user);
        group.setValues(values);
    }

    /**
     * Builds the values for one group. Types 1, 2 and 3 take their values from the field's
     * options, and types 0, 100 and 101 reuse the validValues passed in. A parallel plain list is
     * kept only to find or add the no-group entry. The returned Mul list always holds one appended
     * no-group entry unless such an entry was already supplied.
     */
    public List<KanbanOptionValueMul> retriveKanbanOptionValues(int groupType, Long fieldId, List<KanbanOptionValueMul> validValues, SimpleEmployee user) {
        validateGroupType(groupType);
        List<KanbanOptionValue> values = new LinkedList<>();
        List<KanbanOptionValueMul> valueMulList = new LinkedList<>();

        // validateGroupType has already run, so this branch is reached only for types 1, 2 and 3.
        // A null fieldId here yields only the no-group entry.
        if (0 != groupType
                && 100 != groupType
                && 101 != groupType) {
            // 按字段选项生成分组值
            if (Util.isNotEmpty(fieldId)) {
                List<EbdfOption> systemOptions = new ArrayList<>();
                // 获取字段绑定的数据模板
                JSONObject otherPropertiesJson = fieldConfigUtils.getOtherPropertiesByFieldId(fieldId);
                // A field counts as template-bound when its "hasTemplate" property reads as true
                // or when a "templateId" is present. Either one is enough.
                boolean hasTemplate = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate")))
                        || com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                if(hasTemplate){
                    Long templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
                    //获取字段绑定的数据模板的选项值
                    List<FormDataTemplateDetailDto> detailDtos = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, user.getTenantKey());
                    // Each template detail becomes an option whose value is the detail id, with
                    // its valueKey and name copied across. A null or empty detail list leaves no
                    // options.
                    if(detailDtos != null && detailDtos.size() > 0){
                        for (FormDataTemplateDetailDto formDataTemplateDetailDto : detailDtos){
                            EbdfOption ebdfOption = new EbdfOption();
                            ebdfOption.setValue(formDataTemplateDetailDto.getId());
                            ebdfOption.setValueKey(formDataTemplateDetailDto.getValueKey());
                            ebdfOption.setName(formDataTemplateDetailDto.getName());
                            systemOptions.add(ebdfOption);
                        }
                    }
                } else {
                    // 获取系统选项
                    systemOptions = ebCommonkanbanDao.selectSystemOptionsByField(String.valueOf(fieldId), user.getTenantKey());
                }
                List<FieldOption> fieldOptions = fieldOptionService.getByFieldId(fieldId, null, user);
                // The field options are indexed by id so their current names can replace the
                // stored option names. Collectors.toMap throws IllegalStateException if two field
                // options share an id.
                Map<Long, FieldOption> fieldOptionMap = fieldOptions.stream().collect(Collectors.toMap(IdEntity::getId, e -> e));
                for (EbdfOption option : systemOptions) {
                    // For example, an option with value "42" is looked up as 42L. If field option
                    // 42 exists its name wins; otherwise the option keeps its own name.
                    Long fieldOptionId = Util.getLongValue(option.getValue());
                    if (fieldOptionMap.containsKey(fieldOptionId)) {
                        FieldOption fieldOption = fieldOptionMap.get(fieldOptionId);
                        option.setName(fieldOption.getName());
                    }
                    KanbanOptionValue value = new KanbanOptionValue();
                    // BeanUtils copies only properties with matching names and compatible types.
                    // Type is then forced to NORMAL, so a field option can never become the
                    // no-group entry.
                    BeanUtils.copyProperties(option, value);
                    value.setType(KanbanOptionValue.NORMAL);
                    values.add(value);
                    KanbanOptionValueMul valueMul = new KanbanOptionValueMul();
                    BeanUtils.copyProperties(value, valueMul);
                    valueMulList.add(valueMul);
                }
            }
        } else if (Util.isNotEmpty(validValues)) {// 系统选项，直接使用传递
            for (KanbanOptionValueMul value : validValues) {
                KanbanOptionValue kanbanOptionValue = new KanbanOptionValue();
                if (value.getId() == null) {
                    value.setId(IdGenerator.generate());
                    value.setType(KanbanOptionValue.NORMAL);
                }
                BeanUtils.copyProperties(value, kanbanOptionValue);
                // A map name is reduced to its stored "nameAlias" for the plain copy, and any
                // other name is stringified, with null becoming empty. The Mul value is added to
                // the result unchanged.
                if (value.getName() instanceof Map) {
                    Map<String, Object> nameMap = (Map<String, Object>) value.getName();
                    String name = Util.null2String(nameMap.get("nameAlias"));
                    kanbanOptionValue.setName(name);
                } else {
                    kanbanOptionValue.setName(Util.null2String(value.getName()));
                }
                values.add(kanbanOptionValue);
                valueMulList.add(value);
            }
        }

        // The user's language picks the localized label for the no-group entry.
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());

        // Only the first no-group entry is looked at, and any later ones are left untouched.
        Optional<KanbanOptionValue> op = values.stream().filter(n -> n.getType() == KanbanOptionValue.NO_GROUP).findFirst();
        if (!op.isPresent()) {
            // 没有未分组时，补充一个未分组
            KanbanOptionValue noOptionValue = new KanbanOptionValue();
            noOptionValue.setId(IdGenerator.generate());
            noOptionValue.setType(KanbanOptionValue.NO_GROUP);
            // 未分组
            noOptionValue.setName(SystemEnv.getHtmlLabelName(105298L, languageId, user.getTenantKey(), "未分组"));
            values.add(noOptionValue);
            KanbanOptionValueMul valueMul = new KanbanOptionValueMul();
            BeanUtils.copyProperties(noOptionValue, valueMul);
            valueMulList.add(valueMul);
        } else {
            // An existing no-group entry gets the localized label on its plain copy.
            op.get().setName(SystemEnv.getHtmlLabelName(105298L, languageId, user.getTenantKey(), "未分组"));
        }

        return valueMulList;
    }

    /**
     * Accepts only 0, 1, 2, 3, 100 and 101 and throws AppException for any other code.
     * checkNeedColor accepts fewer codes than this.
     */
    private void validateGroupType(int groupType) {
        if (0 != groupType
                && 1 != groupType
                && 2 != groupType
                && 3 != groupType
                && 100 != groupType
                && 101 != groupType) {
            throw new AppException("无效的分组类型");
        }
    }

    /**
     * Uses "Board" as the log group id and the localized kanban view label as the group name.
     */
    public void writeELog(String operateType, String operateTypeName, Long objId, Long id, String name, Object oldValue, Object newValue) {
        writeELog(operateType, operateTypeName, objId, id, name, oldValue, newValue, "Board", SystemEnv.getHtmlLabelName(190315L, "看板视图"));
    }

    /**
     * Same as the fuller overload, but only the group name label takes its default.
     */
    public void writeELog(String operateType, String operateTypeName, Long objId, Long id, String name, Object oldValue, Object newValue, String groupId) {
        writeELog(operateType, operateTypeName, objId, id, name, oldValue, newValue, groupId, SystemEnv.getHtmlLabelName(190315L, "看板视图"));
    }

    /**
     * Builds one log record for module "form" and function "advancedview", with objId placed in
     * the custom info and old and new values stored as given.
     * EbCommonAdvancedViewLogsUtil.addColObjId runs first on every call.
     */
    public void writeELog(String operateType, String operateTypeName, Long objId, Long id, String name, Object oldValue, Object newValue, String groupId, String groupNameLabel) {
        EbCommonAdvancedViewLogsUtil.addColObjId();

        AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
        advancedviewLoggerContext.setObjId(objId);

        LoggerContext loggerContext = new LoggerContext();
        loggerContext.setCustomInfo(advancedviewLoggerContext);
        loggerContext.setModuleName("form");
        loggerContext.setOperateType(operateType);
        loggerContext.setOperateTypeName(operateTypeName);
        loggerContext.setFunctionName("advancedview");
        // String concatenation turns a null id into the text "null" rather than failing.
        loggerContext.setTargetId(id + "");
        loggerContext.setTargetName(name);
        loggerContext.setOldValues(oldValue);
        loggerContext.setNewValues(newValue);
        // Only the group fields and the write itself are guarded. A logging failure is recorded
        // and swallowed, so the caller's operation still finishes.
        try {
            loggerContext.setGroupId(groupId);
            loggerContext.setGroupNameLabel(groupNameLabel);
            ebuilderLoggerTemplate.write(loggerContext);
        } catch (Exception e) {
            logger.error("error", e);
        }
    }

    public KanbanGroupConfig initializeGroupConfig(SimpleEmployee user, int groupType) {
        return initializeGroupConfig(user, groupType, null);
    }

    /**
     * With no config given, a new one is made that activates the requested type. The default group
     * is appended without checking whether the options already hold a group of that type, so
     * repeated calls add duplicates.
     */
    public KanbanGroupConfig initializeGroupConfig(SimpleEmployee user, int groupType, KanbanGroupConfig kanbanGroupConfig) {
        if (Util.isEmpty(kanbanGroupConfig)) {
            kanbanGroupConfig = new KanbanGroupConfig();
            kanbanGroupConfig.setActive(groupType); // 默认激活当前分组类型
        }
        List<KanbanGroup> options = kanbanGroupConfig.getOptions();
        if (Util.isEmpty(options)) {
            options = new LinkedList<>();
        }
        options.add(createDefaultGroup(groupType, user));
        kanbanGroupConfig.setOptions(options);
        return kanbanGroupConfig;
    }

    //创建默认分组
    public KanbanGroup createDefaultGroup(int groupType, SimpleEmployee user) {
        KanbanGroup kanbanGroup = new KanbanGroup();
        KanbanGroupMul kanbanGroupMul = createDefaultGroupMul(groupType, user);
        handleKanbanGroup(kanbanGroupMul, kanbanGroup, user);
        return kanbanGroup;
    }

    /**
     * Types 100 and 101 are seeded with three localized NORMAL values that have no ids.
     * doSaveKanbanOption then gives them ids and appends the no-group entry, so such a group ends
     * with four values. Other types start with no values and are filled only by
     * doSaveKanbanOption.
     */
    public KanbanGroupMul createDefaultGroupMul(int groupType, SimpleEmployee user) {
        KanbanGroupMul kanbanGroupMul = new KanbanGroupMul();
        kanbanGroupMul.setGroupType(groupType);
        if (100 == groupType || 101 == groupType) {
            List<KanbanOptionValueMul> optionValueMuls = new LinkedList<>();
            optionValueMuls.add(createOptionValueMul(SystemEnv.getHtmlLabelName(156271L, "未开始")));
            optionValueMuls.add(createOptionValueMul(SystemEnv.getHtmlLabelName(54753L, "进行中")));
            optionValueMuls.add(createOptionValueMul(SystemEnv.getHtmlLabelName(54752L, "已完成")));
            kanbanGroupMul.setValues(optionValueMuls);
        }
        doSaveKanbanOption(kanbanGroupMul, user);
        return kanbanGroupMul;
    }

    /**
     * The id is left null on purpose, because retriveKanbanOptionValues assigns ids only to values
     * that lack one.
     */
    private KanbanOptionValueMul createOptionValueMul(String name) {
        KanbanOptionValueMul o = new KanbanOptionValueMul();
        o.setName(name);
        o.setType(KanbanOptionValueMul.NORMAL);
        return o;
    }

    //多语言分组转换为普通分组
    public void handleKanbanGroup(KanbanGroupMul kanbanGroupMul, KanbanGroup kanbanGroup, SimpleEmployee employee) {
        if (Util.isNotEmpty(kanbanGroupMul)) {
            BeanUtils.copyProperties(kanbanGroupMul, kanbanGroup);
            List<KanbanOptionValueMul> kanbanOptionValueMuls = kanbanGroupMul.getValues();
            List<KanbanOptionValue> kanbanOptionValues = new ArrayList<>();
            if (Util.isNotEmpty(kanbanOptionValueMuls)) {
                kanbanOptionValueMuls.forEach(kanbanOptionValueMul -> {
                    KanbanOptionValue kanbanOptionValue = new KanbanOptionValue();
                    BeanUtils.copyProperties(kanbanOptionValueMul, kanbanOptionValue);
                    if (kanbanOptionValueMul.getName() instanceof Map) {
                        Map<String, Object> nameMap = (Map<String, Object>) kanbanOptionValueMul.getName();
                        kanbanOptionValue.setName(Util.null2String(nameMap.get("nameAlias")));
                    } else {
                        kanbanOptionValue.setName(Util.null2String(kanbanOptionValueMul.getName()));
                    }
                    kanbanOptionValues.add(kanbanOptionValue);
                });
            }
            kanbanGroup.setValues(kanbanOptionValues);
        }
    }

    //处理看板配置
    public void handleKanbanConfig(KanbanConfigMul kanbanConfigMul, KanbanConfig kanbanConfig, SimpleEmployee employee) {
        if (Util.isNotEmpty(kanbanConfigMul)) {
            BeanUtils.copyProperties(kanbanConfigMul, kanbanConfig);
            KanbanGroupConfigMul kanbanGroupConfigMul = kanbanConfigMul.getGroup();
            KanbanGroupConfig kanbanGroupConfig = new KanbanGroupConfig();
            //分组处理
            if (Util.isNotEmpty(kanbanGroupConfigMul)) {
                // The property copy brings over scalar settings. options and dataOptions are then
                // replaced, because their element types differ between the two forms.
                BeanUtils.copyProperties(kanbanGroupConfigMul, kanbanGroupConfig);
                List<KanbanGroupMul> optionMuls = kanbanGroupConfigMul.getOptions();
                List<KanbanGroup> options = new ArrayList<>();
                if (Util.isNotEmpty(optionMuls)) {
                    optionMuls.forEach(optionMul -> {
                        KanbanGroup kanbanGroup = new KanbanGroup();
                        BeanUtils.copyProperties(optionMul, kanbanGroup);
                        List<KanbanOptionValueMul> KanbanOptionValueMuls = optionMul.getValues();
                        List<KanbanOptionValue> kanbanOptionValues = new ArrayList<>();
                        if (Util.isNotEmpty(KanbanOptionValueMuls)) {
                            KanbanOptionValueMuls.forEach(kanbanOptionValueMul -> {
                                KanbanOptionValue kanbanOptionValue = new KanbanOptionValue();
                                BeanUtils.copyProperties(kanbanOptionValueMul, kanbanOptionValue);
                                // The alias is resolved again for this employee and stored back in
                                // the map, so the map and the plain name carry the same value.
                                if (kanbanOptionValueMul.getName() instanceof Map) {
                                    Map<String, Object> nameMap = (Map<String, Object>) kanbanOptionValueMul.getName();
                                    //设置名称别名
                                    nameMap.put("nameAlias", mutilangSetUtil.getMultilangSetName(nameMap, employee));
                                    kanbanOptionValueMul.setName(nameMap);
                                    kanbanOptionValue.setName(Util.null2String(nameMap.get("nameAlias")));
                                } else {
                                    kanbanOptionValue.setName(Util.null2String(kanbanOptionValueMul.getName()));
                                }
                                kanbanOptionValues.add(kanbanOptionValue);
                            });
                        }
                        kanbanGroup.setValues(kanbanOptionValues);
                        options.add(kanbanGroup);
                    });
                }
                kanbanGroupConfig.setOptions(options);
                // Data options go through exactly the same conversion as options, so a change to
                // one loop normally has to be made in the other as well.
                List<KanbanGroupMul> dataOptionMuls = kanbanGroupConfigMul.getDataOptions();
                List<KanbanGroup> dataOptions = new ArrayList<>();
                if (Util.isNotEmpty(dataOptionMuls)) {
                    dataOptionMuls.forEach(optionMul -> {
                        KanbanGroup kanbanGroup = new KanbanGroup();
                        BeanUtils.copyProperties(optionMul, kanbanGroup);
                        List<KanbanOptionValueMul> KanbanOptionValueMuls = optionMul.getValues();
                        List<KanbanOptionValue> kanbanOptionValues = new ArrayList<>();
                        if (Util.isNotEmpty(KanbanOptionValueMuls)) {
                            KanbanOptionValueMuls.forEach(kanbanOptionValueMul -> {
                                KanbanOptionValue kanbanOptionValue = new KanbanOptionValue();
                                BeanUtils.copyProperties(kanbanOptionValueMul, kanbanOptionValue);
                                if (kanbanOptionValueMul.getName() instanceof Map) {
                                    Map<String, Object> nameMap = (Map<String, Object>) kanbanOptionValueMul.getName();
                                    //设置名称别名
                                    nameMap.put("nameAlias", mutilangSetUtil.getMultilangSetName(nameMap, employee));
                                    kanbanOptionValueMul.setName(nameMap);
                                    kanbanOptionValue.setName(Util.null2String(nameMap.get("nameAlias")));
                                } else {
                                    kanbanOptionValue.setName(Util.null2String(kanbanOptionValueMul.getName()));
                                }
                                kanbanOptionValues.add(kanbanOptionValue);
                            });
                        }
                        kanbanGroup.setValues(kanbanOptionValues);
                        dataOptions.add(kanbanGroup);
                    });
                }
                kanbanGroupConfig.setDataOptions(dataOptions);
            }
            // Set even when the Mul has no group, so callers get an empty group config rather than
            // null.
            kanbanConfig.setGroup(kanbanGroupConfig);
            //过滤器处理
            SearchFilterEntityMul searchFilterEntityMul = kanbanConfigMul.getFilter();
            SearchFilterEntity searchFilterEntity = new SearchFilterEntity();
            if (Util.isNotEmpty(searchFilterEntityMul)) {
                handleGroupAndFilterEntity(searchFilterEntityMul, searchFilterEntity, employee);
            }
            // Always set, so a config without filters still carries an empty SearchFilterEntity.
            kanbanConfig.setFilter(searchFilterEntity);
        }
    }

    //处理分组过滤和常用过滤实体
    public void handleGroupAndFilterEntity(SearchFilterEntityMul searchFilterEntityMul, SearchFilterEntity searchFilterEntity, SimpleEmployee employee) {
        if (Util.isNotEmpty(searchFilterEntityMul)) {
            BeanUtils.copyProperties(searchFilterEntityMul, searchFilterEntity);
            List<ListGroupEntityMul> listGroupEntityMulList = searchFilterEntityMul.getGroupFilters();
            List<ListGroupEntity> listGroupEntities = new ArrayList<>();
            if (Util.isNotEmpty(listGroupEntityMulList)) {
                listGroupEntityMulList.forEach(listGroupEntityMul -> {
                    ListGroupEntity listGroupEntity = new ListGroupEntity();
                    BeanUtils.copyProperties(listGroupEntityMul, listGroupEntity);
                    if (listGroupEntityMul.getShowName() instanceof Map) {
                        Map<String, Object> nameMap = (Map<String, Object>) listGroupEntityMul.getShowName();
                        String showName = mutilangSetUtil.getMultilangSetName(nameMap, employee);
                        nameMap.put("nameAlias", showName);
                        listGroupEntityMul.setShowName(nameMap);
                        listGroupEntity.setShowName(com.zalmevel.ebuilder.form.common.utils.Util.null2String(nameMap.get("nameAlias")));
                    } else {
                        listGroupEntity.setShowName(Util.null2String(listGroupEntityMul.getShowName()));
                    }
                    FilterDefaultSetEntityMul filterDefaultSetEntityMul = listGroupEntityMul.getListFilterDefaultSets();
                    FilterDefaultSetEntity filterDefaultSetEntity = new FilterDefaultSetEntity();
                    // Called even when the default set is null. The helper then does nothing, and
                    // an empty FilterDefaultSetEntity is attached.
                    handleFilterDefaultSetEntityMul(filterDefaultSetEntityMul, filterDefaultSetEntity, employee);
                    listGroupEntity.setListFilterDefaultSets(filterDefaultSetEntity);
                    listGroupEntities.add(listGroupEntity);
                });
            }
            searchFilterEntity.setGroupFilters(listGroupEntities);

            //处理常用过滤器
            List<ListFilterEntityMul> listFilterEntityMuls = searchFilterEntityMul.getCommonFilters();
            List<ListFilterEntity> listFilterEntities = new ArrayList<>();
            if (Util.isNotEmpty(listFilterEntityMuls)) {
                listFilterEntityMuls.forEach(listFilterEntityMul -> {
                    ListFilterEntity listFilterEntity = new ListFilterEntity();
                    BeanUtils.copyProperties(listFilterEntityMul, listFilterEntity);
                    if (listFilterEntityMul.getShowName() instanceof Map) {
                        Map<String, Object> nameMap = (Map<String, Object>) listFilterEntityMul.getShowName();
                        String showName = mutilangSetUtil.getMultilangSetName(nameMap, employee);
                        nameMap.put("nameAlias", showName);
                        listFilterEntityMul.setShowName(nameMap);
                        listFilterEntity.setShowName(com.zalmevel.ebuilder.form.common.utils.Util.null2String(nameMap.get("nameAlias")));
                    } else {
                        listFilterEntity.setShowName(Util.null2String(listFilterEntityMul.getShowName()));
                    }
                    FilterDefaultSetEntityMul filterDefaultSetEntityMul = listFilterEntityMul.getListFilterDefaultSets();
                    FilterDefaultSetEntity filterDefaultSetEntity = new FilterDefaultSetEntity();
                    // As with group filters, a missing default set still results in an empty
                    // entity and never null.
                    handleFilterDefaultSetEntityMul(filterDefaultSetEntityMul, filterDefaultSetEntity, employee);
                    listFilterEntity.setListFilterDefaultSets(filterDefaultSetEntity);
                    listFilterEntities.add(listFilterEntity);
                });
            }
            searchFilterEntity.setCommonFilters(listFilterEntities);
        }
    }

    //处理默认过滤条件实体
    private void handleFilterDefaultSetEntityMul(FilterDefaultSetEntityMul filterDefaultSetEntityMul, FilterDefaultSetEntity filterDefaultSetEntity, SimpleEmployee employee) {
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(filterDefaultSetEntityMul)) {
            BeanUtils.copyProperties(filterDefaultSetEntityMul, filterDefaultSetEntity);
            List<ListGroupSetEntityMul> listGroupSetEntityMuls = filterDefaultSetEntityMul.getListGroupSets();
            List<ListGroupSetEntity> listGroupSetEntities = new ArrayList<>();
            handleListGroupSetEntity(listGroupSetEntityMuls, listGroupSetEntities, employee);
            filterDefaultSetEntity.setListGroupSets(listGroupSetEntities);
        }
    }

    //处理默认过滤条件组合设置
    private void handleListGroupSetEntity(List<ListGroupSetEntityMul> listGroupSetEntityMuls, List<ListGroupSetEntity> listGroupSetEntities, SimpleEmployee employee) {
        if (Util.isNotEmpty(listGroupSetEntityMuls)) {
            listGroupSetEntityMuls.forEach(listGroupSetEntityMul -> {
                ListGroupSetEntity listGroupSetEntity = new ListGroupSetEntity();
                BeanUtils.copyProperties(listGroupSetEntityMul, listGroupSetEntity);
                if (Util.isNotEmpty(listGroupSetEntityMul.getSetName()) && listGroupSetEntityMul.getSetName() instanceof Map) {
                    Map<String, Object> nameMap = listGroupSetEntityMul.getSetName();
                    String name = mutilangSetUtil.getMultilangSetName(nameMap, employee.getEmployeeId(), employee.getTenantKey());
                    listGroupSetEntity.setSetName(name);
                } else {
                    listGroupSetEntity.setSetName(Util.null2String(listGroupSetEntityMul.getSetName()));
                }
                listGroupSetEntities.add(listGroupSetEntity);
            });
        }
    }

    //是否需要显示颜色
    /**
     * @deprecated 始终返回false；请改为调用{@link #checkNeedColor(int, Long, Long, Long, KanbanGroupConfigMul)}
     */
    @Deprecated
    public boolean checkNeedColor(SimpleEmployee user, int groupType, Long objId, Long fieldId, KanbanGroupConfigMul kanbanGroupConfigMul) {
        boolean needColor = false;
        return needColor;
    }

    /**
     * @deprecated 始终返回false；请改为调用{@link #checkNeedColor(int, Long, Long, Long, KanbanGroupConfigMul)}
     */
    @Deprecated
    public boolean checkNeedColor(int groupType, Long optionValue, Long fieldId, KanbanGroupConfigMul kanbanGroupConfigMul) {
        boolean needColor = false;
        return needColor;
    }

    /**
     * For types 0 and 100 the flag comes from the config's group of that type, and for 101 the
     * group is looked up by groupField. Type 1 asks the field config whether the select field has
     * background colours, and type 2 is always false. Any other type, including 3, throws
     * IllegalArgumentException. For 0, 100 and 101 the config and the matching group must exist.
     */
    public boolean checkNeedColor(int groupType, Long optionValue, Long fieldId, Long groupField, KanbanGroupConfigMul kanbanGroupConfigMul) {
        boolean needColor = false;
        if (0 == groupType || 100 == groupType) {
            needColor = kanbanGroupConfigMul.getGroup(groupType).isEnableColor();
        } else if (101 == groupType) {
            needColor = kanbanGroupConfigMul.getGroup(groupType, null, null, groupField).isEnableColor();
            // 单选字段
        } else if (1 == groupType) {
            needColor = fieldConfigUtils.checkNewLayoutSelectFieldHasBackColor(fieldId);
            // 复选字段
        } else if (2 == groupType) {
            needColor = false;
        } else {
            throw new IllegalArgumentException();
        }
        return needColor;
    }

    /**
     * Replaces the config's permissions with one entry granting "all" users, relation "0" and show
     * levels 0 to 100, which changes the config passed in. Outside preview, the group JSON is
     * written under the "group" key of both compId and refCompId, so the pair stays in step. The
     * result is a copy made by a round trip through a map, so later edits to it do not reach
     * groupConfig.
     */
    public KanbanGroupConfig addAllUserPermission(Long pageId, String compId, String refCompId, boolean previewFlag, KanbanGroupConfig groupConfig) {
        KanbanPermissionEntity permissionEntity = new KanbanPermissionEntity();
        // The id is "new_" followed by the random UUID with its hyphens removed, which is 32 hex
        // characters.
        permissionEntity.setId(String.format("new_%s", UUID.randomUUID().toString().replaceAll("-", "")));
        permissionEntity.setSelectedType("all");
        permissionEntity.setRelation("0");
        permissionEntity.setLevelScope(MapUtil.constructMap("minShowlevel", "0", "maxShowlevel", "100"));
        List<KanbanPermissionEntity> list = new ArrayList<>();
        list.add(permissionEntity);
        groupConfig.setPermissions(list);

        if (!previewFlag) {
            formPageLayoutRestRPCService.updateConfigByKey(pageId, compId, "group", JSONUtil.stringify(groupConfig));
            formPageLayoutRestRPCService.updateConfigByKey(pageId, refCompId, "group", JSONUtil.stringify(groupConfig));
        }

        // 深拷贝
        KanbanGroupConfig resultGroupConfig = JSONUtil
                .convertMapToBean(JSONUtil.convertBeanToMap(groupConfig), KanbanGroupConfig.class);
        return resultGroupConfig;
    }

    /**
     * Applies the same smallest-string rule as the view-based overload to a component and its
     * reference, so both sides of the pair give the same id. Both ids must be non-null, because
     * sorting with natural order throws on null.
     */
    public String getLogicCompId(LayoutComponentEntity component) {
        String[] sorted = Stream.of(component.getId(), component.getRefCompId())
                .sorted()
                .toArray(String[]::new);
        return sorted[0];
    }

}
