/*
 * Connects e-builder form data to the shared data-security service. It reads the tenant's
 * encryption switches and per-field configs, and turns them into lookup maps from a data index to
 * a field id string. It then uses those maps to decrypt, desensitize, mask or filter values in
 * list rows, form details, tree nodes and import rows, mostly changing the given objects in place.
 * A typical list flow calls getEncryptFieldConfigs, then getEncryptDataIndexMap, then
 * decryptListData or reconstructDecryptListData, passing the same configs and map along. Privacy
 * fields take their own path: rows get a country, values are sent in one batch per field, and
 * results are written back by row position. Forward and share checks decide whether a viewer
 * without read rights gets a share record, and whether exports or data fall under share
 * encryption.
 */
package com.zalmevel.ebuilder.form.datasecurity;

import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.util.StringUtils;
import com.zalmevel.common.hrm.util.ImmutableMapUtil;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasecurity.cache.EncryptFieldConfigCache;
import com.zalmevel.datasecurity.dto.encrypt.TransDesensitizationData;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.entity.EncryptMouldConfig;
import com.zalmevel.datasecurity.entity.EncryptShare;
import com.zalmevel.datasecurity.enums.TransDesensitizationType;
import com.zalmevel.datasecurity.service.EncryptCommonService;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.contants.EbdfItemCode;
import com.zalmevel.ebuilder.form.base.contants.EbdfModuleCode;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptExport;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptExportDetail;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptShare;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptShareDetail;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbForwardEncryptRecord;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntity;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.share.dao.EbEncryptExportDao;
import com.zalmevel.ebuilder.form.datasecurity.share.dao.EbEncryptExportDetailDao;
import com.zalmevel.ebuilder.form.datasecurity.share.dao.EbEncryptShareDao;
import com.zalmevel.ebuilder.form.datasecurity.share.dao.EbEncryptShareDetailDao;
import com.zalmevel.ebuilder.form.datasecurity.share.dao.EbForwardEncryptRecordDao;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.crm.share.EntryType;
import com.zalmevel.teams.crm.share.ShareEntry;
import com.zalmevel.teams.crm.share.ShareType;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * Spring component whose fields hold only injected collaborators and constants, so no per-call
 * state is kept between calls.
 */
@Component
public class EbdfEncryptHelper {

    private static final Logger logger = LoggerFactory.getLogger(EbdfEncryptHelper.class);

    /**
     * Table name passed with every encrypt, decrypt and config call in this class; across all form
     * fields only the field id argument varies.
     */
    private static final String FORM_TABLE_NAME = "FORM_DATA_DETAILS";

    /**
     * Column name passed in the same calls together with FORM_TABLE_NAME.
     */
    private static final String FORM_FIELD_NAME = "CONTENT";

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private EncryptCommonService encryptCommonService;
    @Autowired
    private EncryptFieldConfigCache encryptFieldConfigCache;
    @Lazy
    @Autowired
    private DataDao dataDao;
    @Autowired
    private EbEncryptShareDao encryptShareDao;
    @Autowired
    private EbEncryptShareDetailDao encryptShareDetailDao;
    @Lazy
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Lazy
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private EbEncryptExportDetailDao encryptExportDetailDao;
    @Autowired
    private EbEncryptExportDao encryptExportDao;

    @Autowired
    private EbForwardEncryptRecordDao forwardEncryptRecordDao;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private FormDataService formDataService;

    /**
     * 判断是否开启e-builder加密
     *
     * @param tenantKey tenantKey
     * @return boolean
     */
    public boolean isEbuilderEncrypt(String tenantKey) {
        // The switch comes from the module config for the ebuilder module code; a missing config
        // counts as off.
        try {
            EncryptMouldConfig encryptMouldConfig = encryptCommonService.getEncryptMouldConfig(EbdfModuleCode.ebuilder.getCode(), tenantKey);
            return Util.isNotEmpty(encryptMouldConfig) && encryptMouldConfig.getIsEncrypt();
        } catch (Exception e) {
            logger.error("获取加密开关失败：" + e.getMessage(), e);
            // Error policy shared by the switch and config lookups: unless skipEncryptError is
            // exactly the string "false", a failed call is treated as encryption off, and this
            // includes a null or any other value; only "false" turns the failure into an
            // AppException.
            if (!"false".equals(ebuilderConfiguration.getSkipEncryptError())) {
                return false;
            } else {
                throw new AppException("数据安全服务请求失败");
            }
        }
    }

    /**
     * 判断e-builder共享加密
     *
     * @param tenantKey tenantKey
     * @return boolean
     */
    public boolean isEbuilderShare(String tenantKey) {
        // Reads the same module config as isEbuilderEncrypt but returns its share flag, with the
        // same failure policy.
        try {
            EncryptMouldConfig encryptMouldConfig = encryptCommonService.getEncryptMouldConfig(EbdfModuleCode.ebuilder.getCode(), tenantKey);
            return Util.isNotEmpty(encryptMouldConfig) && encryptMouldConfig.getEncryptShare();
        } catch (Exception e) {
            logger.error("获取加密开关失败：" + e.getMessage(), e);
            if (!"false".equals(ebuilderConfiguration.getSkipEncryptError())) {
                return false;
            } else {
                throw new AppException("数据安全服务请求失败");
            }
        }
    }

    /**
     * 加密配置
     *
     * @param tenantKey tenantKey
     * @param fieldIds  fieldIds
     * @return List<EncryptFieldConfig>
     */
    public List<EncryptFieldConfig> getEncryptFieldConfigs(String tenantKey, List<Long> fieldIds) {
        // The security service takes field ids as strings, so the Long ids are converted first.
        List<String> fieldIdList = fieldIds.stream().map(Util::null2String).collect(Collectors.toList());
        List<EncryptFieldConfig> encryptFieldConfigs = new ArrayList<>();
        // When the tenant switch is off, no config call is made and an empty list is returned, so
        // callers see no encrypted fields.
        boolean isEbuilderEncryptOn = isEbuilderEncrypt(tenantKey);
        if (isEbuilderEncryptOn) {
            try {
                List<EncryptFieldConfig> configList = encryptCommonService.getEncryptFieldConfig4Bill(FORM_TABLE_NAME, FORM_FIELD_NAME, fieldIdList, tenantKey);
                // An empty answer keeps the initial empty list, and the error path also returns a
                // list, so the method never returns null.
                if (Util.isNotEmpty(configList)) {
                    encryptFieldConfigs = configList;
                }
            } catch (Exception e) {
                logger.error("获取加密配置失败：" + e.getMessage(), e);
                if (!"false".equals(ebuilderConfiguration.getSkipEncryptError())) {
                    // With errors skipped, the caller gets an empty mutable list, the same result
                    // as "no field encrypted".
                    return Lists.newArrayListWithExpectedSize(1);
                } else {
                    throw new AppException("数据安全服务请求失败");
                }
            }
        }
        return encryptFieldConfigs;
    }

    /**
     * 列表数据解密
     *
     * @param tenantKey          tenantKey
     * @param dataResult         dataResult
     * @param encryptDataIndexMap dataIndexMap
     */
    public void decryptListData(String tenantKey, List<Map<String, Object>> dataResult, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs) {
        // Delegates with mockDesense false, so desensitized fields go through the security service
        // instead of a fixed mask.
        decryptListData(tenantKey, dataResult, encryptDataIndexMap, encryptFieldConfigs, false);
    }

    /**
     * 列表数据解密 mockDesense为true将脱敏数据monk成******
     *
     * @param tenantKey           tenantKey
     * @param dataResult          dataResult
     * @param encryptDataIndexMap dataIndexMap
     * @param mockDesense         mockDesense
     */
    public void decryptListData(String tenantKey, List<Map<String, Object>> dataResult, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs, boolean mockDesense) {
        // Each row is changed in place. A row holding a detailData entry also has every detail row
        // processed with the same maps, so master and detail columns share one data index space.
        for (Map<String, Object> data : dataResult) {
            boolean needHandleDetail = data.containsKey("detailData");
            decryptData(tenantKey, data, encryptDataIndexMap, encryptFieldConfigs, mockDesense);
            if (needHandleDetail) {
                // The detailData entry must hold a list of row maps; a null value would throw on
                // the isEmpty call below.
                List<Map<String, Object>> detailDataList = (List<Map<String, Object>>) data.get("detailData");
                if (!detailDataList.isEmpty()) {
                    for (Map<String, Object> detailData : detailDataList) {
                        decryptData(tenantKey, detailData, encryptDataIndexMap, encryptFieldConfigs, mockDesense);
                    }
                }
            }
        }
    }

