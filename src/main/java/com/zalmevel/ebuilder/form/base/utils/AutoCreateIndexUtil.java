/*
 * Keeps the database indexes whose names start with a given prefix in step with a requested list
 * of field ids, across all physical tables of a form object. createIndex first checks the
 * search-index setting and the tenant. It then loads the object's main-form fields and the indexes
 * already on its tables. Next, delIndexes drops prefixed indexes whose fields are neither
 * requested nor listed in otherFields. Finally, createIndexes adds indexes for requested fields
 * that have none, stopping when the count of prefixed indexes reaches the maximum. Each failed
 * create or delete call is logged, and the remaining calls still run.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.EbFormTableIndexManager;
import com.zalmevel.ebuilder.form.base.entity.ColumnIndexEntity;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoCreateIndexUtil {


    private static final Logger log = LoggerFactory.getLogger(AutoCreateIndexUtil.class);
    @Autowired
    private ObjDao objDao;
    @Autowired
    private ObjSystemFieldInitDao objSystemFieldInitDao;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private EbFormTableIndexManager ebFormTableIndexManager;
    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;

    /**
     * 自动创建索引
     *
     * @param user
     * @param objId
     * @param indexPrefix       索引前缀
     * @param indexFiledIds     需要创建索引的字段  如果已经创建了索引 那么不会再创建
     * @param MAX_INDEX_COUNT   最大索引数
     * @param otherFields       被其他功能使用的字段  不需要删除索引
     */
    public void createIndex(SimpleEmployee user, Long objId, String indexPrefix, List<Long> indexFiledIds, int MAX_INDEX_COUNT, List<Long> otherFields) {
        // Enabled unless the config value is explicitly false, and only when the index manager
        // also approves the tenant.
        boolean enable = Util.emptyOr(ebuilderConfiguration.getListConfig().getEnableSearchIndex(), true) && ebFormTableIndexManager.checkIsNeedCreateTableIndex(user.getTenantKey());

        if (!enable) {
            return;
        }
        //需要切一下用户
        UserUtils.buildTenantInfo(user.getTenantKey(), user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        // Objects that are not backed by a physical table are left untouched.
        if (!PhysicalTableUtil.checkIsPhysicalTableByObj(obj)) {
            return;
        }
        SimpleEmployee simpleEmployee = new SimpleEmployee(tenantKey);
        simpleEmployee.setId(user.getEmployeeId());
        // Fields that have a subFormId are excluded, so only main-form fields can be indexed or
        // matched to an index.
        List<Field> fields = fieldPublicDao.getFieldsByObjId(objId, simpleEmployee)
                .stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
        Map<Long, Field> fieldMap = Util.toMap(fields, BaseEntity::getId, e -> e);


        List<FormTable> allTables = multiPhysicalTableService.findAllTable(Util.getLongValue(obj.getFormId()), false, simpleEmployee);
        // Table names are joined with commas, e.g. "t_a,t_b", into a single filter argument.
        String tableNames = allTables.stream().map(FormTable::getTableName).collect(Collectors.joining(","));

        List<ColumnIndexEntity> existIndexes = objSystemFieldInitDao.getTableIndexForFilter(tableNames);
        List<ColumnIndexEntity> thisFunctionIndexes = new ArrayList<>();
        for (ColumnIndexEntity existIndex : existIndexes) {
            if (Util.isEmpty(existIndex.getIndexName())) {
                continue;
            }
            // Column names are lowercased in place so they match
            // field.getColumnName().toLowerCase() later on. These same objects are the ones
            // delIndexes returns.
            existIndex.setColumnName(existIndex.getColumnName().toLowerCase());
            // This prefix match is case-sensitive, while the count in createIndexes ignores case.
            if (existIndex.getIndexName().startsWith(indexPrefix)) {
                thisFunctionIndexes.add(existIndex);
            }
        }
        // Only the first MAX_INDEX_COUNT ids are kept. With 12 ids and a maximum of 10, the last 2
        // get no index, and their existing prefixed indexes become candidates for deletion unless
        // they appear in otherFields.
        if (indexFiledIds.size() > MAX_INDEX_COUNT) {
            indexFiledIds = indexFiledIds.subList(0, MAX_INDEX_COUNT);
        }

        List<ColumnIndexEntity> delIndexes = delIndexes(obj, fieldMap, thisFunctionIndexes, indexFiledIds, otherFields);
        //因为已经被删除了索引，所以这些索引实际上也不存在了
        if (Util.isNotEmpty(delIndexes)) {
            // Without this step, the dropped indexes would still count toward the cap and would
            // block their columns from being indexed again.
            existIndexes.removeAll(delIndexes);
        }
        // 为尚未建立索引的字段创建索引
        createIndexes(obj, fieldMap, existIndexes, indexFiledIds, indexPrefix, simpleEmployee, MAX_INDEX_COUNT);
    }


    /**
     * 创建索引
     *
     * @param obj
     * @param fieldMap
     * @param existIndexes
     * @param indexFiledIds
     */
    private void createIndexes(Obj obj, Map<Long, Field> fieldMap, List<ColumnIndexEntity> existIndexes, List<Long> indexFiledIds,
                               String indexPrefix, SimpleEmployee user, int MAX_INDEX_COUNT) {
        //所有需要创建的字段
        List<Long> willCreateIndexFields = new ArrayList<>();

        // Counts only prefixed indexes, ignoring case. Each planned index adds one to the count.
        // For example, with a maximum of 10, 8 existing prefixed indexes and 5 eligible fields,
        // only the first 2 are created.
        long existIndexCount = existIndexes.stream().filter(e -> e.getIndexName() != null && e.getIndexName().toLowerCase().startsWith(indexPrefix.toLowerCase())).count();
        for (Long filedId : indexFiledIds) {
            Field field = fieldMap.get(filedId);
            // 如果是系统字段， 如  createTime这种，并不需要加索引   obj是系统模块的字段
            //如果是 文本域  也不加索引了
            if (field == null || field.getObjId() <= 100 || ComponentType.TextArea.name().equalsIgnoreCase(field.getComponentKey())) {
                continue;
            }
            // A null multiSelect value counts as single-select.
            if (Util.emptyOr(field.getMultiSelect(), false)) {
                continue;
            }
            // Any existing index on the column, whatever its prefix or table, is enough to skip
            // the field.
            List<String> existIndexFields = existIndexes.stream().map(ColumnIndexEntity::getColumnName).collect(Collectors.toList());
            if (existIndexFields.contains(field.getColumnName().toLowerCase())) {
                continue;
            }
            //判断索引是否达到上线了
            if (existIndexCount >= MAX_INDEX_COUNT) {
                continue;
            }
            willCreateIndexFields.add(field.getId());
            existIndexCount++;
        }

        //字段对应的表名
        Map<Long, String> fieldTableNameMap = multiPhysicalTableService.getFieldTableNameMap(Util.getLongValue(obj.getFormId()), user);

        //开始创建索引
        for (Long fieldId : willCreateIndexFields) {
            Field field = fieldMap.get(fieldId);
            // Falls back to the object's main table when the field has no mapped table.
            String tableName = fieldTableNameMap.getOrDefault(fieldId, obj.getTableName());
            try {
                objSystemFieldInitDao.createIndexWithFieldIdAndPreKey(tableName, StringUtils.toString(field.getId()), field.getColumnName(), indexPrefix);
            } catch (Exception e) {
                log.error("创建索引失败", e);
            }

        }
    }


    /**
     * Deletes and returns this prefix's indexes on columns that map to a field of the object but
     * are no longer wanted. Collectors.toMap throws IllegalStateException if two fields share a
     * lowercase column name.
     */
    private List<ColumnIndexEntity> delIndexes(Obj obj, Map<Long, Field> fieldMap, List<ColumnIndexEntity> thisFunctionIndexes,
                                               List<Long> indexFiledIds, List<Long> otherFields) {
        List<ColumnIndexEntity> willDeleteIndexes = new ArrayList<>();
        Map<String, Long> colName2FieldId = fieldMap.values().stream()
                .collect(Collectors.toMap(e -> e.getColumnName() == null ? null : e.getColumnName().toLowerCase(), BaseEntity::getId));
        for (ColumnIndexEntity index : thisFunctionIndexes) {
            // Indexes on system-field columns are never dropped.
            if (SystemFieldEnum.checkSystemField(index.getColumnName())) {
                continue;
            }
            Long fieldId = colName2FieldId.get(index.getColumnName());
            // Indexes on columns that match no field of this object are kept.
            if (Util.isEmpty(fieldId)) {
                continue;
            }
            if (indexFiledIds.contains(fieldId)) {
                continue;
            }
            if (otherFields.contains(fieldId)) {
                continue;
            }
            willDeleteIndexes.add(index);
        }
        for (ColumnIndexEntity index : willDeleteIndexes) {
            try {
                // Each index is dropped on its own table. The returned list still includes indexes
                // whose deletion failed.
                objSystemFieldInitDao.deleteIndex(index.getTableName(), index.getIndexName());
            } catch (Exception e) {
                log.error("删除索引失败", e);
            }
        }
        return willDeleteIndexes;
    }
}
