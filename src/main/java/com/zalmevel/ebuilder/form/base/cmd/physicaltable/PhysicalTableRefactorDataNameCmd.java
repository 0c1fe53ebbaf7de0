/*
 * Rebuilds the stored display name of every record of one form object from that object's name
 * template. refactor hands back a progress tag at once and, when the object's naming flag is "1",
 * runs the rebuild on a pool thread. The task cleans the template, collects its field placeholders
 * and drops privacy fields. It then reads the records 1000 at a time, renders each name with
 * getDataName and writes the names back per page, storing progress in the cache under "dataname_"
 * plus the tag. getFieldMapEntity builds the field-id lookups that getDataName uses to turn each
 * placeholder into a column, a config and a component key. A template without placeholders is
 * written as one constant name for every record.
 */
package com.zalmevel.ebuilder.form.base.cmd.physicaltable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;
import com.zalmevel.common.form.physical.util.PhysicalTableDataUtils;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.DataNameUtil;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.data.utils.PhysicalTableDataUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.MultiLanguageFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.Data;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class PhysicalTableRefactorDataNameCmd {
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FieldDao fieldDao;
    @Resource(name = "ebuilderFormCommonExecutor")
    private ThreadPoolTaskExecutor commonExecutor;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private ObjUtil objUtil;
    @Autowired
    private DataService dataService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableDataUtil physicalTableDataUtil;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private EBFormBrowserApiService ebFormBrowserApiService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;
    @Autowired
    private MultiLanguageFieldServiceImpl multiLanguageFieldService;

    /**
     * Returns a map whose "progressTag" the caller can use to read the cache key "dataname_" plus
     * the tag. The field maps are built on the calling thread before the task is queued, so every
     * row in the background task shares one FieldMapEntity. When the naming flag is not "1", no
     * task runs, and this method never moves the progress value past 0.
     */
    public Map<String, Object> refactor(Long objId, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        String uuid = UUID.randomUUID().toString();
        Long employeeId = user.getEmployeeId();
        String tenantKey = user.getTenantKey();
        I18nLanguageUtil.getLangId(employeeId);

        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // This route check runs before any field lookup or task submission, so nothing is queued
        // unless it returns normally.
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        FieldMapEntity fieldMapEntity = getFieldMapEntity(user, obj);
        if (StringUtils.toString(obj.getDnEnable()).equals("1")) {
            // The work runs asynchronously, so refactor returns before any name is rewritten. The
            // task captures obj, user, fieldMapEntity and uuid from this call.
            EbuilderFormThreadPoolConfig.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String template = StringUtils.toString(obj.getDnTemplate());
                    // The pool thread does not share the caller's context, so the tenant and
                    // employee are set here before any DAO call, and remoteTenantInfo is called
                    // once the task finishes.
                    UserUtils.buildTenantInfo(user.getTenantKey(), user.getEmployeeId());
                    // System variables are substituted and contenteditable markup is removed
                    // before the placeholder search, so the regex runs against the final template
                    // text.
                    template = SystemVariableParser.parse(template);
                    template = ObjUtil.removeContenteditable(template);
                    // Only a template that contains both the placeholder prefix and a closing
                    // anchor is rendered per record. Any other template falls to the else branch
                    // and becomes a single constant name.
                    if (template.contains(ObjUtil.dn_prefixContainsStr) && template.contains("</a>")) {
                        Pattern r = Pattern.compile(ObjUtil.dn_pattern);
                        Matcher m = r.matcher(template);
                        Map<String, String> toReplaceMap = new HashMap<>();
                        // Each match is the full placeholder markup. Removing the prefix and
                        // cutting at the first double quote yields the field id, so stripped text
                        // such as 123"... gives "123". The map key is the exact placeholder text,
                        // so repeated identical placeholders collapse into one entry, and
                        // getDataName replaces all of their occurrences at once.
                        while (m.find()) {
                            String s = m.group();
                            String s1 = s.replaceAll(ObjUtil.dn_prefixStr, "");
                            int n = s1.indexOf("\"");
                            String fieldId = s1.substring(0, n);
                            toReplaceMap.put(s, fieldId);
                        }
                        // This list stays empty when the template has no placeholders, and
                        // getDataName then skips decryption entirely.
                        List<Long> encryptFieldIds = new ArrayList<>();
                        if (Util.isNotEmpty(toReplaceMap)) {
                            List<Long> allFields = toReplaceMap.values().stream().filter(Objects::nonNull)
                                    .map(Util::getLongValue).collect(Collectors.toList());
                            List<EncryptFieldConfig> encryptFieldConfigList = encryptHelper.getEncryptFieldConfigs(tenantKey, allFields);
                            // 剔除隐私字段
                            Iterator<Map.Entry<String, String>> iterator = toReplaceMap.entrySet().iterator();
                            // Privacy fields are keyed by their field label read as a long.
                            // Removing an entry here means getDataName never substitutes that
                            // placeholder, and only its tags are stripped later by the final
                            // tag-removal step.
                            if (Util.isNotEmpty(encryptFieldConfigList)) {
                                Set<Long> privacyFieldSet = encryptFieldConfigList.stream().filter(EncryptFieldConfig::getIsPrivacyField)
                                        .map(e -> Util.getLongValue(e.getFieldLabel(), null)).filter(Util::isNotEmpty).collect(Collectors.toSet());
                                while (iterator.hasNext()) {
                                    Map.Entry<String, String> next = iterator.next();
                                    String value = next.getValue();
                                    if (privacyFieldSet.contains(Util.getLongValue(value, null))) {
                                        // 字段设置了隐私字段，则从待更新字段列表中移除
                                        iterator.remove();
                                    }
                                }
                            }
                            // Holds the ids of fields whose configuration marks them as encrypted.
                            // getDataName decrypts a value only when its field id is in this list.
                            encryptFieldIds = encryptFieldConfigList.stream().filter(EncryptFieldConfig::getIsEncrypt)
                                    .map(n -> Util.getLongValue(n.getDataType())).collect(Collectors.toList());
                        }
                        // The record count drives the paging. When the count is zero, no page is
                        // read and the task goes straight to marking progress complete.
                        Integer totalNum = physicalTableDataDao.getAllPhysicalDataCountByObjId(obj.getId(), user.getTenantKey());
                        int currentNum = 0;
                        int totalPage = 1;
                        int pageSize = 1000;
                        if (totalNum > 0) {
                            // This is ceiling division. For example, 2500 records give
                            // (2499)/1000+1 = 3 pages, 1000 records give 1 page and 1001 records
                            // give 2 pages.
                            totalPage = (totalNum - 1) / pageSize + 1;
                            for (int k = 1; k <= totalPage; k++) {
                                Page<PhysicalData> page = new Page<>(k, pageSize);
                                // The DAO fills the Page object in place, so the records are read
                                // back from page afterwards rather than from a return value.
                                physicalTableDataDao.getAllPhysicalDataByObjIdPage(page, obj.getId(), user.getTenantKey());
                                // A page with null records is treated as empty, so the loop below
                                // does nothing for it.
                                List<PhysicalData> physicalDataList = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());

                                // 查询data数据
                                List<Long> allDataIds = physicalDataList.stream().map(PhysicalData::getFormTableId).collect(Collectors.toList());
                                // 查询所有的数据
                                List<Map<String, Object>> allDataList = ebFormMultiPhysicalDataComponent.getDatasWithAllColumnByFormTableIdsIncludingDel(obj.getTableName(), allDataIds,
                                        obj, user.getTenantKey());
                                // Rows are keyed by their "id" column, looked up
                                // case-insensitively. Collectors.toMap throws if two rows carry
                                // the same id.
                                Map<Long, Map<String, Object>> allDataMap = allDataList.stream().collect(Collectors.toMap(map -> Util.getLongValue(MapUtil.getObjectIgnoreCase(map, "id").toString()), map -> map));

                                List<PhysicalData> needUpdatePhysicalDatas = Lists.newArrayListWithExpectedSize(physicalDataList.size());
                                for (PhysicalData physicalData : physicalDataList) {
                                    // A record with no matching row gets an empty map. All of its
                                    // placeholders then resolve to empty text, which can trigger
                                    // the default name in getDataName.
                                    Map<String, Object> data = allDataMap.getOrDefault(physicalData.getFormTableId(), new HashMap<>());
                                    String name = getDataName(physicalData, template, data, toReplaceMap, encryptFieldIds, obj, user, fieldMapEntity);
                                    physicalData.setName(name);
                                    physicalData.setUpdateTime(DateUtils.getCurrentTimestamp());
                                    // The row is sent to updateDataForFollowRemote with a
                                    // lower-case "id" copied from the "ID" entry and the newly
                                    // rendered "name". This remote update happens per row, before
                                    // the page's batch database writes.
                                    data.put("id", data.get("ID"));
                                    data.put("name", name);
                                    needUpdatePhysicalDatas.add(physicalData);
                                    dataService.updateDataForFollowRemote(data, SyncType.UPDATE, user.getTenantKey());
                                    currentNum++;
                                    // Progress is stored as an integer under the shared tag key
                                    // with a 120-second lifetime, and it is refreshed on every
                                    // row.
                                    baseCache.set("EBUILDER_FORM", "dataname_" + uuid, (currentNum * 100 / allDataIds.size()), 120);
                                }
                                if (Util.isNotEmpty(needUpdatePhysicalDatas)) {
                                    // Slim copies carry only the id and the name, so
                                    // batchUpdatePhysicalDataName receives just those two values.
                                    // The full objects, which also hold the new update time, go to
                                    // the per-table update.
                                    List<PhysicalData> physicalDatas = Lists.newArrayListWithExpectedSize(needUpdatePhysicalDatas.size());
                                    for (PhysicalData needUpdatePhysicalData : needUpdatePhysicalDatas) {
                                        PhysicalData physicalData = new PhysicalData();
                                        physicalData.setId(needUpdatePhysicalData.getId());
                                        physicalData.setName(needUpdatePhysicalData.getName());
                                        physicalDatas.add(physicalData);
                                    }
                                    // 批量更新数据库
                                    physicalTableDataDao.batchUpdatePhysicalDataName(physicalDatas);
                                    // 批量更新物理表的数据库
                                    physicalTableDataDao.batchUpdatePhysicalDataName2Table(obj.getTableName(), needUpdatePhysicalDatas);
                                }
                            }
                        }
                    } else {
                        // In the constant case the cleaned template itself is the name. It is
                        // written with one update by object id and one update by table name, with
                        // no paging.
                        String dataName = ObjUtil.replaceSpecialChar(template);
                        physicalTableDataDao.updateDataNameByObjId(obj.getId(), dataName, user.getTenantKey());
                        // 更新物理表数据
                        physicalTableDataDao.updateDataNameByTableName(obj.getTableName(), dataName, user.getTenantKey());
                    }
                    // Completion is stored as the string "100", while the initial value set in
                    // refactor is the integer 0; both use the same key and the same 120-second
                    // lifetime.
                    baseCache.set("EBUILDER_FORM", "dataname_" + uuid, "100", 120);
                    UserUtils.remoteTenantInfo(true, true, false);
                }
            });
        }
        // The tag is put into the result and progress is set to 0 after the task has been
        // submitted, whether or not a task was queued.
        result.put("progressTag", uuid);
        baseCache.set("EBUILDER_FORM", "dataname_" + uuid, 0, 120);
        return result;
    }

    /**
     * Returns four maps keyed by the field id as a string. A field whose number is "0" maps to its
     * "name" value and gets no component-key entry. Any other field gets a component key and, only
     * for a non-physical object, its dataKey as the column. For a physical object, the form's
     * column-name map is added last with putAll, so it overrides any id already present, including
     * ids with number "0". Config and otherProperties are recorded for every field.
     */
    public FieldMapEntity getFieldMapEntity(SimpleEmployee user, Obj obj) {
        List<Map<String, Object>> fields = fieldPublicDao.getAllFieldsByObjIdMap(obj.getId(), user);
        Map<String, String> fieldIdToColumnNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
        boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        Map<String, String> fieldIdToDbName = new HashMap<>();
        Map<String, String> fieldIdToConfig = new HashMap<>();
        Map<String, String> fieldIdToOtherProperties = new HashMap<>();
        Map<String, String> fieldIdToComponentKey = new HashMap<>();
        for (Map<String, Object> map : fields) {
            String number = StringUtils.toString(map.get("number"));
            String componentKey = StringUtils.toString(map.get("component_key"));
            if ("0".equals(number)) {
                fieldIdToDbName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
            } else {
                fieldIdToComponentKey.put(StringUtils.toString(map.get("id")), componentKey);
                if (!isPhysical) {
                    fieldIdToDbName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("dataKey")));
                }
            }
            // Config is stored as raw text. getDataName parses it only for date-time, number and
            // money fields.
            fieldIdToConfig.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("config")));
            fieldIdToOtherProperties.put(StringUtils.toString(map.get("id")), StringUtils.toString(MapUtil.getObjectIgnoreCase(map, "otherProperties")));
        }

        if (isPhysical) {
            fieldIdToDbName.putAll(fieldIdToColumnNameMap);
        }

        FieldMapEntity fieldMapEntity = new FieldMapEntity();
        fieldMapEntity.setFieldIdToDbName(fieldIdToDbName);
        fieldMapEntity.setFieldIdToConfig(fieldIdToConfig);
        fieldMapEntity.setFieldIdToOtherProperties(fieldIdToOtherProperties);
        fieldMapEntity.setFieldIdToComponentKey(fieldIdToComponentKey);
        return fieldMapEntity;
    }


    /**
     * This overload always asks getDataName to resolve the display text of multi-select values
     * through the browser service.
     */
    @NotNull
    public String getDataName(PhysicalData physicalData, String template, Map<String, Object> data, Map<String, String> toReplaceMap, List<Long> encryptFieldIds, Obj obj, SimpleEmployee user, FieldMapEntity fieldMapEntity) {
        return getDataName(physicalData, template, data, toReplaceMap, encryptFieldIds, obj, user, fieldMapEntity, true);
    }

    /**
     * Starts from the template and, for each placeholder, finds the field's column and reads the
     * value case-insensitively from data, decrypting it if needed. Exactly one formatting branch
     * applies: the column-name checks (timestamps, users, status, classification, multi-language)
     * are tested before the component-key checks (multi-select, date-time, number or money). A
     * null data map skips substitution, so the raw template still goes through the final cleanup
     * and the empty-name fallback.
     */
    @NotNull
    public String getDataName(@Nullable PhysicalData physicalData, String template, Map<String, Object> data, Map<String, String> toReplaceMap, List<Long> encryptFieldIds, Obj obj, SimpleEmployee user, FieldMapEntity fieldMapEntity, boolean queryRelateContent) {
        String name = template;
        if (data != null) {
            Map<String, String> fieldIdToDbName = fieldMapEntity.getFieldIdToDbName();
            Map<String, String> fieldIdToConfig = fieldMapEntity.getFieldIdToConfig();
            Map<String, String> fieldIdToComponentKey = fieldMapEntity.getFieldIdToComponentKey();
            for (String key : toReplaceMap.keySet()) {
                // A non-numeric id falls back to 0L. It is then used both in the encrypted-id
                // check and as the key for the config lookup.
                Long fieldId = Util.getLongValue(Util.null2String(toReplaceMap.get(key)), 0L);
                String fieldName = StringUtils.toString(fieldIdToDbName.get(toReplaceMap.get(key)));
                String fieldValue = StringUtils.toString(MapUtil.getObjectIgnoreCase(data, fieldName));
                String componentKey = StringUtils.toString(fieldIdToComponentKey.get(toReplaceMap.get(key)));
                if (Util.isNotEmpty(encryptFieldIds) && Util.isNotEmpty(fieldValue) && encryptFieldIds.contains(fieldId)) {
                    // 解密
                    fieldValue = encryptHelper.decryptSingleData(fieldValue, fieldId, user.getTenantKey());
                }
                if ("create_time".equals(fieldName) || "update_time".equals(fieldName)) {
                    // Timestamps are cut to 19 characters and the "T" is replaced by a space, so a
                    // value like yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss. Shorter
                    // values are left unchanged.
                    if (fieldValue.length() >= 19) {
                        fieldValue = fieldValue.substring(0, 19).replace("T", " ");
                    }
                } else if ("creator".equals(fieldName) || "updater".equals(fieldName)) {
                    // The stored employee id is resolved through the employee cache. When the
                    // employee is missing, the username is empty before dealWithUserName runs.
                    HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class, fieldValue);
                    fieldValue = Util.isEmpty(info) ? "" : info.getUsername();
                    fieldValue = DataNameUtil.dealWithUserName(fieldValue);
                } else if ("data_status".equals(fieldName)) {
                    // The status comes from physicalData when it is given. Otherwise it comes from
                    // the row's "data_status" entry if present, and failing that the value read
                    // through the column stays.
                    if (Util.isNotEmpty(physicalData)) {
                        fieldValue = Util.null2String(physicalData.getDataStatus());
                    } else {
                        if (data.containsKey("data_status")) {
                            fieldValue = Util.null2String(data.get("data_status"));
                        }
                    }
                    // 对数据状态进行国际化处理
                    if ("0".equals(fieldValue)) {
                        fieldValue = SystemEnv.getHtmlLabelName(55840, "暂存");
                    } else if ("1".equals(fieldValue)) {
                        fieldValue = SystemEnv.getHtmlLabelName(63700, "提交");
                    }
                } else if ("classification".equals(fieldName)) {
                    // The classification map is rebuilt for each placeholder of each row, and a
                    // value with no entry in it becomes empty.
                    Map<String, Object> classfications = physicalTableUtil.generateClassfications(user);
                    fieldValue = Util.null2String(classfications.get(fieldValue));
                } else if (multiLanguageFieldService.getComponentKey().equals(fieldName)) {
                    ListDisplayDataBean listDisplayDataBean = new ListDisplayDataBean();
                    listDisplayDataBean.setUser(user);
                    listDisplayDataBean.setFieldValues(Collections.singletonList(fieldValue));
                    fieldValue = multiLanguageFieldService.getListDisplayDatas(listDisplayDataBean).get(0);
                } else if (ComponentKeyUtil.isDoMultiSelect(componentKey) && queryRelateContent) {
                    // Ids are split on both ";" and ",", so "1,2;3" gives ["1","2","3"]. The same
                    // ids are later looked up in the browser results and in the other-text map.
                    List<String> optionList = Arrays.stream(fieldValue.split(";"))
                            .flatMap(s -> Arrays.stream(s.split(",")))
                            .collect(Collectors.toList());
                    //解析selectOther显示数据
                    Map<String, String> otherOptionMap = new HashMap<>();
                    // For option fields, the "_obj" column may hold JSON that maps an option id to
                    // custom text. Unparsable JSON is ignored, which leaves the map empty and the
                    // browser content in use.
                    if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                        String fieldValueObj = Util.null2String(MapUtil.getObjectIgnoreCase(data, fieldName + "_obj"));
                        if (Util.isNotEmpty(fieldValueObj)) {
                            JSONObject fieldValueJson = null;
                            try {
                                fieldValueJson = JSONObject.parseObject(fieldValueObj);
                            } catch (Exception ignored) {
                            }
                            if (fieldValueJson != null && fieldValueJson.size() > 0) {
                                for (String optionId : optionList) {
                                    if (fieldValueJson.containsKey(optionId)) {
                                        otherOptionMap.put(optionId, Util.null2String(fieldValueJson.get(optionId)));
                                    }
                                }
                            }
                        }
                    }
                    FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                    fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
                    fdBrowserDataDto.setComponentKey(componentKey);
                    fdBrowserDataDto.setBrowserDataIds(optionList);
                    fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
                    // The row id is set only when a physical record is given. A call with a null
                    // physicalData sends the request without it.
                    if (Util.isNotEmpty(physicalData)) {
                        fdBrowserDataDto.setRowId(Util.null2String(physicalData.getFormTableId()));
                    }
                    // The type list and the option ids are paired by position, and the ids are
                    // grouped per type. For example, types "a,b,a" with ids ["1","2","3"] give
                    // {a:[1,3], b:[2]}. This pairing requires that types has no more entries than
                    // optionList.
                    if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                        Map<String, Object> browserCustomParam = new HashMap<>();
                        Map<String, List<String>> dataTypeMap = new HashMap<>();
                        String esot = StringUtils.toString(MapUtil.getObjectIgnoreCase(data, AbsHrmComboSelectFieldService.buildTypeField(fieldName)));
                        AbsHrmComboSelectFieldService comboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager.buildFieldService(componentKey);
                        String types = comboSelectFieldService.formatTypes(esot);
                        for (int i = 0; i < types.split(",").length; i++) {
                            String temp_key = types.split(",")[i];
                            List tempList = new ArrayList<>();
                            if (dataTypeMap.containsKey(temp_key)) {
                                tempList = dataTypeMap.get(temp_key);
                            }
                            tempList.add(optionList.get(i));
                            dataTypeMap.put(temp_key, tempList);
                        }
                        browserCustomParam.put("dataType", dataTypeMap);
                        fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
                        BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
                        fdBrowserDataDto.setBrowserType(Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType, null));
                    }
                    List<FormBrowserEntityDto> resultList = ebFormBrowserApiService.listBrowserDataByDto(fdBrowserDataDto, user);
                    String optionName = "";
                    // When the browser returns nothing, optionName stays empty, so the placeholder
                    // is replaced with empty text.
                    if (resultList.size() > 0) {
                        // Results are indexed by id, and a later duplicate replaces an earlier
                        // one.
                        Map<String, FormBrowserEntityDto> resultMap = resultList.stream().filter(e -> e != null).collect(Collectors.toMap(x -> Util.null2String(x.getId()), x -> x, (v1, v2) -> v2));
                        // Custom other-text takes priority over browser content. Ids found in
                        // neither are skipped, and the remaining texts are joined with commas in
                        // the order of optionList.
                        for (String s : optionList) {
                            if (otherOptionMap.containsKey(s)) {
                                optionName = optionName + otherOptionMap.get(s) + ",";
                            } else {
                                if (resultMap.get(s) != null) {
                                    optionName = optionName + resultMap.get(s).getContent() + ",";
                                }
                            }
                        }
                        // Cascade fields discard the comma-joined text and use idMapToValue on the
                        // raw stored value instead.
                        if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                            Map<String, Object> idToValue = resultList.stream().filter(e -> e != null).collect(Collectors.toMap(x -> Util.null2String(x.getId()), x -> Util.null2String(x.getContent()), (v1, v2) -> v2));
                            optionName = CascaderFieldServiceImpl.idMapToValue(fieldValue, idToValue, componentKey);
                        }
                        // Only one trailing comma is removed. For example, "A,B," becomes "A,B".
                        if (optionName.endsWith(",")) {
                            optionName = optionName.substring(0, optionName.length() - 1);
                        }
                    }
                    fieldValue = optionName;
                } else if (ComponentKeyAndDesc.isDateTimeKey(componentKey)) {
                    // 日期时间字段按配置的格式处理
                    String config = fieldIdToConfig.get(Util.null2String(fieldId));
                    String dateFieldFormat = DataTransUtils.getDateFieldFormat(config);
                    // Date-time fields are formatted from the raw row object using the format
                    // taken from the field's config, not from the string value read earlier.
                    fieldValue = DataTransUtils.getDateFieldValue(MapUtil.getObjectIgnoreCase(data, fieldName), dateFieldFormat);
                } else if ("NumberComponent".equals(componentKey) || "Money".equals(componentKey)) {
                    String config = fieldIdToConfig.get(Util.null2String(fieldId));
                    // The parsed configMap is read only when config is non-empty, so an empty
                    // config leaves both numberType and pointSize as "".
                    Map<String, Object> configMap = JSON.parseObject(config, Map.class);
                    String numberType = "";
                    String pointSize = "";
                    if (Util.isNotEmpty(config)) {
                        numberType = configMap.containsKey("numberType") ? Util.null2String(configMap.get("numberType")) : "";
                        pointSize = configMap.containsKey("pointSize") ? Util.null2String(configMap.get("pointSize")) : "";
                    }
                    if (!StringUtils.isEmpty(fieldValue)) {
                        // A pointSize of "sel" passes null as the digit count to cleanTailZero.
                        // Any other value is converted with getIntValue.
                        Integer keepDigits = "sel".equals(pointSize) ? null : Integer.valueOf(Util.getIntValue(pointSize));
                        // Scientific notation is expanded first, so "1.5E3" becomes "1500" before
                        // trailing zeros are cleaned.
                        if (fieldValue.contains("E") || fieldValue.contains("e")) {
                            fieldValue = new BigDecimal(fieldValue).toPlainString();
                        }
                        fieldValue = PhysicalTableDataUtils.cleanTailZero(fieldValue, keepDigits);
                        // The percent or permil sign is appended to the number as it stands, with
                        // no scaling.
                        if ("percentage".equals(numberType)) {
                            fieldValue += "%";
                        } else if ("permil".equals(numberType)) {
                            fieldValue += "‰";
                        }
                    }
                }
                // String.replace is literal and replaces every occurrence, so the placeholder
                // markup needs no regex escaping.
                name = name.replace(key, Util.null2String(fieldValue));
            }
        }
        name = ObjUtil.replaceSpecialChar(name).trim();
        if (Util.isEmpty(name)) {
            // An empty name falls back to the object's show name, then the username joined by "-",
            // then a space and the first 16 characters of the current timestamp's string form.
            name = Util.null2String(obj.getShowName()).trim() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
        } else {
            // The non-greedy pattern removes each tag but keeps the text between tags, so "<a
            // x>Name</a>-1" becomes "Name-1". The empty check runs before this step, so a name
            // made only of tags ends up as an empty string.
            name = name.replaceAll("\\<.*?\\>", "");
        }
        return name;
    }

    /**
     * Holds the four lookup maps keyed by field id as a string, with Lombok generating the getters
     * and setters. Values come from getFieldMapEntity and are only read afterwards.
     */
    @Data
    public static class FieldMapEntity {
        private Map<String, String> fieldIdToDbName;
        private Map<String, String> fieldIdToConfig;
        private Map<String, String> fieldIdToOtherProperties;
        private Map<String, String> fieldIdToComponentKey;
    }
}