    /**
     * 列表数据解密
     *
     * @param tenantKey          tenantKey
     * @param dataResult         dataResult
     * @param encryptDataIndexMap dataIndexMap
     */
    public void decryptExportListData(String tenantKey, List<Map> dataResult, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs) {
        // Same loop as decryptListData without the mock option. It accepts raw Map rows, casts
        // each to Map<String, Object>, and always desensitizes through the service.
        for (Map<String, Object> data : dataResult) {
            boolean needHandleDetail = data.containsKey("detailData");
            decryptData(tenantKey, data, encryptDataIndexMap, encryptFieldConfigs, false);
            if (needHandleDetail) {
                List<Map<String, Object>> detailDataList = (List<Map<String, Object>>) data.get("detailData");
                if (!detailDataList.isEmpty()) {
                    for (Map<String, Object> detailData : detailDataList) {
                        decryptData(tenantKey, detailData, encryptDataIndexMap, encryptFieldConfigs, false);
                    }
                }
            }
        }
    }

    /**
     * Builds the config map per row, keyed by data type (the field id string); Collectors.toMap
     * throws IllegalStateException if two configs share a data type. For each key, decryption runs
     * before desensitization, so a field in both maps is desensitized from its decrypted value.
     */
    private void decryptData(String tenantKey, Map<String, Object> dataMap, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs, boolean mockDesense) {
        // A missing "encrypt" or "desense" entry falls back to an empty map, so that step leaves
        // the row alone.
        Map<String, String> encryptMap = encryptDataIndexMap.getOrDefault("encrypt", new HashMap<>());
        Map<String, String> desenceMap = encryptDataIndexMap.getOrDefault("desense", new HashMap<>());
        // 将配置信息转换为Map
        Map<String, EncryptFieldConfig> configMap = Util.isEmpty(encryptFieldConfigs) ? new HashMap<>()
                : encryptFieldConfigs.stream().collect(Collectors.toMap(EncryptFieldConfig::getDataType, Function.identity()));
        // Values are only overwritten under keys already present in the row, so this loop over
        // keySet adds no entries.
        for (String dataIndex : dataMap.keySet()) {
            // 解密
            extractDecryptData(encryptMap, dataMap, dataIndex, tenantKey);
            // 脱敏
            extractDesenseData(desenceMap, dataMap, configMap, dataIndex, mockDesense);
        }
    }

    /**
     * 对单个数据进行解密
     *
     * @param value    value
     * @param fieldId  fieldId
     * @param tenantKey tenantKey
     * @return String
     */
    public String decryptSingleData(String value, Long fieldId, String tenantKey) {
        // Unlike the list paths, the value goes to the service without getRealId trimming.
        return encryptCommonService.decrypt(FORM_TABLE_NAME, FORM_FIELD_NAME, Util.null2String(fieldId), value, tenantKey);
    }

    /**
     * 对单个数据进行脱敏
     *
     * @param value             要脱敏的值
     * @param fieldId           字段ID
     * @param tenantKey         租户Key
     * @param encryptFieldConfig 加密字段配置
     * @return 脱敏后的值
     */
    public String desenseSingleData(String value, Long fieldId, String tenantKey, EncryptFieldConfig encryptFieldConfig) {
        // The result depends only on the value and the config handed to the security service.
        return encryptCommonService.transDesensitizationValue(encryptFieldConfig, value);
    }

    /**
     * 获取列表字段的数据索引map
     *
     * @param columns columns
     * @return Map<Long, String>
     */
    public Map<Long, String> getColumnDataIndexMap(List<ListColumn> columns) {
        // The result maps field id to data index; a null or empty column list gives an empty map.
        Map<Long, String> dataIndexMap = new HashMap<>();
        if (Util.isNotEmpty(columns)) {
            for (ListColumn column : columns) {
                // A column without a field id is skipped together with any children it holds.
                if (Util.isEmpty(column.getFieldId())) {
                    continue;
                }                // 这里判断 children
                //  没有: fieldId : dataIndex
                if (Util.isEmpty(column.getChildren())) {
                    dataIndexMap.put(column.getFieldId(), column.getDataIndex());
                } else {
                    //  有: 这里将children 遍历后, fieldId : dataIndex 存入map里面
                    for (ListColumn subColumn : column.getChildren()) {
                        // A grouped column contributes only its direct children, not itself, and
                        // deeper nesting is not walked; a field id seen twice keeps the last data
                        // index.
                        dataIndexMap.put(subColumn.getFieldId(), subColumn.getDataIndex());
                    }
                }
            }
        }
        return dataIndexMap;
    }

    /**
     * 获取加密字段的数据索引map
     *
     * @param tenantKey tenantKey
     * @param fieldIds  fieldIds
     * @param columns   columns
     * @return Map<String, Map<String, String>>
     */
    public Map<String, Map<String, String>> getEncryptDataIndexMap(String tenantKey, List<Long> fieldIds, List<ListColumn> columns, List<EncryptFieldConfig> encryptFieldConfigs) {
        // 获取列对应的数据索引
        Map<Long, String> dataIndexMap = getColumnDataIndexMap(columns);
        // Column data indexes become the keys of the result maps, so the rows must use the same
        // dataIndex strings as their own map keys.
        return getEncryptDataIndexMap(tenantKey, fieldIds, dataIndexMap, encryptFieldConfigs);
    }

    /**
     * 获取加密字段的数据索引map
     *
     * @param tenantKey          tenantKey
     * @param fieldIds           fieldIds
     * @param dataIndexMap       dataIndexMap
     * @param encryptFieldConfigs 加密字段配置列表
     * @return Map<String, Map<String, String>>
     */
    public Map<String, Map<String, String>> getEncryptDataIndexMap(String tenantKey, List<Long> fieldIds, Map<Long, String> dataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs) {
        // The result holds up to four maps, under "encrypt", "desense", "secondAuth" and
        // "privacyField", each from data index to field id string. A category with no match is
        // absent rather than empty, which is why readers use getOrDefault.
        Map<String, Map<String, String>> resultMap = new HashMap<>();
        Map<String, String> encryptDataIndexMap = new HashMap<>();
        Map<String, String> desenseDataIndexMap = new HashMap<>();
        Map<String, String> privacyFieldDataIndexMap = new HashMap<>();
        Map<String, String> secondAuthDataIndexMap = new HashMap<>();
        // fieldIds is only tested for emptiness; the configs alone decide which fields count.
        // Empty fieldIds or empty configs give an empty result.
        if (Util.isEmpty(fieldIds)) {
            return resultMap;
        }

        if (Util.isEmpty(encryptFieldConfigs)) {
            return resultMap;
        }
        // 隐私字段
        List<Long> privacyFieldIds = encryptFieldConfigs.stream().filter(EncryptFieldConfig::getIsPrivacyField)
                .map(n -> Util.getLongValue(n.getDataType())).collect(Collectors.toList());
        // 加密
        List<Long> encryptFieldIds = encryptFieldConfigs.stream().filter(EncryptFieldConfig::getIsEncrypt)
                .map(n -> Util.getLongValue(n.getDataType())).collect(Collectors.toList());
        // 脱敏
        List<Long> desenseFieldIds = encryptFieldConfigs.stream().filter(EncryptFieldConfig::getDesensitization)
                .map(n -> Util.getLongValue(n.getDataType())).collect(Collectors.toList());
        // 二次授权
        List<Long> secondAuthFieldIds = encryptFieldConfigs.stream().filter(EncryptFieldConfig::getSecondAuth)
                .map(n -> Util.getLongValue(n.getDataType())).collect(Collectors.toList());
        // Fields are collected only when at least one field is private, encrypted, desensitized
        // or needs second authorization.
        if (!encryptFieldIds.isEmpty() || !desenseFieldIds.isEmpty() || !secondAuthFieldIds.isEmpty() || !privacyFieldIds.isEmpty()) {
            // With a column map, only fields that appear as columns are mapped. Example: with
            // dataIndexMap {1001 -> "colA"} and a config of data type "1001" that is both
            // encrypted and desensitized, both the encrypt map and the desense map get "colA" ->
            // "1001". One field can fall into several categories at once.
            if (Util.isNotEmpty(dataIndexMap)) {
                for (Long fieldId : dataIndexMap.keySet()) {
                    String dataIndex = dataIndexMap.get(fieldId);
                    if (privacyFieldIds.contains(fieldId)) {
                        privacyFieldDataIndexMap.put(dataIndex, Util.null2String(fieldId));
                    }
                    if (encryptFieldIds.contains(fieldId)) {
                        encryptDataIndexMap.put(dataIndex, Util.null2String(fieldId));
                    }
                    if (desenseFieldIds.contains(fieldId)) {
                        desenseDataIndexMap.put(dataIndex, Util.null2String(fieldId));
                    }
                    if (secondAuthFieldIds.contains(fieldId)) {
                        secondAuthDataIndexMap.put(dataIndex, Util.null2String(fieldId));
                    }
                }
            } else {
                // Without a column map, the field id string is both key and value, e.g. "1001" ->
                // "1001". This fits rows keyed directly by field id, as decryptFormFieldValues
                // reads them.
                for (Long fieldId : encryptFieldIds) {
                    encryptDataIndexMap.put(Util.null2String(fieldId), Util.null2String(fieldId));
                }
                for (Long fieldId : desenseFieldIds) {
                    desenseDataIndexMap.put(Util.null2String(fieldId), Util.null2String(fieldId));
                }
                for (Long fieldId : secondAuthFieldIds) {
                    secondAuthDataIndexMap.put(Util.null2String(fieldId), Util.null2String(fieldId));
                }
                for (Long fieldId : privacyFieldIds) {
                    privacyFieldDataIndexMap.put(Util.null2String(fieldId), Util.null2String(fieldId));
                }
            }
        }

        if (!encryptDataIndexMap.isEmpty()) {
            resultMap.put("encrypt", encryptDataIndexMap);
        }
        if (!desenseDataIndexMap.isEmpty()) {
            resultMap.put("desense", desenseDataIndexMap);
        }
        // 二次授权
        if (!secondAuthDataIndexMap.isEmpty()) {
            resultMap.put("secondAuth", secondAuthDataIndexMap);
        }
        // 隐私字段
        if (!privacyFieldDataIndexMap.isEmpty()) {
            resultMap.put("privacyField", privacyFieldDataIndexMap);
        }
        return resultMap;
    }

