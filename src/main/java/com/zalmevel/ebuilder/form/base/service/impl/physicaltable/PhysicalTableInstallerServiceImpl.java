/*
 * Gives form tables physical database tables during app import and export, picking table names
 * that do not clash with existing ones. getNewTableName finds a free name: it splits off a numeric
 * suffix, fetches existing names sharing the prefix, then, under a distributed lock, checks
 * candidates against that list, the form table records and the database, adding a rising "_n"
 * suffix until one is free. getAndCreatePhysicalTableName turns raw field maps into FormTableField
 * objects, gets a name from getNewTableName, creates a main-form or sub-form table, then adds the
 * columns. setCacheValue keeps a day-long cached list of names per prefix.
 */
package com.zalmevel.ebuilder.form.base.service.impl.physicaltable;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.dao.FormTableDao;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.service.FormTableDynamicService;
import com.zalmevel.common.form.util.CommonsUtils;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.ebuilder.common.packing.utils.LockUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjSystemFieldInitUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.physicaltable.PhysicalTableInstallerService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.dao.PhysicalTableDbMapper;
import com.zalmevel.ebuilder.form.common.ebform.tools.Counter;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.common.installer.dao.EbuilderFormDataMapper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * @Description: 物理表生成相关辅助类
 */
@Service
public class PhysicalTableInstallerServiceImpl implements PhysicalTableInstallerService {

    private static final Logger log = LoggerFactory.getLogger(PhysicalTableInstallerServiceImpl.class);

    @Autowired
    private FormTableDynamicService formTableDynamicService;

    @Autowired
    private ObjSystemFieldInitUtil objSystemFieldInitUtil;

    @Autowired
    private DatabaseMapper databaseMapper;

    @Autowired
    private DistributionLockInterface distributionLockInterface;

    @Autowired
    private PhysicalTableDbMapper physicalTableDbMapper;

    @Autowired
    private FormTableDao formTableDao;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private LockUtil lockUtil;

    /**
     * Prefix of the cache key that setCacheValue builds, joined to the name prefix with an
     * underscore.
     */
    public static final String physicalTableNameLike = "physicalTableNameLike";
    /**
     * Matches names ending in an underscore and digits, such as "uf_order_3", whose numeric suffix
     * getNewTableName splits off and counts up from.
     */
    public static final String isNumRegex = ".*_[0-9]+$";

    @Autowired
    private EbuilderFormDataMapper ebuilderFormDataMapper;

    /**
     * 该重载未实现，始终返回null
     */
    public String getAndCreatePhysicalTableName(String oldTableName, String formId,
                                                List<Map<String, Object>> formTableFields,
                                                Map<String, Map<String, Object>> formFieldMap) {
        return null;
    }

