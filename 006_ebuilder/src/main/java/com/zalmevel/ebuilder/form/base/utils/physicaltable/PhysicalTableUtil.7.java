package com.zalmevel.ebuilder.form.base.utils.physicaltable;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.loom.core.util.ApplicationContextUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Arrays;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@AopClass
public class PhysicalTableUtil implements EbFormCheckTableType {
    private static EbuilderConfiguration EB_CONFIGURATION;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private RightSqlDao rightSqlDao;
    @Autowired
    private FormTableService formTableService;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    /**
     * 获取列表快速或者高级查询
     *
     * @param listId
     * @param tenantKey
     * @param isAdvance
     * @return
     */
    public List<ListFilter> getListQuickOrCommonFilter(Long listId, String tenantKey, String isAdvance) {
        List<ListFilter> filters = rightSqlDao.getListQuickOrCommonFilterPhysical(listId, tenantKey, isAdvance);
        for (ListFilter filter : filters) {
            // System fields get number 0 and are never multi-select; custom fields get number 1
            // and take their type and name from the field data.
            if (FieldsUtil.isSystemField(filter.getFieldId())) {
                filter.setNumber(0);
                filter.setMultiSelect(false);
                if (Util.isEmpty(filter.getShowName())) {
                    // A blank show name falls back to the system field's translated name, and for
                    // custom fields to the field id.
                    filter.setShowName(SystemFieldEnum.getI18Name(Util.null2String(filter.getFieldId())));
                }
            } else {
                filter.setFieldType(ComponentKeyAndDesc.getType(filter.getComponentKey()));
                filter.setNumber(1);
                filter.setFieldName(Util.null2String(filter.getFieldId()));
                if (Util.isEmpty(filter.getShowName())) {
                    filter.setShowName(filter.getFieldName());
                }
                filter.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(filter.getComponentKey(), filter.getFieldType(), filter.getMultiSelect()));
            }
        }
        return filters;
    }

    /**
     * 将表单对象转换为物理表
     *
     * @param user
     * @param formId
     * @param obj
     * @param objId
     */
    @Transactional
    public void handleEbData(SimpleEmployee user, Long formId, Obj obj, Long objId) {
        // The object takes the form's physical table name, so the form must already have a table
        // record before conversion.
        FormTable formTable = formTableService.getByFormId(formId, user);
        obj.setId(objId);
        obj.setTableType("physical");
        obj.setTableName(formTable.getTableName());
        obj.setUpdateTime(DateUtils.getCurrentTimestamp());
        objDao.convertTableToPhysical(obj);
    }

    /**
     * 检查是否支持分词搜索
     *
     * @param fieldId
     * @return
     */
    public Boolean checkIsWordSegmentationSearch(String fieldId) {
        Boolean flag = false;
        String wordSegmentationFields = ebuilderConfiguration.getWordSegmentationFields();
        if (Util.isNotEmpty(wordSegmentationFields)) {
            String[] split = wordSegmentationFields.split(",");
            // Exact match against each comma entry; spaces around entries are not trimmed, so "a,
            // b" does not match "b".
            flag = Arrays.asList(split).contains(fieldId);
        }
        return flag;
    }

    /**
     * 构建查询的字符串
     *
     * @param searchValue
     * @param characters
     * @param paramsList
     */
    public void buildSearchCharacterAndParams(String searchValue, List<String> characters, List<Object> paramsList) {
        if (Util.isNotEmpty(searchValue)) {
            // Both lists are reset only when there is a search value; an empty value leaves
            // whatever the caller passed in.
            characters.clear();
            paramsList.clear();
            characters.add("'%'");
            for (int i = 0; i < searchValue.length(); i++) {
                // PostgreSQL needs each bound character cast to text so the '%' || ? || '%'
                // concatenation type-checks there; other databases take the plain placeholder.
                if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
                    characters.add("?::text");
                } else {
                    characters.add("?");
                }
                characters.add("'%'");
                // One parameter per character, so "ab" gives characters ['%', ?, '%', ?, '%'] and
                // params ['a', 'b'], matching text that has the characters in order with anything
                // between.
                paramsList.add(searchValue.charAt(i));
            }
        }
    }


    /**
     * All three checks read the same ebdf_obj row; results are cached four hours under separate
     * index prefixes and follow changes to that table.
     */
    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#tableId)",
            index = "{'checkShareTable:',#tableId}",
            expireTime = 4 * 3600,
            tableNames = {"ebdf_obj"},
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型",
            forceFirstCache = true,
            firstCacheMaxSize = 3000
    )
    public boolean checkShareTable(String tableId) {
        Obj obj = objDao.selectObjByPrimaryKey(Util.getLongValue(tableId));
        // A missing object throws rather than returning false, so callers never treat an unknown
        // id as some form type.
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        // A missing table type marks a shared table, so any non-empty type, physical or vform,
        // returns false.
        return Util.isEmpty(obj.getTableType());
    }

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#tableId)",
            index = "{'checkVform:',#tableId}",
            expireTime = 4 * 3600,
            tableNames = {"ebdf_obj"},
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型",
            forceFirstCache = true,
            firstCacheMaxSize = 3000
    )
    public boolean checkVform(String tableId) {
        Obj obj = objDao.selectObjByPrimaryKey(Util.getLongValue(tableId));
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        return "vform".equalsIgnoreCase(obj.getTableType());
    }

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#tableId)",
            index = "{'checkPhysicalTable:',#tableId}",
            expireTime = 4 * 3600,
            tableNames = {"ebdf_obj"},
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型",
            forceFirstCache = true,
            firstCacheMaxSize = 3000
    )
    public boolean checkPhysicalTable(String tableId) {
        Obj obj = objDao.selectObjByPrimaryKey(Util.getLongValue(tableId));
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        return "physical".equalsIgnoreCase(obj.getTableType());
    }

    public static String subFormDataDeleteSql(String tableName) {
        // Fragment begins with " and ", so it must be appended after an existing WHERE condition;
        // keeps only rows with delete_type 0 and ft_status 0.
        return " and " + tableName + ".delete_type=0 and " + tableName + ".ft_status=0 ";
    }

    /**
     * 截取字段的值，超过一定长度则截断
     *
     * @param fieldValue
     * @return
     */
    public static String cutoffFieldValue(String fieldValue) {
        // An empty objId matches only "all_obj" rules or a rule list holding an empty entry.
        return cutoffFieldValue(fieldValue, "");
    }


    public static String cutoffFieldValue(String fieldValue, String objId) {
        // Null and empty values are returned as given, without any lookup.
        if (Util.isEmpty(fieldValue)) {
            return fieldValue;
        }
        // Default cap when no configured limit matches this object.
        int max = 1000;
        // Static methods cannot use the injected field, so the configuration bean is looked up
        // once and kept in the static field.
        if (EB_CONFIGURATION == null) {
            EB_CONFIGURATION = (EbuilderConfiguration) ApplicationContextUtil.getBean(EbuilderConfiguration.class);
        }
        if (Util.isNotEmpty(EB_CONFIGURATION) && Util.isNotEmpty(EB_CONFIGURATION.getListConfig()) && Util.isNotEmpty(EB_CONFIGURATION.getListConfig().getSearchValueLengthLimit())) {
            List<EbuilderListConfig.SearchLimitConf> searchValueLengthLimits = EB_CONFIGURATION.getListConfig().getSearchValueLengthLimit();
            for (EbuilderListConfig.SearchLimitConf limit : searchValueLengthLimits) {
                // The first rule that names this objId in its comma list, or is "all_obj", and has
                // a positive limit wins; later rules are ignored, so list order matters.
                if ((Arrays.asList(limit.getObjId().split(",")).contains(objId) || "all_obj".equalsIgnoreCase(limit.getObjId())) && Util.isNotEmpty(limit.getLimit()) && limit.getLimit() > 0) {
                    max = limit.getLimit();
                    break;
                }
            }
        }
        // Keep at most max characters, e.g. max 1000 turns a 1500-character value into its first
        // 1000 before the separator trim below.
        final boolean hasCut = fieldValue.length() > max;
        if (hasCut) {
            fieldValue = fieldValue.substring(0, max);
            // Only the last ten kept characters are checked for a separator, so a value cut
            // mid-token is trimmed back to the last '+', ',' or space; the separator itself is
            // dropped too.
            final String lastTen = fieldValue.substring(Math.max(0, fieldValue.length() - 10));
            if (lastTen.contains("+") || lastTen.contains(",") || lastTen.contains(" ")) {
                int lastIndexOf = fieldValue.lastIndexOf("+");
                int lastIndexOf1 = fieldValue.lastIndexOf(",");
                int lastIndexOf2 = fieldValue.lastIndexOf(" ");
                int last = Math.max(lastIndexOf, lastIndexOf1);
                last = Math.max(last, lastIndexOf2);
                // The last separator is inside the last ten characters, so this removes at most
                // ten characters, e.g. a cut ending "abc,de" becomes "abc".
                fieldValue = fieldValue.substring(0, last);
            }
        }
        return fieldValue;
    }

}