    /**
     * 获取加密字段ids
     *
     * @param tenantKey tenantKey
     * @param fieldIds  fieldIds
     * @return List<Long> 字段ids
     */
    public List<Long> getEncryptFieldIds(String tenantKey, List<Long> fieldIds) {
        // Inherits the switch and error policy of getEncryptFieldConfigs, so a disabled tenant or
        // a skipped failure gives an empty list.
        List<EncryptFieldConfig> encryptFieldConfigList = getEncryptFieldConfigs(tenantKey, fieldIds);
        // Each config's data type is read back as a Long so it can be compared with form field
        // ids.
        List<Long> encryptFieldIds = encryptFieldConfigList.stream().filter(EncryptFieldConfig::getIsEncrypt)
                .map(n -> Util.getLongValue(n.getDataType())).collect(Collectors.toList());
        return encryptFieldIds;
    }

    /**
     * 过滤搜索条件里面的加密字段
     *
     * @param filterEntities filterEntities
     * @param excludeFieldIds      excludeFieldIds
     * @return List<ListFilterEntity>
     */
    public List<ListFilterEntity> filterFilterEntities(List<ListFilterEntity> filterEntities, List<Long> excludeFieldIds) {
        // Null or empty inputs come back as the same reference. Otherwise a new list is built
        // without the excluded field ids, keeping the order.
        if (Util.isEmpty(filterEntities) || Util.isEmpty(excludeFieldIds)) {
            return filterEntities;
        }
        List<ListFilterEntity> handledFilters = filterEntities.stream().filter(n -> !excludeFieldIds.contains(n.getFieldId())).collect(Collectors.toList());
        return handledFilters;
    }

    /**
     * 过滤分组条件里面的加密字段
     *
     * @param groupEntities groupEntities
     * @param excludeFieldIds     excludeFieldIds
     * @return List<ListGroupEntity>
     */
    public List<ListGroupEntity> filterGroupEntities(List<ListGroupEntity> groupEntities, List<Long> excludeFieldIds) {
        if (Util.isEmpty(groupEntities) || Util.isEmpty(excludeFieldIds)) {
            return groupEntities;
        }
        List<ListGroupEntity> handledGroupEntities = groupEntities.stream().filter(n -> !excludeFieldIds.contains(n.getFieldId())).collect(Collectors.toList());
        return handledGroupEntities;
    }

    /**
     * 过滤字段里面的加密字段
     *
     * @param fields       fields
     * @param excludeFiedIds excludeFiedIds
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> filterFields(List<Map<String, Object>> fields, List<Long> excludeFiedIds) {
        if (Util.isEmpty(fields) || Util.isEmpty(excludeFiedIds)) {
            return fields;
        }
        // The fieldId entry may hold a number or a string, so it is turned into a string and then
        // a long before the comparison.
        List<Map<String, Object>> handledFields = fields.stream().filter(n -> !excludeFiedIds.contains(Util.getLongValue(Util.null2String(n.get("fieldId"))))).collect(Collectors.toList());
        return handledFields;
    }

    /**
     * 过滤列表优化查询{@link ListFilter}字段里面加密信息
     *
     * @param listFilters  listFilters
     * @param excludeFiedIds excludeFiedIds
     * @return List<ListFilter>
     */
    public List<ListFilter> filterListFilters(List<ListFilter> listFilters, List<Long> excludeFiedIds) {
        if (Util.isEmpty(listFilters) || Util.isEmpty(excludeFiedIds)) {
            return listFilters;
        }
        // Same rule as the other filters, applied to the list-optimised query filters.
        List<ListFilter> handledFilters = listFilters.stream().filter(n -> !excludeFiedIds.contains(n.getFieldId())).collect(Collectors.toList());
        return handledFilters;
    }

    /**
     * 判断是否该排除加密字段
     *
     * @param type type
     * @return boolean
     */
    public boolean shouldExcludeEncryptField(String type) {
        // An exact, case-sensitive match against these four request types; null or any other value
        // gives false.
        return Arrays.asList("search", "quickSearch", "filter", "order").contains(type);
    }

    /**
     * 删除脱敏/二次授权字段
     *
     * @param encryptDataIndexMap encryptDataIndexMap
     * @return {@link Map}<{@link String}, {@link Map}<{@link String}, {@link String}>>
     */
    public Map<String, Map<String, String>> removeDesenseAndSecondAuth(Map<String, Map<String, String>> encryptDataIndexMap) {
        // Mutates the caller's map and returns the same instance. It stores empty maps rather than
        // removing the keys, so getOrDefault readers find nothing to desensitize or re-authorise.
        encryptDataIndexMap.put("desense", new HashMap<>());
        encryptDataIndexMap.put("secondAuth", new HashMap<>());
        return encryptDataIndexMap;
    }

    /**
     * 获取脱敏字段 ids
     *
     * @param encryptDataIndexMap encryptDataIndexMap
     * @return {@link List}<{@link Long}>
     */
    public List<Long> getDesenseFieldIds(Map<String, Map<String, String>> encryptDataIndexMap) {
        // Field ids are taken from the desense map's values, which hold field id strings; the keys
        // there are data indexes, which getDesenseFieldKeys returns instead.
        List<Long> fieldIds = new ArrayList<>();
        if (Util.isNotEmpty(encryptDataIndexMap)) {
            Map<String, String> desenseMap = encryptDataIndexMap.getOrDefault("desense", new HashMap<>());
            for (String fieldIdStr : desenseMap.values()) {
                fieldIds.add(Util.getLongValue(fieldIdStr));
            }
        }
        return fieldIds;
    }

    /**
     * 获取脱敏字段fieldKey
     *
     * @param encryptDataIndexMap encryptDataIndexMap
     * @return {@link List}<{@link String}>
     */
    public List<String> getDesenseFieldKeys(Map<String, Map<String, String>> encryptDataIndexMap) {
        List<String> fieldKeys = new ArrayList<>();
        if (Util.isNotEmpty(encryptDataIndexMap)) {
            Map<String, String> desenseMap = encryptDataIndexMap.getOrDefault("desense", new HashMap<>());
            // The key set is copied, so later changes to the list leave the map untouched.
            fieldKeys = new ArrayList<>(desenseMap.keySet());
        }
        return fieldKeys;
    }