    /**
     * 根据旧表名生成新的物理表名，并根据formTableFields创建物理表及字段
     */
    public String getAndCreatePhysicalTableName(String formId, String subFormId, String oldTableName,
                                                List<Map<String, Object>> formTableFields,
                                                Map<String, Map<String, Object>> formFieldMap) {
        // 如果表名为空，则直接返回空，无需去创建
        if (Util.isEmpty(oldTableName)) {
            // No table is created, and the caller gets the input back unchanged.
            return oldTableName;
        }
        String tableName = "";
        // Field id to a FormField that carries only its component key, which the loop below uses
        // to pick the scale and the date and time column changes.
        Map<String, FormField> realFormFieldMap = new HashMap<>();
        for (String fieldId : formFieldMap.keySet()) {
            Map<String, Object> fieldMap = formFieldMap.get(fieldId);
            FormField formField = new FormField();
            formField.setComponentKey(Util.null2String(fieldMap.get("component_key")));
            realFormFieldMap.put(fieldId, formField);
        }

        List<FormTableField> formTableFieldList = new ArrayList<>();
        for (Map<String, Object> fieldMap : formTableFields) {
            FormTableField formTableField = new FormTableField();
            String fieldId = Util.null2String(fieldMap.get("field_id"));
            formTableField.setColumnName(Util.null2String(fieldMap.get("column_name")));
            // The scale comes from the "dynamic" entry, with 0 as the fallback, and is then
            // overridden for the three components below.
            formTableField.setScale(Util.getIntValue(Util.null2String(fieldMap.get("dynamic")), 0));
            // 设置字段的Scale，评分、进度条、签名组件固定为1
            String componentKey = Util.isNotEmpty(realFormFieldMap.get(fieldId)) ? Util.null2String(realFormFieldMap.get(fieldId).getComponentKey()) : "";
            if (Util.isNotEmpty(realFormFieldMap.get(fieldId)) &&
                ("Raty".equals(componentKey) || "ProgressBar".equals(componentKey) || "SignatureComponent".equals(componentKey))) {
                formTableField.setScale(1);
            }
            formTableField.setTypeLen(Util.getIntValue(Util.null2String(fieldMap.get("type_len"))));
            // The column type passes through convertColumnType, which returns it unchanged.
            formTableField.setColumnType(convertColumnType(Util.null2String(fieldMap.get("column_type"))));
            formTableField.setDynamic(Util.null2String(fieldMap.get("dynamic")));
            // 日期时间组件的字段，如果列类型是BIGINT或TIME，需要将其设置为VARCHAR并调整TypeLen
            if (ComponentKeyAndDesc.isDateTimeKey(componentKey)) {
                String columnType = Util.null2String(formTableField.getColumnType());
                if ("BIGINT".equalsIgnoreCase(columnType) || "TIME".equalsIgnoreCase(columnType)) {
                    formTableField.setColumnType("VARCHAR");
                    if (ComponentKeyAndDesc.DateComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
                        formTableField.setTypeLen(25);
                    } else if (ComponentKeyAndDesc.TimeComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
                        formTableField.setTypeLen(12);
                    }
                }
            }
            // A field id with no entry in formFieldMap gets a null FormField here.
            formTableField.setFormField(realFormFieldMap.get(fieldId));
            formTableFieldList.add(formTableField);
        }

        // 根据之前的物理表名，生成新的物理表名
        try {
            // The checked exception from getNewTableName is rethrown unchecked, so no table is
            // created for this form.
            tableName = getNewTableName(oldTableName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        log.info("应用导入导出功能物理表旧表名：" + oldTableName + "，生成新物理表表名为：" + tableName);

        // getNewTableName returns an empty string when it finds no free name or fails inside its
        // lock; "FORM_TD_" plus the form id is then used without further checks.
        if (Util.isEmpty(tableName)) {
            tableName = "FORM_TD_" + formId;
        }

        // The creating user is built from the current context's employee id and tenant key and
        // passed to every table and column call below.
        SimpleEmployee user = new SimpleEmployee();
        user.setId(Util.getLongValue(UserUtils.getCurrentEmployeeId()));
        user.setTenantKey(UserUtils.getCurrentTenantKey());

        // With no subFormId the table belongs to the main form and is keyed by formId; otherwise
        // it is keyed by subFormId.
        if (Util.isEmpty(subFormId)) {
            // subFormId为空时创建主表
            formTableDynamicService.createBasePhysicalForm(Util.getLongValue(formId), tableName, user);

            // 为主表创建系统字段
            Obj obj = new Obj();
            // System fields and the tenant-key and delete-flag index are added only to main-form
            // tables, never to sub-form tables.
            obj.setTableName(tableName);
            obj.setTableType("physical");
            obj.setTenantKey(user.getTenantKey());
            objSystemFieldInitUtil.createSystemFields(obj);
            // 对物理表增加租户id和删除标记索引
            objSystemFieldInitUtil.createTenantKeyAndIsDeleteIndex(obj.getTableName());
        } else {
            formTableDynamicService.createBasePhysicalForm(Util.getLongValue(subFormId), tableName, user);
        }

        //  给表添加字段
        if (formTableFieldList.size() > 0) {
            if (Util.isEmpty(subFormId)) {
                formTableDynamicService.addBaseColumn(Util.getLongValue(formId), tableName, formTableFieldList, user);
            } else {
                formTableDynamicService.addBaseColumn(Util.getLongValue(subFormId), tableName, formTableFieldList, user);
            }
        }
        return tableName;
    }

    /**
     * Builds "uf_" plus the pinyin of the form name, then makes it unique. If either step throws,
     * the fallback is "FORM_TD_" plus the form id, or a generated id when the form has none. An
     * empty result from getNewTableName is returned as it is.
     */
    public String getNewTableNameByForm(Form form) {
        String tableName = "";
        try {
            tableName = CommonsUtils.buildPinyin(form.getName());
            tableName = getNewTableName("uf_" + tableName);
        } catch (Exception e) {
            tableName = "FORM_TD_" + (null == form.getId() ? IdGenerator.generate() : form.getId());
            log.error("根据表单名称生成表名异常：" + form.getName(), e);
        }
        return tableName;
    }

    /**
     * @param oldTableName 待检测的表名
     */
    public String getNewTableName(String oldTableName) throws Exception {
        // Starts with an empty list of names already taken in this batch.
        return getNewTableName(oldTableName, new ArrayList<>());
    }

    /**
     * @param oldTableName    待检测的表名
     * @param addedTableNames 已经添加的表名列表
     */
    public String getNewTableName(String oldTableName, List<String> addedTableNames) throws Exception {
        return getNewTableName(oldTableName, addedTableNames, false);
    }

    /**
     * @param oldTableName    待检测的表名
     * @param addedTableNames 已经添加的表名列表
     * @param failMultiTimes  未使用，始终按false处理
     */
    public String getNewTableName(String oldTableName, List<String> addedTableNames, Boolean failMultiTimes) throws Exception {
        // Each call gets a fresh StopWatch, so its timings are not seen by the caller.
        return this.getNewTableName(oldTableName, addedTableNames, false, new StopWatch());
    }

    /**
     * 生成不重复的表名，找不到可用表名时返回空串
     */
    @Override
    public String getNewTableName(String oldTableName,
                                  List<String> addedTableNames,
                                  Boolean failMultiTimes,
                                  StopWatch stopWatch) throws Exception {
        // Example: "uf_order_3" gives initalNum 3 and the search prefix "uf_order_"; "uf_order"
        // keeps initalNum 0 and searches by the whole name.
        String tableNameLikeStr = oldTableName;
        int initalNum = 0;
        if (oldTableName.matches(isNumRegex)) {
            initalNum = Util.getIntValue(oldTableName.substring(oldTableName.lastIndexOf("_") + 1), 0);
            tableNameLikeStr = oldTableName.substring(0, oldTableName.lastIndexOf("_") + 1);
        }

        // The search prefix is cut to 22 characters, so the query can return names beyond the
        // intended family; these only widen the list that exact matches are checked against.
        if (tableNameLikeStr.length() > 22) {
            tableNameLikeStr = tableNameLikeStr.substring(0, 22);
        }

        List<String> physicalTableNameLikeList = new ArrayList<>();
        stopWatch.start("模糊查询相似的表名:" + failMultiTimes);
        // On the false path the prefix is wrapped in quotes with a trailing % and inner single
        // quotes are doubled, so "uf_o'x_" is sent as "'uf_o''x_%'". The list is fetched before
        // the lock is taken.
        if (failMultiTimes) {
            physicalTableNameLikeList = physicalTableDbMapper.queryTableNamesStartWith(tableNameLikeStr);
        } else {
            physicalTableNameLikeList = ebuilderFormDataMapper.queryTableNamesStartWith("'" + tableNameLikeStr.replace("'", "''") + "%'");
        }
        stopWatch.stop();
        // The lock is keyed by the full original name and is released in the finally block even
        // when an exception is logged.
        String lockKey = "weaver:ebuilderform:PhysicalTableInstallerServiceImpl:" + oldTableName;
        distributionLockInterface.tryLock(lockKey);
        try {
            Counter counter = new Counter();
            // The Counter counts only database existence checks, which the timing entry below
            // reports.
            boolean isExists = tableNameIsExists(physicalTableNameLikeList, oldTableName, counter) || addedTableNames.contains(oldTableName);
            // 如果表名已经存在，则循环尝试增加数字后缀
            if (isExists) {
                // 如果之前的表名已经包含_ 且后缀为数字，则对数字进行增加
                if (initalNum > 0) {
                    // The old numeric suffix is dropped so the loop counts on from it: if
                    // "uf_order_3" exists, the candidates are "uf_order_4", "uf_order_5" and so
                    // on. "uf_order_0" keeps its suffix because initalNum is 0, giving
                    // "uf_order_0_1".
                    oldTableName = oldTableName.substring(0, oldTableName.lastIndexOf("_"));
                }

                stopWatch.start("循环查找不存在的表名");
                // Tries at most 999999 suffixes, starting one past initalNum.
                for (int i = 1 + initalNum; i < 1000000 + initalNum; i++) {
                    String tableName = oldTableName + "_" + i;
                    if (tableName.length() > 30) {
                        // Keeps the candidate at the base name's length: for a 29-character base
                        // and suffix "_12", the first 26 characters are kept plus "_12", giving
                        // 29.
                        tableName = oldTableName.substring(0, oldTableName.length() - ("_" + i).length()) + "_" + i;
                    }
                    isExists = tableNameIsExists(physicalTableNameLikeList, tableName, counter) || addedTableNames.contains(tableName);
                    if (!isExists) {
                        // The chosen name is added to addedTableNames, so later calls that share
                        // the list in one import do not pick it again.
                        addedTableNames.add(tableName);
                        stopWatch.stop();
                        // The timing entry records initalNum and the number of database checks
                        // made during the search.
                        stopWatch.start("循环查找不存在的表名,循环次数:" + initalNum + ",exists次数:" + counter.getCount());
                        stopWatch.stop();
                        return tableName;
                    }
                }
                // All suffixes were taken; callers treat the empty string as no name found.
                return "";
            } else {
                addedTableNames.add(oldTableName);
                return oldTableName;
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the method falls through and returns the
            // empty string.
            log.error("getNewTableName 异常!!", e);
        } finally {
            try {
                distributionLockInterface.unLock(lockKey);
            } catch (Exception e) {
                log.error("getNewTableName unLock 异常!!", e);
            }
        }

        return "";
    }

    /**
     * On a cache miss the names starting with the prefix are loaded from the database; otherwise
     * the cached list is used. The new name is appended and the list is stored back under
     * "EBUILDER_FORM" for 86400 seconds, which is one day.
     */
    public void setCacheValue(String tableNameLikeStr, String tableName) {
        log.info("迁入迁出添加表到缓存中:" + tableName);
        List<String> physicalTableNameLikeList;
        if (!baseCache.containsKey("EBUILDER_FORM", physicalTableNameLike + "_" + tableNameLikeStr)) {
            physicalTableNameLikeList = physicalTableDbMapper.queryTableNamesStartWith(tableNameLikeStr);
        } else {
            physicalTableNameLikeList = (List<String>) baseCache.get("EBUILDER_FORM", physicalTableNameLike + "_" + tableNameLikeStr);
        }
        physicalTableNameLikeList.add(tableName);

        baseCache.set("EBUILDER_FORM", physicalTableNameLike + "_" + tableNameLikeStr, physicalTableNameLikeList, 60 * 60 * 24);
        log.info("迁入迁出添加表到缓存中:" + tableName + ",添加结束");
    }

    /**
     * 校验表名是否存在，3个数据来源都需要查询，其中第一个有可能不存在
     *
     * @param physicalTableNameLikeList 模糊查询得到的相似表名
     * @param tableName                 待检测的表名
     * @param counter                   数据库存在性检查的计数器
     */
    private boolean tableNameIsExists(List<String> physicalTableNameLikeList, String tableName, Counter counter) {
        // The checks run from cheapest to costliest and stop at the first hit: a case-insensitive
        // match in the prefetched list, then form table records, then the database.
        boolean isExists = false;
        for (int i = 0; i < physicalTableNameLikeList.size(); ++i) {
            if (Util.null2String(physicalTableNameLikeList.get(i)).equalsIgnoreCase(tableName)) {
                isExists = true;
                break;
            }
        }

        if (!isExists) {
            // 检查表单物理表记录中是否已有该表名
            List<FormTable> formTables = formTableDao.listFormTableByTableNames(Arrays.asList(tableName));
            if (null != formTables && formTables.size() > 0) {
                isExists = true;
            }
        }

        if (!isExists) {
            int num = databaseMapper.exists(tableName);
            // The counter grows only when the database itself is queried.
            counter.increment();
            if (num > 0) {
                isExists = true;
            }
        }

        return isExists;
    }

    /**
     * Returns the column type as given, so column_type values reach the table definition
     * unchanged.
     */
    private String convertColumnType(String columnType) {
        return columnType;
    }
}
