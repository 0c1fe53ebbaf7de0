/*
 * Reads, creates, updates and deletes third-party app configuration rows through a DAO. Every
 * query is scoped by the caller's tenant key and by a config type that supplies both a type name
 * and the table to use. Batch lookups feed setThirdPartyAppConfigForEntity, which matches each
 * entity's "id" to a row's belong_id and overlays stored values onto a rebuilt copy of that
 * entity. The add and saveOrUpdate paths fill in id, tenant, creator and timestamps. They also
 * turn the config's customInfo into extra column and value SQL fragments for the DAO to embed,
 * after converting names to checked underscore-case columns and doubling quotes in values.
 * Class-level @Transactional applies Spring transactions to the public methods.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.form.util.ReflectionUtils;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfig;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.core.entity.IdGenerator;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jodd.util.StringUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ThirdPartyAppConfigService {

    @Autowired
    private ThirdPartyAppConfigDao thirdPartyAppConfigDao;

    @Autowired
    protected IdGenerator<Long> idGenerator;

    /**
     * Name of the field read reflectively from form data by isThirdPartyConfig.
     */
    private static final String thirdPartyFlag = "thirdPartyFlag";

    /**
     * A column name must start with a letter or underscore and contain only letters, digits and
     * underscores. For example "app_code" passes, while "app-code", "1col" or anything with spaces
     * or quotes fails, and toColumnName throws on any mismatch.
     */
    private static final Pattern COLUMN_NAME_PATTERN = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*$");

    private static final Logger logger = LoggerFactory.getLogger(ThirdPartyAppConfigService.class);

    /**
     * 子表明细数据设置为当前表对应的配置数据
     *
     * @param formDatas
     * @param fieldMap
     * @param user
     * @param type
     * @return
     */
    public <T> List<T> setThirdPartyAppConfigForEntity(List<T> formDatas, Map<String, String> fieldMap, SimpleEmployee user, ThirdPartyAppConfigType type) {
        // Each entity's "id" property is matched against the belong_id key of the config rows.
        String belongIdFieldName = "id";
        if (Util.isNotEmpty(formDatas)) {
            // Result keeps the input order, one element per input element.
            List<T> result = new ArrayList<>(formDatas.size());
            // 获取所有formData的ids
            List<Long> belongIds = ThirdPartyAppUtil.getLongValueList(formDatas, belongIdFieldName);
            // 根据ids查询出对应的ThirdPartyAppConfig集合
            List<Map<String, Object>> thirdPartyAppConfigList = getByBelongIds(belongIds, user, type);
            // ThirdPartyAppConfig集合转map
            Map<Long, Map<String, Object>> thirdPartyAppConfigMap = ThirdPartyAppUtil.ListToMap(
                    thirdPartyAppConfigList, "belong_id");
            for (T formData : formDatas) {
                // 获取formData的id
                Long id = ThirdPartyAppUtil.getLongValue(formData, belongIdFieldName);
                // Entities with no matching row take the else branch and are added as the same
                // instance.
                Map<String, Object> thirdPartyAppConfig = thirdPartyAppConfigMap.get(id);
                // 仅仅在存在配置数据的情况下转换成新的数据
                if (Util.isNotEmpty(thirdPartyAppConfig)) {
                    // 遍历fieldMap 设置formData
                    Map<String, Object> entityFieldValueMap = BeanUtil.beanToMap(formData);
                    // Keys of fieldMap are camel-case config properties and values are entity
                    // properties. For example, key "appKey" reads the row's "app_key" column and
                    // writes it to the mapped entity property. Empty config values are skipped, so
                    // the entity keeps its own value for them.
                    fieldMap.forEach((configField, formDataField) -> {
                        Object o = thirdPartyAppConfig.get(StrUtil.toUnderlineCase(configField));
                        if (Util.isNotEmpty(o)) {
                            entityFieldValueMap.put(formDataField, o);
                        }
                    });
                    // Every rebuilt element takes the class of the first input element.
                    T resultData = BeanUtil.toBean(entityFieldValueMap, (Class<T>) formDatas.get(0).getClass());
                    result.add(resultData);
                } else {
                    result.add(formData);
                }
            }
            return result;
        }
        // A null or empty input is returned as it came in.
        return formDatas;
    }

    /**
     * 判断多维表格是否开通第三方配置改变
     *
     * @param appId
     * @param user
     * @return
     */
    public <T> boolean isOpenedChange(Long appId, SimpleEmployee user, ThirdPartyAppConfigType type, T resultFormData) {
        // When no config row exists for appId, the result is false.
        ThirdPartyAppConfig thirdPartyAppConfig = getConfigByBelongId(appId, user, type);
        if (Util.isNotEmpty(thirdPartyAppConfig)) {
            Object isOpen = ReflectionUtils.getFieldValue(resultFormData, "opened");
            // The form's "opened" field may be a number or a string and is converted to int before
            // the comparison. For example, stored 1 against a form value of "1" gives true.
            return Util.equals(thirdPartyAppConfig.getOpened(), Util.getIntValue(StringUtil.toString(isOpen)));
        }
        return false;
    }

    /**
     * 判断是否以第三方为配置查询
     *
     * @param resultFormData 多维表格的数据
     * @param tpSearchDto
     * @param <T>
     * @return
     */
    public <T> boolean isThirdPartyConfig(T resultFormData, TPSearchDto tpSearchDto) {
        if (Util.isNotEmpty(resultFormData)) {
            //判断是否为第三方配置
            Object thirdPartyFlagObj = ReflectionUtils.getFieldValue(resultFormData, thirdPartyFlag);
            // The form data's flag must be present and parse to 0.
            boolean isThirdPartyConfig = Util.isNotEmpty(thirdPartyFlagObj) && 0 == Util.getLongValue(Util.null2String(thirdPartyFlagObj));
            // Both conditions must hold: the search dto's flag must also be 1.
            return Util.equals(tpSearchDto.getThirdPartyFlag(), 1) && isThirdPartyConfig;
        }
        return false;
    }

    /**
     * 根据belongId查询配置
     *
     * @param belongId
     * @param user
     * @return
     */
    public ThirdPartyAppConfig getConfigByBelongId(Long belongId, SimpleEmployee user, ThirdPartyAppConfigType type) {
        // Tenant key, type name and table name together select the row, so the same belongId under
        // another type or tenant is not found.
        return thirdPartyAppConfigDao.getByBelongId(belongId, user.getTenantKey(),
                type.name(), type.getTableName());
    }

    /**
     * 根据belongIds查询配置
     *
     * @param belongIdList
     * @param user
     * @return
     */
    public List<Map<String, Object>> getByBelongIds(List<Long> belongIdList, SimpleEmployee user, ThirdPartyAppConfigType type) {
        // A null or empty id list skips the DAO and yields a new empty list, which callers can
        // treat like any query result.
        if (Util.isNotEmpty(belongIdList)) {
            return thirdPartyAppConfigDao.getByBelongIds(belongIdList,
                    user.getTenantKey(), type.name(), type.getTableName());
        }
        return new ArrayList<>();
    }

    /**
     * 根据belongId查询配置
     *
     * @param belongId
     * @param user
     * @return
     */
    public Map<String, Object> getByBelongId(Long belongId, SimpleEmployee user,
                                             ThirdPartyAppConfigType type) {
        // Reuses the batch query with a one-element list. The first row is returned if several
        // match, and null if none do.
        List<Map<String, Object>> entities = thirdPartyAppConfigDao.getByBelongIds(Collections.singletonList(belongId),
                user.getTenantKey(), type.name(), type.getTableName());
        if (Util.isNotEmpty(entities)) {
            return entities.get(0);
        }
        return null;
    }

    /**
     * 根据objId查询配置
     *
     * @param objId
     * @param user
     * @return
     */
    public List<ThirdPartyAppConfig> getByObjId(Long objId, SimpleEmployee user,
                                                ThirdPartyAppConfigType type) {
        return thirdPartyAppConfigDao.getByObjId(objId, user.getTenantKey(),
                type.name(), type.getTableName());
    }

    /**
     * 更新数据库字段抽象类型是否为多维表格
     *
     * @param formModelId
     * @param user
     * @param abstractAnalysis
     */
    public void enableMultiPhysicalTable(Long formModelId, SimpleEmployee user, Integer abstractAnalysis) {
        thirdPartyAppConfigDao.enableMultiPhysicalTable(formModelId, user.getTenantKey(), abstractAnalysis);
    }

    /**
     * 设置Elog日志
     *
     * @param appId
     * @param tpSearchDto
     */
    public void setThirdPartyLog(Long appId, TPSearchDto tpSearchDto) {
        // Nothing happens unless an Elog context is bound to the current call.
        LoggerContext<ThirdPartyLog> loggerContext = ElogUtils.currentElogContext();
        if (Util.isNotEmpty(loggerContext)) {
            // Flag 1 appends "_tpa" and flag 2 appends "_custom", so group "form" becomes
            // "form_tpa" or "form_custom". Any other flag leaves the group id as it is.
            if (tpSearchDto.getThirdPartyFlag() == 1) {
                loggerContext.setGroupId(loggerContext.getGroupId() + "_tpa");
            }
            if (tpSearchDto.getThirdPartyFlag() == 2) {
                loggerContext.setGroupId(loggerContext.getGroupId() + "_custom");
            }
            // Custom info is attached only when an appId is given.
            if (Util.isNotEmpty(appId)) {
                loggerContext.setCustomInfo(new ThirdPartyLog(appId));
            }
        }
    }

    /**
     * @param belongId
     * @param opened
     * @param user
     */
    public void saveOrUpdate(Long belongId, Integer opened, ThirdPartyAppConfigType type, SimpleEmployee user) {
        // This overload touches only the opened flag and builds no custom-field SQL.
        ThirdPartyAppConfig thirdPartyAppConfig = thirdPartyAppConfigDao.getByBelongId(belongId,
                user.getTenantKey(), type.name(), type.getTableName());
        if (Util.isEmpty(thirdPartyAppConfig)) {
            thirdPartyAppConfig = new ThirdPartyAppConfig();
            // New row: id comes from the generator, and tenant and creator come from the user.
            thirdPartyAppConfig.setId(idGenerator.generate());
            thirdPartyAppConfig.setTenantKey(user.getTenantKey());
            thirdPartyAppConfig.setCreator(user.getEmployeeId());
            thirdPartyAppConfig.setDeleteType(0);
            thirdPartyAppConfig.setCreateTime(DateUtils.getCurrentTimestamp());
            thirdPartyAppConfig.setBelongId(belongId);
            thirdPartyAppConfig.setOpened(opened);
            thirdPartyAppConfig.setBelongType(type);
            thirdPartyAppConfigDao.add(thirdPartyAppConfig, type.getTableName());
        } else {
            // Existing row: its other stored fields are kept and only the update time and opened
            // are changed.
            thirdPartyAppConfig.setUpdateTime(DateUtils.getCurrentTimestamp());
            thirdPartyAppConfig.setOpened(opened);
            thirdPartyAppConfigDao.update(thirdPartyAppConfig, type.getTableName(), user.getTenantKey());
        }
    }

    /**
     * @param thirdPartyAppConfig 根据belongId填充相应的数据
     * @param user
     */
    public void saveOrUpdate(ThirdPartyAppConfig thirdPartyAppConfig, SimpleEmployee user) {
        // Throws IllegalArgumentException when the config, its belongId or its belongType is
        // missing.
        verifyParams(thirdPartyAppConfig);
        ThirdPartyAppConfigType type = thirdPartyAppConfig.getBelongType();
        ThirdPartyAppConfig existConfig = thirdPartyAppConfigDao.getByBelongId(thirdPartyAppConfig.getBelongId(),
                user.getTenantKey(), type.name(), type.getTableName());
        // Properties of the incoming config are copied over the stored one, except the stored id,
        // tenant, creator and create time, which are always kept.
        if (Util.isEmpty(existConfig)) {
            // add checks again that no row exists before inserting, so a row created in between is
            // not overwritten.
            add(thirdPartyAppConfig, user);
        } else {
            BeanUtil.copyProperties(thirdPartyAppConfig, existConfig, "id", "tenantKey", "creator", "createTime");
            existConfig.setUpdateTime(DateUtils.getCurrentTimestamp());
            // Builds the SET fragments from the merged row's customInfo before the DAO update uses
            // them.
            setUpdateCustomInfoSql(existConfig);
            thirdPartyAppConfigDao.update(existConfig, type.getTableName(), user.getTenantKey());
        }
    }

    /**
     * Each entry goes through add. Entries whose belongId already has a row are skipped without
     * error, an invalid entry throws, and a null or empty list does nothing.
     */
    public void addDatas(List<ThirdPartyAppConfig> thirdPartyAppConfigList, SimpleEmployee user) {
        if (Util.isNotEmpty(thirdPartyAppConfigList)) {
            for (ThirdPartyAppConfig config : thirdPartyAppConfigList) {
                add(config, user);
            }
        }
    }

    /**
     * 第三方配置新增
     *
     * @param thirdPartyAppConfig
     * @param user
     */
    public void add(ThirdPartyAppConfig thirdPartyAppConfig, SimpleEmployee user) {
        verifyParams(thirdPartyAppConfig);
        ThirdPartyAppConfigType type = thirdPartyAppConfig.getBelongType();
        // add only inserts: if a row already exists for this belongId and type, the call returns
        // without changing anything.
        ThirdPartyAppConfig oldData = getConfigByBelongId(thirdPartyAppConfig.getBelongId(), user, type);
        if (Util.isEmpty(oldData)) {
            // Id, tenant, creator, delete type and create time overwrite whatever the passed
            // object held.
            thirdPartyAppConfig.setId(idGenerator.generate());
            thirdPartyAppConfig.setTenantKey(user.getTenantKey());
            thirdPartyAppConfig.setCreator(user.getEmployeeId());
            thirdPartyAppConfig.setDeleteType(0);
            thirdPartyAppConfig.setCreateTime(DateUtils.getCurrentTimestamp());
            // Must run before the DAO insert so the entity carries the custom column and value
            // fragments.
            setAddCustomInfoSql(thirdPartyAppConfig);
            thirdPartyAppConfigDao.add(thirdPartyAppConfig, type.getTableName());
        }
    }

    /**
     * 根据belongIds删除
     *
     * @param belongIds
     * @param type
     * @param tenantKey
     */
    public void deleteByBelongIds(List<Long> belongIds, ThirdPartyAppConfigType type, String tenantKey) {
        // A null or empty list skips the DAO call.
        if (Util.isNotEmpty(belongIds)) {
            this.thirdPartyAppConfigDao.deleteByBelongIds(belongIds, tenantKey, type.getTableName());
        }
    }

    /**
     * 根据belongId删除
     *
     * @param belongId
     * @param type
     * @param tenantKey
     */
    public void deleteByBelongId(Long belongId, ThirdPartyAppConfigType type, String tenantKey) {
        // A null belongId skips the delete; otherwise it reuses the batch delete with a
        // one-element list.
        if (Util.isNotEmpty(belongId)) {
            this.thirdPartyAppConfigDao.deleteByBelongIds(Collections.singletonList(belongId), tenantKey, type.getTableName());
        }
    }


    /**
     * 校验必填参数
     *
     * @param thirdPartyAppConfig
     */
    private static void verifyParams(ThirdPartyAppConfig thirdPartyAppConfig) {
        // Shared precondition for add and saveOrUpdate.
        if (Util.isEmpty(thirdPartyAppConfig)
                || Util.isEmpty(thirdPartyAppConfig.getBelongId())
                || Util.isEmpty(thirdPartyAppConfig.getBelongType())) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 拼接新增自定义字段
     *
     * @param thirdPartyAppConfig
     */
    public void setAddCustomInfoSql(ThirdPartyAppConfig thirdPartyAppConfig) {
        // Each entry is prefixed with a comma so the fragments can follow the fixed column and
        // value lists. For example, customInfo {"appCode":"x"} gives ", app_code" and ",'x'".
        StringBuilder customColumnsSql = new StringBuilder();
        StringBuilder customValuesSql = new StringBuilder();
        if (thirdPartyAppConfig.getCustomInfo() != null) {
            // Serializing to JSON and parsing it back turns any customInfo object into a key/value
            // map.
            JSONObject custom = JSONObject.parseObject(JSON.toJSONString(thirdPartyAppConfig.getCustomInfo()));
            for (String field : custom.keySet()) {
                String value = custom.getString(field);
                // An invalid key throws here, before anything is appended for it.
                field = toColumnName(field);
                customColumnsSql.append(", ").append(field);

                value = escapeSqlValue(value);

                // 当为oracle数据库且字符串为DateTime类型时,单独处理
                if ("oracle".equals(DatabaseUtil.getDatabaseId()) && checkStrIsDate(value)) {
                    customValuesSql.append(",TO_DATE('").append(value).append("', 'SYYYY-MM-DD HH24:MI:SS')");
                } else {
                    // All other values become quoted string literals.
                    customValuesSql.append(",'").append(value).append("'");
                }
            }
        }
        // Both fragments are always set, as empty strings when there is no customInfo, which
        // replaces any earlier fragments on the entity.
        thirdPartyAppConfig.setCustomColumnSql(customColumnsSql.toString());
        thirdPartyAppConfig.setCustomValuesSql(customValuesSql.toString());
    }

    /**
     * 更新自定义字段
     *
     * @param thirdPartyAppConfig
     */
    public void setUpdateCustomInfoSql(ThirdPartyAppConfig thirdPartyAppConfig) {
        // Each entry becomes ", col = 'value' ". For example, {"appCode":"x"} yields ", app_code =
        // 'x' " in the values fragment.
        String SqlFormat = " %s = '%s' ";
        StringBuilder customColumnsSql = new StringBuilder();
        StringBuilder customValuesSql = new StringBuilder();
        if (thirdPartyAppConfig.getCustomInfo() != null) {
            JSONObject custom = JSONObject.parseObject(JSON.toJSONString(thirdPartyAppConfig.getCustomInfo()));
            for (String field : custom.keySet()) {
                String value = custom.getString(field);
                field = toColumnName(field);
                // Unlike the insert path, empty values are skipped, so an update never clears a
                // column through customInfo. No Oracle date conversion is applied here.
                if (Util.isNotEmpty(value)) {
                    value = escapeSqlValue(value);
                    customColumnsSql.append(", ").append(field);
                    customValuesSql.append(", ").append(String.format(SqlFormat, field, value));
                }
            }
        }
        thirdPartyAppConfig.setCustomColumnSql(customColumnsSql.toString());
        thirdPartyAppConfig.setCustomValuesSql(customValuesSql.toString());
    }

    private static String toColumnName(String field) {
        // Camel case becomes underscore case, for example "appCode" becomes "app_code", before the
        // pattern check.
        String column = StrUtil.toUnderlineCase(field);
        if (column == null || !COLUMN_NAME_PATTERN.matcher(column).matches()) {
            throw new IllegalArgumentException();
        }
        return column;
    }

    private static String escapeSqlValue(String value) {
        // Null or empty values are returned unchanged.
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        // On MySQL, each backslash is doubled so it is kept literally inside the quoted value.
        if ("mysql".equals(DatabaseUtil.getDatabaseId()) && value.contains("\\")) {
            value = value.replace("\\", "\\\\");
        }
        // On every database, each single quote is doubled, so "it's" becomes "it''s".
        if (value.contains("'")) {
            value = value.replace("'", "''");
        }
        return value;
    }

    /**
     * 判断strDate是否为dataTime类型数据
     *
     * @param str
     * @return
     */
    public static Boolean checkStrIsDate(String str) {
        // Null, empty or whitespace-only input is not a date.
        if (StringUtils.isBlank(str)) {
            return false;
        }
        try {
            // Only the full pattern matches, so a date without a time part fails to parse, and the
            // exception is caught to give false.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime.parse(str, formatter);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