    /**
     * 处理加密转发
     *
     * @param user             当前登录人
     * @param forwardSerialId  forwardSerialId
     * @param dataId dataId
     */
    public void handleForwardEncrypt(SimpleEmployee user, String forwardSerialId, Long dataId) {
        // Without a forward serial id nothing happens. Otherwise the security service must confirm
        // the forward, and only a viewer lacking read permission then gets a share, created in the
        // forwarder's name.
        if (Util.isNotEmpty(forwardSerialId)) {
            // 判断是否转发授权
            boolean granted = getForwardHrmCheckPerBySerialId(Util.null2String(dataId), forwardSerialId);
            logger.info("授权结果：" + granted);
            if (granted) {
                boolean canRead = hasReadPermission(user, dataId);
                if (!canRead) {
                    // 没有查看权限  以转发人身份将数据共享给当前用户
                    List<EbForwardEncryptRecord> records = forwardEncryptRecordDao.queryForwardEncryptions(user.getTenantKey(), dataId, forwardSerialId);
                    if (Util.isNotEmpty(records)) {
                        EbForwardEncryptRecord encryptRecord = records.get(0);
                        Long sharer = encryptRecord.getCreator();
                        // Shares exactly one data id with one user entry; the returned message is
                        // not read here.
                        processImGroupShare(EntityType.ebuilderform, Util.null2String(dataId), EntryType.user, Util.null2String(user.getEmployeeId()),
                                user.getTenantKey(), sharer);
                    } else {
                        logger.info("查询加密转发记录为空: forwardSerialId=" + forwardSerialId + ", dataId=" + dataId);
                    }

                }
            }
        }
    }

    public boolean getForwardHrmCheckPerBySerialId(String targetId, String serialId) {
        // A blank data id or serial id fails the check without calling the service.
        if (StringUtils.isAnyBlank(targetId, serialId)) {
            return false;
        } else {
            EncryptShare encryptShare = new EncryptShare();
            encryptShare.setTargetId(targetId);
            encryptShare.setSerialId(serialId);
            return encryptCommonService.checkEncryptShare(encryptShare);
        }
    }

    /**
     * entityIds and sIds are comma-separated lists, and every pair of data id and target id is
     * shared separately. Failures are written into the returned message instead of being thrown.
     * Example: entityIds "10,11" with sIds "7" give two attempts, (10,7) and (11,7).
     */
    public String processImGroupShare(EntityType module, String entityIds, EntryType entryType, String sIds, String
            tenantKey, Long currentUserId) {
        StringBuilder message = new StringBuilder();
        for (String entityId : entityIds.split(",")) {
            for (String sId : sIds.split(",")) {
                try {
                    // A non-numeric id makes Long.parseLong throw; the outer catch logs it and
                    // records a failure for that pair only, so the other pairs still run.
                    boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByDataId(Long.parseLong(entityId));
                    // Whether a share entry already exists picks the branch below. An existing
                    // entry only gets a ShareData row; a new one gets a ShareEntry first and then
                    // a ShareData row.
                    boolean exist = encryptShareDao.queryImIds(Long.parseLong(entityId), entryType, Long.parseLong(sId), module, tenantKey);
                    Long objId = null;
                    // 处理objId
                    if (isPhysical) {
                        PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(Long.parseLong(entityId));
                        objId = physicalData.getObjId();
                    } else {
                        Map<String, Object> simpleData = dataDao.getSimpleDataByDataId(Util.getLongValue(entityId), tenantKey);
                        objId = Util.getLongValue(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(simpleData.get("obj_id")));
                    }
                    if (exist) {
                        message.append(SystemEnv.getHtmlLabelName(189923L, "数据") + "id" + SystemEnv.getHtmlLabelName(189993L, "为")).append(entityId).append(SystemEnv.getHtmlLabelName(189997L, "的数据已转发") + "！");
                        // 共享数据表新增共享数据
                        if (Util.isNotEmpty(objId)) {
                            ShareData shareData = new ShareData();
                            shareData.setId(IdGenerator.generate());
                            shareData.setCreator(currentUserId);
                            shareData.setCreateTime(DateUtils.getCurrentTimestamp());
                            shareData.setTenantKey(tenantKey);
                            shareData.setDataId(Util.getLongValue(entityId));
                            shareData.setObjId(objId);
                            // Only user and group entries get an org type; any other entry type
                            // leaves it unset.
                            if (entryType.equals(EntryType.user)) {
                                shareData.setOrgType(OrgType.employee);
                            } else if (entryType.equals(EntryType.group)) {
                                shareData.setOrgType(OrgType.group);
                            }
                            shareData.setOrgId(Util.getLongValue(sId));
                            shareData.setShareOrgId(Util.getLongValue(sId));
                            shareData.setRelation(0);
                            shareData.setRightType("1");
                            shareData.setShareSource("matterForward");
                            encryptShareDao.insertShareData(shareData);
                        }

                    } else {
                        // With a blank tenantKey no share is written, and the message records the
                        // missing parameter.
                        if (com.zalmevel.ebuilder.form.common.utils.StringUtils.isNotBlank(tenantKey)) {
                            try {
                                ShareEntry shareEntry = new ShareEntry();
                                Long targetId = null;
                                targetId = Long.parseLong(sId);
                                if (null != targetId) {
                                    shareEntry.setMask(1);
                                    shareEntry.setModule(module);
                                    shareEntry.setEntityId(Long.parseLong(entityId));
                                    shareEntry.setShareType(ShareType.sharer);
                                    shareEntry.setEntryType(entryType);
                                    shareEntry.setSid(targetId);
                                    shareEntry.setTenantKey(tenantKey);
                                    shareEntry.setId(IdGenerator.generate());
                                    // The ShareData insert runs only after the ShareEntry insert
                                    // succeeds. If the ShareData insert then fails, the inner
                                    // catch records a failure even though the entry is already
                                    // stored.
                                    encryptShareDao.insertShareEntry(shareEntry);
                                    message.append(SystemEnv.getHtmlLabelName(189923L, "数据") + "id" + SystemEnv.getHtmlLabelName(189993L, "为")).append(entityId).append(SystemEnv.getHtmlLabelName(189998L, "的数据转发成功") + "！");
                                    // 共享数据表新增共享数据
                                    if (Util.isNotEmpty(objId)) {
                                        ShareData shareData = new ShareData();
                                        shareData.setId(IdGenerator.generate());
                                        shareData.setCreator(currentUserId);
                                        shareData.setCreateTime(DateUtils.getCurrentTimestamp());
                                        shareData.setTenantKey(tenantKey);
                                        shareData.setDataId(Util.getLongValue(entityId));
                                        shareData.setObjId(objId);
                                        if (entryType.equals(EntryType.user)) {
                                            shareData.setOrgType(OrgType.employee);
                                        } else if (entryType.equals(EntryType.group)) {
                                            shareData.setOrgType(OrgType.group);
                                        }
                                        shareData.setOrgId(Util.getLongValue(sId));
                                        shareData.setShareOrgId(Util.getLongValue(sId));
                                        shareData.setRightType("1");
                                        shareData.setRelation(0);
                                        shareData.setShareSource("matterForward");
                                        encryptShareDao.insertShareData(shareData);
                                    }
                                } else {
                                    message.append(SystemEnv.getHtmlLabelName(189923L, "数据") + "id" + SystemEnv.getHtmlLabelName(189993L, "为") + ":").append(entityId).append(",sId:").append(sId).append("," + SystemEnv.getHtmlLabelName(189994L, "失败") + "，" + SystemEnv.getHtmlLabelName(189999L, "缺少目标参数") + "!;");
                                }
                            } catch (Exception e) {
                                message.append(SystemEnv.getHtmlLabelName(189923L, "数据") + "id" + SystemEnv.getHtmlLabelName(189993L, "为") + ":").append(entityId).append(",sId:").append(sId).append("," + SystemEnv.getHtmlLabelName(189994L, "失败") + "，" + SystemEnv.getHtmlLabelName(190000L, "共享数据持久化异常") + "!;");
                                logger.error("IM群组共享" + SystemEnv.getHtmlLabelName(189923L, "数据") + "同步" + SystemEnv.getHtmlLabelName(189994L, "失败") + ":", e);
                            }
                        } else {
                            message.append(SystemEnv.getHtmlLabelName(189923L, "数据") + "id" + SystemEnv.getHtmlLabelName(189993L, "为") + ":").append(entityId).append(",sId:").append(sId).append("," + SystemEnv.getHtmlLabelName(189994L, "失败") + "，" + SystemEnv.getHtmlLabelName(190001L, "缺少") + "tenantKey" + SystemEnv.getHtmlLabelName(190002L, "参数") + "!;");
                        }
                    }
                } catch (Exception e) {
                    message.append(SystemEnv.getHtmlLabelName(189923L, "数据") + "id" + SystemEnv.getHtmlLabelName(189993L, "为") + ":").append(entityId).append(",sId:").append(sId).append("," + SystemEnv.getHtmlLabelName(189994L, "失败") + "，" + SystemEnv.getHtmlLabelName(190003L, "查询") + "tenantKey" + SystemEnv.getHtmlLabelName(190004L, "异常") + "！;");
                    logger.error("IM群组共享" + SystemEnv.getHtmlLabelName(189923L, "数据") + "同步" + SystemEnv.getHtmlLabelName(189994L, "失败") + ":", e);
                }
            }
        }
        // The message joins one note per pair, success or failure, built from localized labels
        // with the given fallback text.
        return message.toString();
    }

    /**
     * 校验用户是否有查看数据的权限
     *
     * @param user   用户
     * @param dataId 数据id
     * @return 是否有查看权限
     */
    public boolean hasReadPermission(SimpleEmployee user, Long dataId) {
        // A missing physical record or form data row gives false without computing permissions.
        boolean hasRight = false;
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByDataId(dataId);
        Long objId;
        Map<String, Object> dataMap;
        if (isPhysicalTable) {
            PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
            if (Util.isEmpty(physicalData)) {
                return hasRight;
            }
            objId = physicalData.getObjId();
            // Physical-table data has no loaded row here, so the permission check gets a map
            // holding only the id.
            dataMap = MapUtil.constructMap("id", dataId);
        } else {
            dataMap = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());
            if (Util.isEmpty(dataMap)) {
                return hasRight;
            }
            objId = Util.getLongValue(Util.null2String(dataMap.get("obj_id")));
        }
        // Read access means "data_read" is among the permissions computed for this user, form and
        // row.
        List<String> dataPermissions = dataUtil.getDataPermissions(user, objId, dataMap);
        hasRight = dataPermissions.contains("data_read");
        return hasRight;
    }

    /**
     * 判断导出是否需要校验密码
     *
     * @param user   用户
     * @param listId 列表id
     * @return 是否需要密码
     */
    public boolean isExportNeedPassword(SimpleEmployee user, Long listId) {
        // A password is needed only when all three hold: the tenant share switch is on, the
        // ebuilder form export switch is on, and an export detail exists for this list.
        boolean result = false;
        // 判断e-builder 总开关是否开启共享加密
        if (isEbuilderShare(user.getTenantKey())) {
            // 判断表单模块导出加密开关是否开启
            EbEncryptExport export = encryptExportDao.getBasicInfo(user.getTenantKey(), EbdfModuleCode.ebuilder.getCode(), EbdfItemCode.ebuilderForm.getMoudleCode());
            if (Util.isNotEmpty(export) && export.isEnabled()) {
                // 判断列表是否被设置
                EbEncryptExportDetail exportDetail = encryptExportDetailDao.getExportDetail(user.getTenantKey(), null, null, listId);
                result = Util.isNotEmpty(exportDetail);
            }
        }
        return result;
    }

    /**
     * 校验数据共享加密
     *
     * @param tenantKey 租户key
     * @param dataId 数据id
     * @return boolean
     */
    public boolean isDataEncryptShareEnable(String tenantKey, Long dataId) {
        // Fills in the ebuilder module code and the form item code.
        return isDataEncryptShareEnable(EbdfModuleCode.ebuilder.getCode(), EbdfItemCode.ebuilderForm.getMoudleCode(), tenantKey, dataId);
    }

    /**
     * 校验数据是否启用共享加密
     *
     * @param mouldCode 模组代码
     * @param itemCode 项目代码
     * @param tenantKey 租户key
     * @param dataId 数据id
     * @return boolean
     */
    public boolean isDataEncryptShareEnable(String mouldCode, String itemCode, String tenantKey, Long dataId) {
        // Three-level check like the export one: tenant share switch, module share switch, then a
        // share detail for the form (objId) that owns the data. Any missing piece gives false.
        boolean enabled = false;
        // 判断e-builder 总开关是否开启共享加密
        if (isEbuilderShare(tenantKey)) {
            // 判断模块共享加密开关是否开启
            EbEncryptShare share = encryptShareDao.getBasicInfo(tenantKey, mouldCode, itemCode);
            if (Util.isNotEmpty(share) && share.isEnabled()) {
                // 查询当前数据共享加密配置
                Long objId = null;
                boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByDataId(dataId);
                if (isPhysicalTable) {
                    PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
                    if (Util.isNotEmpty(physicalData)) {
                        objId = physicalData.getObjId();
                    }
                } else {
                    Map<String, Object> dataMap = dataDao.getSimpleDataByDataId(dataId, tenantKey);
                    if (Util.isNotEmpty(dataMap)) {
                        objId = Util.getLongValue(Util.null2String(dataMap.get("obj_id")));
                    }
                }
                // If the data row or physical record cannot be found, objId stays null and the
                // result is false.
                if (Util.isNotEmpty(objId)) {
                    EbEncryptShareDetail shareDetail = encryptShareDetailDao.getShareDetail(tenantKey, null, objId);
                    enabled = Util.isNotEmpty(shareDetail);
                }
            }
        }
        return enabled;
    }

    /**
     * 解密表单数据
     *
     * @param formData  formData
     * @param tenantKey tenantKey
     * @return FormData
     */
    public FormData decryptFormData(FormData formData, String tenantKey) {
        // Mutates the details in place and returns the same FormData. Every detail must have a
        // form field, and only fields whose config marks them encrypted are decrypted.
        if (Util.isNotEmpty(formData.getDataDetails())) {
            List<Long> allFields = formData.getDataDetails().stream().map(n -> n.getFormField().getId()).collect(Collectors.toList());
            if (Util.isNotEmpty(allFields)) {
                // One config lookup covers all fields of the form, followed by one decrypt call
                // per encrypted detail.
                List<Long> encryptFieldIds = getEncryptFieldIds(tenantKey, allFields);
                if (Util.isNotEmpty(encryptFieldIds)) {
                    for (FormDataDetail formDataDetail : formData.getDataDetails()) {
                        Long fieldId = formDataDetail.getFormField().getId();
                        if (encryptFieldIds.contains(fieldId)) {
                            String decryptValue = decryptSingleData(formDataDetail.getContent(), fieldId, tenantKey);
                            formDataDetail.setContent(decryptValue);
                        }
                    }
                }
            }
        }
        return formData;
    }

    /**
     * 加密导入数据
     *
     * @param tenantKey          tenantKey
     * @param objId              objId
     * @param isPhysical         表单是否单数据表
     * @param caseIgnoreMaps     caseIgnoreMaps
     * @param encryptDataIndexMap encryptDataIndexMap <fieldId, fieldName>
     */
    public void encryptImprotDataList(String tenantKey, Long objId, boolean isPhysical, List<Map<String, Object>> caseIgnoreMaps, Map<Long, String> encryptDataIndexMap) {
        // Here the map runs from field id to column name, the opposite direction of the maps built
        // by getEncryptDataIndexMap. Physical-table rows are all taken; otherwise only rows whose
        // obj_id equals objId are encrypted. The filtered list still holds the caller's row maps,
        // so they are encrypted in place.
        List<Map<String, Object>> theObjDatas;
        if (isPhysical) {
            theObjDatas = caseIgnoreMaps;
        } else {
            // 方案下的数据
            theObjDatas = caseIgnoreMaps.stream().filter(n -> objId.equals(Util.getLongValue(Util.null2String(n.get("obj_id"))))).collect(Collectors.toList());
        }
        if (Util.isNotEmpty(theObjDatas)) {
            for (Map<String, Object> data : theObjDatas) {
                for (String fieldName : data.keySet()) {
                    // containsValue scans the whole map, and getFieldId scans it again, so each
                    // column costs two passes.
                    if (encryptDataIndexMap.containsValue(fieldName)) {
                        String originContent = Util.null2String(data.get(fieldName));
                        Long fieldId = getFieldId(encryptDataIndexMap, fieldName);
                        // Empty values are left unencrypted.
                        if (Util.isNotEmpty(originContent)) {
                            String encryptValue = encryptCommonService.encrypt(FORM_TABLE_NAME, FORM_FIELD_NAME, Util.null2String(fieldId), originContent, tenantKey);
                            data.put(fieldName, encryptValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverse lookup by value. If two field ids map to the same name, the first in key iteration
     * order wins; an unknown name gives null.
     */
    public Long getFieldId(Map<Long, String> encryptDataIndexMap, String value) {
        Set<Long> fieldIdSet = encryptDataIndexMap.keySet();
        for (Long fieldId : fieldIdSet) {
            if (value.equals(encryptDataIndexMap.get(fieldId))) {
                return fieldId;
            }
        }
        return null;
    }

    /**
     * 表单明细表记录加密
     *
     * @param content 加密的内容
     * @param fieldId 字段id
     * @param tenantKey tenantKey
     * @return {@link String}
     */
    public String encryptFormDataDetail(String content, Long fieldId, String tenantKey) {
        // Passes the same table, column and field id arguments that decryptSingleData uses.
        return encryptCommonService.encrypt(FORM_TABLE_NAME, FORM_FIELD_NAME, Util.null2String(fieldId), content, tenantKey);
    }

    /**
     * 过滤掉加密字段树节点
     *
     * @param tenantKey tenantKey
     * @param nodes     树节点
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    public List<Map<String, Object>> filterEncryptTreeNodes(String tenantKey, List<Map<String, Object>> nodes) {
        // The list comes back unchanged when the tenant switch is off or the list is empty. Each
        // level collects its nodes' showField ids, drops nodes whose field is encrypted, then
        // recurses into any node that has a "nodes" child list.
        if (isEbuilderEncrypt(tenantKey) && Util.isNotEmpty(nodes)) {
            // 先过滤当前平层的数据
            List<Long> fieldIds = nodes.stream().map(n -> n.get("showField")).filter(Objects::nonNull).map(n -> Util.getLongValue(Util.null2String(n))).collect(Collectors.toList());
            List<Long> encryptFieldIds = getEncryptFieldIds(tenantKey, fieldIds);
            if (Util.isNotEmpty(encryptFieldIds)) {
                // The filter builds a new list, so the caller's list is not changed; the node maps
                // that are kept are updated in place with their filtered children.
                nodes = nodes.stream().filter(n -> !encryptFieldIds.contains(Util.getLongValue(Util.null2String(n.get("showField"))))).collect(Collectors.toList());
            }
            if (Util.isNotEmpty(nodes)) {
                for (Map<String, Object> node : nodes) {
                    if (node.containsKey("nodes")) {
                        List<Map<String, Object>> subNodes = (List<Map<String, Object>>) node.get("nodes");
                        // Each recursive call rechecks the tenant switch and runs its own config
                        // lookup for that level.
                        subNodes = filterEncryptTreeNodes(tenantKey, subNodes);
                        node.put("nodes", subNodes);
                    }
                }
            }
        }
        return nodes;
    }

    /**
     * 获取真实的数据id
     * 兼容一主多明细的数据id
     * @param idStr ids
     * @return {@link String}
     */
    private String getRealId(String idStr) {
        // Keeps the part before the first dot, so "abc.2" becomes "abc"; a value without a dot is
        // returned as is. A null value throws here, and the callers catch that.
        if (idStr.contains(".")) {
            idStr = idStr.split("\\.")[0];
        }
        return idStr;
    }

    /**
     * 解密使用记录  脱敏使用记录
     *
     * @param tenantKey          tenantKey
     * @param dataResult         dataResult
     * @param encryptDataIndexMap dataIndexMap
     * @param encryptFieldConfigs 加密字段配置
     * @param isDecrypt           是解密 还是 脱敏
     */
    public void reconstructDecryptListData(String tenantKey, List<Map<String, Object>> dataResult, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs, boolean isDecrypt) {
        // Delegates with mockDesense false, so desensitized values come from the service.
        reconstructDecryptListData(tenantKey, dataResult, encryptDataIndexMap, encryptFieldConfigs, isDecrypt, false);
    }

    /**
     * 解密使用记录  脱敏使用记录
     *
     * @param tenantKey          tenantKey
     * @param dataResult         dataResult
     * @param encryptDataIndexMap dataIndexMap
     * @param encryptFieldConfigs 加密字段配置
     * @param isDecrypt           是解密 还是 脱敏
     * @param mockDesense           脱敏字段是否monk
     */
    public void reconstructDecryptListData(String tenantKey, List<Map<String, Object>> dataResult, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs, boolean isDecrypt, boolean mockDesense) {
        // isDecrypt picks one step for the whole call, decrypt only or desensitize only;
        // decryptListData does both in one pass.
        for (Map<String, Object> data : dataResult) {
            boolean needHandleDetail = data.containsKey("detailData");
            if (isDecrypt) {
                onlyDecryptData(data, encryptDataIndexMap, tenantKey);
            } else {
                onlyDesenseData(data, encryptDataIndexMap, encryptFieldConfigs, mockDesense);
            }
            if (needHandleDetail) {
                List<Map<String, Object>> detailDataList = (List<Map<String, Object>>) data.get("detailData");
                if (!detailDataList.isEmpty()) {
                    for (Map<String, Object> detailData : detailDataList) {
                        if (isDecrypt) {
                            onlyDecryptData(detailData, encryptDataIndexMap, tenantKey);
                        } else {
                            onlyDesenseData(detailData, encryptDataIndexMap, encryptFieldConfigs, mockDesense);
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理隐私字段数据
     * @param formId
     * @param user
     * @param dataResult
     * @param encryptDataIndexMap
     * @param encryptFieldConfigs
     */
    public void reconstructPrivacyFieldListData(Long formId, SimpleEmployee user, List<Map<String, Object>> dataResult, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs) {
        // Rows are matched to their country through the form_data_id entry.
        reconstructPrivacyFieldListData(formId, user, dataResult, encryptDataIndexMap, encryptFieldConfigs, "form_data_id");
    }

    public void reconstructPrivacyFieldListData(Long formId, SimpleEmployee user, List<Map<String, Object>> dataResult, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs, final String primaryKeyName) {
        // Only the privacyField map is used; without it the call returns at once and the rows stay
        // as given.
        Map<String, String> encryptMap = encryptDataIndexMap.get("privacyField");
        if (Util.isEmpty(encryptMap)) {
            return;
        }
        // The StopWatch times each stage, and its summary is logged even after a failure.
        StopWatch st = new StopWatch("reconstructPrivacyFieldListData");
        st.start("init");
        try {
            // Configs are keyed by field label; when labels repeat, the first config is kept.
            Map<String, EncryptFieldConfig> encryptConfigMap = encryptFieldConfigs.stream().collect(Collectors.toMap(e -> Util.null2String(e.getFieldLabel()), Function.identity(), (pre, cur) -> pre));
            // A null dataResult gives an empty id list.
            List<Long> formDataIdList = Optional.ofNullable(dataResult)
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(e -> Util.getLongValue(e.get(primaryKeyName)))
                    .collect(Collectors.toList());
            st.stop();
            st.start("query country");
            // Gives a country per master row id; rows mapped to -1 are left out of the privacy
            // handling below.
            Map<String, Long> formDataId2CountryIdMap = getFormDataId2CountryIdMap(Util.getLongValue(formId), user, formDataIdList);

            st.stop();
            st.start("assemble privacy field query data");
            // Groups the values by field id into one request object per field.
            Map<String, TransDesensitizationData> fieldId2TransDesensitizationDataMap = getStringTransDesensitizationDataMap(user, dataResult, encryptMap, encryptConfigMap, formDataId2CountryIdMap, primaryKeyName);
            st.stop();
            st.start("query privacy data");
            // One batch call covers all privacy fields, asking the service for asterisk masking
            // for this employee.
            List<TransDesensitizationData> transDesensitizationData = encryptCommonService.batchTransData(new ArrayList<>(fieldId2TransDesensitizationDataMap.values()), user.getTenantKey(), user.getEmployeeId(), TransDesensitizationType.ASTERISK_STR);
            st.stop();
            st.start("reset dataResult");
            // Results are written back by the row positions used when building the request, so
            // dataResult must not be reordered or filtered between the two steps.
            resetDataResult(dataResult, encryptMap, formDataId2CountryIdMap, transDesensitizationData, primaryKeyName);
            st.stop();
        } catch (Exception e) {
            // Any failure is logged and not rethrown; rows not yet rewritten keep their original
            // values.
            logger.error("reconstructPrivacyFieldListData error:", e);
        }
        logger.info(st.prettyPrint());

    }

    /**
     * For each privacy field, collects one DetailData per value, tagged with the row's country and
     * a position key. Master rows use their 1-based index as an Integer, and detail rows use the
     * String "i_j". Example: the third detail row of the second master row gets the key "2_3".
     */
    @NotNull
    private Map<String, TransDesensitizationData> getStringTransDesensitizationDataMap(SimpleEmployee user, List<Map<String, Object>> dataResult, Map<String, String> encryptMap, Map<String, EncryptFieldConfig> encryptConfigMap, Map<String, Long> formDataId2CountryIdMap, String primaryKeyName) {
        // key: 字段id
        Map<String, TransDesensitizationData> fieldId2TransDesensitizationDataMap = new HashMap<>();
        int flagIndex = 0;
        for (Map<String, Object> data : dataResult) {
            boolean needHandleDetail = data.containsKey("detailData");
            // Detail rows use their master row's country, and a master row with country -1 is
            // skipped together with its details. A row whose id is missing from the country map
            // gets a null country, which is not -1, so it is still sent.
            Long countryId = formDataId2CountryIdMap.get(Util.null2String(data.get(primaryKeyName)));
            // The counter moves for every row, skipped ones included, so the positions match
            // resetDataResult, which counts the same way.
            flagIndex++;
            for (String dataIndex : data.keySet()) {
                if (encryptMap.containsKey(dataIndex) && !Objects.equals(countryId, -1L)) {
                    String fieldId = encryptMap.get(dataIndex);
                    String value = Util.null2String(data.get(dataIndex));

                    TransDesensitizationData transDesensitizationData =
                            fieldId2TransDesensitizationDataMap.computeIfAbsent(fieldId, id -> new TransDesensitizationData().setEncryptFieldConfig(encryptConfigMap.get(id)));
                    TransDesensitizationData.DetailData detailData = new TransDesensitizationData.DetailData();
                    detailData.setCountryId(countryId);
                    detailData.setData(ImmutableMapUtil.of(flagIndex, value));
                    // The DetailData list is created on the first value for the field.
                    List<TransDesensitizationData.DetailData> transDesensitizationDataDetailDataList = Optional.ofNullable(transDesensitizationData.getDetailData()).orElse(new ArrayList<>());
                    transDesensitizationDataDetailDataList.add(detailData);
                    transDesensitizationData.setDetailData(transDesensitizationDataDetailDataList);
                }
            }
            if (needHandleDetail) {
                List<Map<String, Object>> detailDataList = (List<Map<String, Object>>) data.get("detailData");
                if (!detailDataList.isEmpty()) {
                    // The detail counter restarts for each master row, which is why the master
                    // index is part of the key.
                    int flagIndexForDetail = 0;
                    for (Map<String, Object> detailData : detailDataList) {
                        flagIndexForDetail++;
                        for (String dataIndex : detailData.keySet()) {
                            if (encryptMap.containsKey(dataIndex) && !Objects.equals(countryId, -1L)) {

                                String fieldId = encryptMap.get(dataIndex);

                                String value = Util.null2String(detailData.get(dataIndex));

                                TransDesensitizationData transDesensitizationData = fieldId2TransDesensitizationDataMap.computeIfAbsent(fieldId, id -> new TransDesensitizationData().setEncryptFieldConfig(encryptConfigMap.get(id)));
                                TransDesensitizationData.DetailData detailDataForDetailTable = new TransDesensitizationData.DetailData();
                                detailDataForDetailTable.setCountryId(countryId);
                                detailDataForDetailTable.setData(ImmutableMapUtil.of(flagIndex + "_" + flagIndexForDetail, value));
                                List<TransDesensitizationData.DetailData> transDesensitizationDataDetailDataList = Optional.ofNullable(transDesensitizationData.getDetailData()).orElse(new ArrayList<>());
                                transDesensitizationDataDetailDataList.add(detailDataForDetailTable);
                                transDesensitizationData.setDetailData(transDesensitizationDataDetailDataList);
                            }
                        }
                    }
                }
            }
        }
        return fieldId2TransDesensitizationDataMap;
    }

    /**
     * Turns the service response into a map from field label to (position key -> masked value) and
     * writes values back under the same keys. A position missing from the response becomes an
     * empty string.
     */
    private void resetDataResult(List<Map<String, Object>> dataResult, Map<String, String> encryptMap, Map<String, Long> formDataId2CountryIdMap, List<TransDesensitizationData> transDesensitizationData, String primaryKeyName) {
        // 重置
        // key:表单字段id  value对应的数据
        Map<String, Map<Object, String>> transDesensitizationDataMap = transDesensitizationData.stream()
                .collect(Collectors.toMap(k -> k.getEncryptFieldConfig().getFieldLabel(), v -> {
                    // Duplicate field labels in the response make toMap throw. The caller's catch
                    // then logs the error before any row has been changed, because this map is
                    // built before the loops below.
                    List<TransDesensitizationData.DetailData> detailDataList1 = Optional.ofNullable(v.getDetailData())
                .orElse(Collections.emptyList());
                    Map<Object, String> result = new HashMap<>(detailDataList1.size());
                    for (TransDesensitizationData.DetailData detailData1 : detailDataList1) {
                        // Empty DetailData entries are skipped.
                        if (Util.isNotEmpty(detailData1)) {
                    result.putAll(detailData1.getData());
                }
                    }
                    return result;
                }));
        int flagIndex = 0;
        for (Map<String, Object> data : dataResult) {
            // Incremented first, matching the 1-based numbering used when the request was built.
            flagIndex++;
            boolean needHandleDetail = data.containsKey("detailData");
            Long countryId = formDataId2CountryIdMap.get(Util.null2String(data.get(primaryKeyName)));
            for (String dataIndex : data.keySet()) {
                if (encryptMap.containsKey(dataIndex) && !Objects.equals(countryId, -1L)) {
                    String fieldId = encryptMap.get(dataIndex);
                    // The response is keyed by field label while encryptMap holds field ids, so a
                    // lookup matches only when a config's label equals its field id string. A
                    // field with no response data keeps its value.
                    Map<Object, String> curTransData = transDesensitizationDataMap.get(fieldId);
                    if (Util.isEmpty(curTransData)) {
                        continue;
                    }
                    // Master rows read their Integer position key.
                    data.put(dataIndex, curTransData.getOrDefault(flagIndex, ""));
                }
            }

            if (needHandleDetail) {
                List<Map<String, Object>> detailDataList = (List<Map<String, Object>>) data.get("detailData");
                if (!detailDataList.isEmpty()) {
                    int flagIndexForDetail = 0;
                    for (Map<String, Object> detailData : detailDataList) {
                        flagIndexForDetail++;
                        for (String dataIndex : detailData.keySet()) {
                            if (encryptMap.containsKey(dataIndex) && !Objects.equals(countryId, -1L)) {
                                String fieldId = encryptMap.get(dataIndex);
                                Map<Object, String> curTransData = transDesensitizationDataMap.get(fieldId);
                                if (Util.isEmpty(curTransData)) {
                                    continue;
                                }
                                // Detail rows read the String "i_j" key built the same way as in
                                // the request.
                                detailData.put(dataIndex, curTransData.getOrDefault(flagIndex + "_" + flagIndexForDetail, ""));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取表单数据主记录与国家id的对应关系
     *
     * @param formId
     * @param user
     * @param formDataIdList
     * @return 数据id与国家id的map
     */
    public Map<String, Long> getFormDataId2CountryIdMap(Long formId, SimpleEmployee user, List<Long> formDataIdList) {
        long s = System.currentTimeMillis();
        // One service call covers all the listed data ids.
        List<FormData> formData = formDataService.listSourceCountry(Util.getLongValue(formId), formDataIdList, user);
        // Keyed by data id as a string, the same form in which rows' primary key values are looked
        // up; duplicate ids make toMap throw.
        Map<String, Long> result = formData.stream().collect(Collectors.toMap(e -> Util.null2String(e.getId()),
                e -> {
                    List<FormDataDetail> dataDetails = e.getDataDetails();
                    // The country is the option id of the first option of the first detail.
                    // Missing details or options give -1, as does an option id that
                    // Util.getLongValue cannot read; -1 makes the privacy code skip the row.
                    if (Util.isEmpty(dataDetails)) {
                        return -1L;
                    }
                    List<FormDataOption> dataOptions = dataDetails.get(0).getDataOptions();
                    if (Util.isEmpty(dataOptions)) {
                        return -1L;
                    }
                    FormDataOption formDataOption = dataOptions.get(0);
                    return Util.getLongValue(formDataOption.getOptionId(), -1L);
                }
        ));
        long e = System.currentTimeMillis();
        logger.info("reconstructPrivacyFieldListData:getCountry:{}", e - s);
        return result;
    }

    /**
     * 解密dataMap
     *
     * @param encryptDataIndexMap encryptDataIndexMap
     * @param tenantKey           tenantKey
     * @param dataMap             dataMap
     */
    public void onlyDecryptData(Map<String, Object> dataMap, Map<String, Map<String, String>> encryptDataIndexMap, String tenantKey) {
        // The decrypt step of decryptData without desensitization; a missing "encrypt" entry
        // leaves the row unchanged.
        Map<String, String> encryptMap = encryptDataIndexMap.getOrDefault("encrypt", new HashMap<>());
        for (String dataIndex : dataMap.keySet()) {
            // 解密
            extractDecryptData(encryptMap, dataMap, dataIndex, tenantKey);
        }
    }

    /**
     * 根据隐私字段配置过滤字段
     * @param fields
     * @param user
     * @param mapper
     * @param <T>
     * @return 过滤后的字段
     */
    public <T> List<T> filterPrivacyFields(List<T> fields, User user, Function<T, Long> mapper) {
        // Drops the fields whose config marks them as privacy fields.
        return filterFields(fields, user, mapper, EncryptFieldConfig::getIsPrivacyField);
    }

    public <T> List<T> filterEncryptFields(List<T> fields, User user, Function<T, Long> mapper) {
        // Drops the fields whose config marks them as encrypted.
        return filterFields(fields, user, mapper, EncryptFieldConfig::getIsEncrypt);
    }

    public <T> List<T> filterFields(List<T> fields, User user, Function<T, Long> mapper, Predicate<EncryptFieldConfig> predicate) {
        try {
            // Fields with no id or with a system field id are not looked up, so they can never
            // match below and are always kept.
            List<Long> commonFieldIds = fields.stream().filter(e -> Util.isNotEmpty(mapper.apply(e)) && !SystemFieldEnum.checkSystemField(mapper.apply(e) + "")).map(mapper).collect(Collectors.toList());
            List<EncryptFieldConfig> encryptFieldConfigs = getEncryptFieldConfigs(user.getTenantKey(), commonFieldIds);
            if (Util.isNotEmpty(encryptFieldConfigs)) {
                // Configs are matched by their field label read as a Long; labels that yield no
                // value are left out of the set.
                Set<Long> privacyFieldSet =
                        encryptFieldConfigs.stream().filter(predicate).map(e -> Util.getLongValue(e.getFieldLabel(), null)).filter(Util::isNotEmpty).collect(Collectors.toSet());
                // Returns a new list in the original order.
                fields = fields.stream().filter(e -> !privacyFieldSet.contains(mapper.apply(e))).collect(Collectors.toList());
            }

        } catch (Exception e) {
            // On any error, the input list is returned unfiltered.
            logger.error("filter:error:", e);
        }
        return fields;
    }

    /**
     * 脱敏dataMap
     *
     * @param dataMap            dataMap
     * @param encryptDataIndexMap encryptDataIndexMap
     * @param encryptFieldConfigs 加密字段配置
     * @param mockDesense           脱敏字段是否monk
     */
    public void onlyDesenseData(Map<String, Object> dataMap, Map<String, Map<String, String>> encryptDataIndexMap, List<EncryptFieldConfig> encryptFieldConfigs, boolean mockDesense) {
        // A missing "desense" entry leaves the row unchanged. The config map is keyed by data
        // type, and duplicate data types make toMap throw.
        Map<String, String> desenceMap = encryptDataIndexMap.getOrDefault("desense", new HashMap<>());
        // 将配置信息转换为Map
        Map<String, EncryptFieldConfig> configMap = Util.isEmpty(encryptFieldConfigs) ? new HashMap<>()
                : encryptFieldConfigs.stream().collect(Collectors.toMap(EncryptFieldConfig::getDataType, Function.identity()));
        // Only keys already in the row are overwritten, so the loop adds no entries.
        for (String dataIndex : dataMap.keySet()) {
            // 脱敏
            extractDesenseData(desenceMap, dataMap, configMap, dataIndex, mockDesense);
        }
    }

    /**
     * 解密
     *
     * @param encryptMap encryptMap
     * @param dataMap    dataMap
     * @param dataIndex  dataIndex
     */
    private void extractDecryptData(Map<String, String> encryptMap, Map<String, Object> dataMap, String dataIndex, String tenantKey) {
        // When decryption throws, the field keeps its stored value and the error is logged, so one
        // bad value does not stop the rest of the row.
        if (encryptMap.containsKey(dataIndex)) {
            String fieldId = encryptMap.get(dataIndex);
            String value = Util.null2String(dataMap.get(dataIndex));
            try {
                // Only the part before the first dot is decrypted.
                value = getRealId(value);
                String originValue = encryptCommonService.decrypt(FORM_TABLE_NAME, FORM_FIELD_NAME, fieldId, value,
                        tenantKey);
                dataMap.put(dataIndex, originValue);
            } catch (Exception e) {
                logger.error("解密出错: fieldId=" + fieldId + ",value=" + value + ", error=" + e.getMessage(), e);
            }
        }
    }

    /**
     * 脱敏
     *
     * @param desenceMap         desenceMap
     * @param dataMap            dataMap
     * @param configMap          configMap
     * @param dataIndex          dataIndex
     * @param mockDesense           脱敏字段是否monk
     */
    private void extractDesenseData(Map<String, String> desenceMap, Map<String, Object> dataMap, Map<String, EncryptFieldConfig> configMap, String dataIndex, boolean mockDesense) {
        // Mock mode writes "******" without calling the service. Otherwise the field's config from
        // configMap, null when absent, goes to transDesensitizationValue together with the value.
        if (desenceMap.containsKey(dataIndex)) {
            String fieldId = desenceMap.get(dataIndex);
            String value = Util.null2String(dataMap.get(dataIndex));
            String desenseValue;
            if (mockDesense) {
                desenseValue = "******";
            } else {
                EncryptFieldConfig encryptFieldConfig = configMap.get(fieldId);
                desenseValue = encryptCommonService.transDesensitizationValue(encryptFieldConfig, value);
            }
            dataMap.put(dataIndex, desenseValue);
            // A companion key named dataIndex + "Span" is desensitized the same way when present;
            // for example "colA" pairs with "colASpan".
            String spanDataIndex = dataIndex + "Span";
            if (dataMap.containsKey(spanDataIndex)) {
                String spanValue = Util.null2String(dataMap.get(spanDataIndex));
                String spanDesenseValue;
                if (mockDesense) {
                    spanDesenseValue = "******";
                } else {
                    EncryptFieldConfig encryptFieldConfig = configMap.get(fieldId);
                    spanDesenseValue = encryptCommonService.transDesensitizationValue(encryptFieldConfig, spanValue);
                }
                dataMap.put(spanDataIndex, spanDesenseValue);
            }
        }
    }

    /**
     * 解密表单字段值
     *
     * @param tenantKey
     * @param formFieldValues
     */
    public void decryptFormFieldValues(String tenantKey, List<FormFieldValue> formFieldValues,Map<String, Map<String, String>> encryptDataIndexMap,List<EncryptFieldConfig> encryptFieldConfigs) {

        // 需要加密的字段，记录字段ID
        Map<String, String> encryptMap = encryptDataIndexMap.getOrDefault("encrypt", new HashMap<>());
        // Matching is by field id string, so the encrypt map must be keyed by field ids, as
        // getEncryptDataIndexMap builds it when no column map is given. A null value makes
        // getRealId throw, and the catch logs it and leaves the value as it was.
        for (FormFieldValue formFieldValue : formFieldValues) {
            String dataIndex = Util.null2String(formFieldValue.getFieldId());
            if (encryptMap.containsKey(dataIndex)) {
                String fieldId = encryptMap.get(dataIndex);
                String value = formFieldValue.getFieldValue();
                try {
                    value = getRealId(value);
                    String originValue = encryptCommonService.decrypt(FORM_TABLE_NAME, FORM_FIELD_NAME, fieldId, value, tenantKey);
                    formFieldValue.setFieldValue(originValue);
                } catch (Exception e) {
                    logger.error("解密出错: fieldId=" + fieldId + ",value=" + value + ", error=" + e.getMessage(), e);
                }
            }
        }
    }
}
