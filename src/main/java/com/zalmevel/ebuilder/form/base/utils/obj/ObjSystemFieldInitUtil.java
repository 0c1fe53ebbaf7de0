/*
 * Adds the standard system columns to a physical form table and records the result on the form
 * object's row. createSystemFields asks the DAO which system column names already exist and passes
 * the rest to addSystemFields. addSystemFields alters the table, optionally runs
 * syncSystemFieldDatas2Table, and then stamps the source markers through updateObjSign. The
 * remaining methods manage indexes: two add an index if its name is not yet present, logging and
 * swallowing any error, and one drops indexes whose names follow this class's naming patterns.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.entity.ColumnIndexEntity;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("objSystemFieldInitUtil")
public class ObjSystemFieldInitUtil {
    @Autowired
    private ObjService objService;
    @Autowired
    private ObjSystemFieldInitDao objSystemFieldInitDao;

    private static final Logger logger = LoggerFactory.getLogger(ObjSystemFieldInitUtil.class);

    public List<String> createSystemFields(Obj obj) {
        return createSystemFields(obj, true);
    }

    /**
     * Any from other than "flow" (ignoring case), null included, turns data sync on; "flow" adds
     * columns without syncing.
     */
    public List<String> createSystemFields(Obj obj, String from) {
        return createSystemFields(obj, !"flow".equalsIgnoreCase(from));
    }

    /**
     * Only objects whose tableType is exactly "physical" are altered; anything else yields an
     * empty list. The returned list is the same one handed to addSystemFields, so names dropped by
     * its failure retries are missing from it too.
     */
    public List<String> createSystemFields(Obj obj, boolean syncSysData) {
        if (!com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(obj)
                && "physical".equals(obj.getTableType())) {

            List<String> notExistSystemFields = checkNotExistSystemField(obj);
            addSystemFields(obj, notExistSystemFields, syncSysData);

            return notExistSystemFields;
        }
        return Collections.emptyList();
    }

    /**
     * If the enum defines three names and the DAO reports one present, the other two come back.
     * Existing names are lowercased before removal, so only enum names written in lowercase can be
     * matched.
     */
    public List<String> checkNotExistSystemField(Obj obj) {
        List<String> systemFields = Arrays
                .stream(SystemFieldInitializeEnum.values())
                .map(SystemFieldInitializeEnum::getFieldName)
                .collect(Collectors.toList());
        List<String> existSystemFields = Util
                .emptyOr(objSystemFieldInitDao.queryExistSystemFields(obj.getTableName(), systemFields),
                        Collections.emptyList());
        existSystemFields = existSystemFields.stream().map(String::toLowerCase).collect(Collectors.toList());
        systemFields.removeAll(existSystemFields);
        return systemFields;
    }

    protected void addSystemFields(Obj obj, List<String> systemFields) {
        addSystemFields(obj, systemFields, true);
    }

    /**
     * tempObj carries only id, tenant key and the source markers, so updateObjSign changes nothing
     * else on the object row.
     */
    protected void addSystemFields(Obj obj, List<String> systemFields, boolean syncSysData) {
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(obj)) {
            return;
        }

        Obj tempObj = new Obj();
        tempObj.setId(obj.getId());
        tempObj.setTenantKey(obj.getTenantKey());
        tempObj.setVformSourceType("syncPhysical");
        // With nothing to add, the row is still stamped with the syncPhysical source type, but
        // with no source id and no data sync.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(systemFields)) {
            updateObjSign(tempObj);
            return;
        }

        List<SystemFieldInitializeEnum> systemFieldList = Lists.newArrayListWithExpectedSize(systemFields.size());
        for (String systemFieldStr : systemFields) {
            // Names that getSystemField does not resolve are dropped; if none resolve, the method
            // returns before any stamping.
            SystemFieldInitializeEnum systemField = SystemFieldInitializeEnum.getSystemField(systemFieldStr);
            if (systemField != null) {
                systemFieldList.add(systemField);
            }
        }
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(systemFieldList)) {
            return;
        }

        String tableName = obj.getTableName();
        try {
            objSystemFieldInitDao.addColumns(tableName, systemFieldList);

        } catch (Exception e) {
            // 添加失败时去掉creator、updater、flow_system_number后重试
            if (systemFields.contains(SystemFieldInitializeEnum.creator.getFieldName())) {
                // Each retry is a full recursive call on the same mutable list, with its own sync
                // and stamp. For a list of creator, updater and x that keeps failing, this call
                // drops creator and recurses; that call drops updater and recurses with x alone,
                // so the later checks here find both names already gone.
                systemFields.remove(SystemFieldInitializeEnum.creator.getFieldName());
                addSystemFields(obj, systemFields, syncSysData);
            }
            if (systemFields.contains(SystemFieldInitializeEnum.updater.getFieldName())) {
                systemFields.remove(SystemFieldInitializeEnum.updater.getFieldName());
                addSystemFields(obj, systemFields, syncSysData);
            }
            if (systemFields.contains(SystemFieldInitializeEnum.flow_system_number.getFieldName())) {
                systemFields.remove(SystemFieldInitializeEnum.flow_system_number.getFieldName());
                addSystemFields(obj, systemFields, syncSysData);
            }
            // Execution continues to the sync step whether or not any column was added.
            logger.error("addSystemFields objId:{}, tableName:{}, ex:", obj.getId(), tableName, e);
        }
        try {
            if (syncSysData) {
                objSystemFieldInitDao.syncSystemFieldDatas2Table(tableName, obj.getTenantKey(),
                        Arrays.stream(SystemFieldInitializeEnum.values()).collect(Collectors.toList()));
            }
            // This is reached only if the sync succeeded or was skipped, so the stamp carries a
            // source id only when that step did not throw.
            tempObj.setVformSourceId("syncPhysical");
        } catch (Exception e) {
            logger.error("addSystemFields-->syncSystemFieldDatas2Table objId:{}, tableName:{}, ex:", obj.getId(),
                    tableName, e);
        }

        updateObjSign(tempObj);
    }

    public void updateObjSign(Obj obj) {
        UpdateWrapper<ObjPO> objUpdateWrapper = new UpdateWrapper<>();
        // Matches the row by id and tenant key. Source id and type are written only when
        // non-empty, and updateTime is always refreshed. With a null entity, the wrapper's set
        // calls make up the whole update.
        objUpdateWrapper.lambda().eq(ObjPO::getId, obj.getId())
                .eq(ObjPO::getTenantKey, obj.getTenantKey())
                .set(com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(obj.getVformSourceId()), ObjPO::getVformSourceId, obj.getVformSourceId())
                .set(com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(obj.getVformSourceType()), ObjPO::getVformSourceType, obj.getVformSourceType())
                .set(ObjPO::getUpdateTime, DateUtils.getCurrentTimestamp());
        objService.update(null, objUpdateWrapper);
    }

    public void createTenantKeyAndIsDeleteIndex(String tableName) {
        try {
            List<ColumnIndexEntity> existIndexes = objSystemFieldInitDao.getTableIndexForFilter(tableName);
            List<String> existIndexNames = existIndexes.stream().map(existIndex ->
                    existIndex.getIndexName().toLowerCase()).collect(Collectors.toList());
            // Table UF_Order gives uf_order_t_d_idx; existing names are lowercased as well, so the
            // check ignores case.
            String indexName = tableName.toLowerCase() + "_t_d_idx";
            if (!existIndexNames.contains(indexName)) {
                // 创建tenant_key+delete_type索引
                objSystemFieldInitDao.addIndex(indexName, tableName, "tenant_key,delete_type");
            }
        } catch (Exception e) {
            logger.error("createTenantKeyAndIsDeleteIndex  error", e);
        }
    }

    public void addCompositeIndexToUfTable(String tableName, String indexName, String columnName) {
        try {
            List<ColumnIndexEntity> existIndexes = objSystemFieldInitDao.getTableIndexForFilter(tableName);
            List<String> existIndexNames = existIndexes.stream().map(existIndex ->
                    existIndex.getIndexName().toLowerCase()).collect(Collectors.toList());
            // Existing names are lowercased but indexName is compared as given, so a name
            // containing uppercase letters is never found as existing.
            if (!existIndexNames.contains(indexName)) {
                // 按传入的列创建索引
                objSystemFieldInitDao.addIndex(indexName, tableName, columnName);
            }
        } catch (Exception e) {
            logger.error("addCompositeIndexToUfTable  error:{}", e);
        }
    }

    public void deleteSystemFieldIndexByTableName(String tableName, String realTableName) {
        // A blank name, the bare prefix "uf_", or an empty real table name means nothing is
        // dropped.
        if (Util.isEmpty(tableName) || "uf_".equals(tableName) || Util.isEmpty(realTableName)) {
            return;
        }
        // Results for two patterns on realTableName are merged: idx_<tableName>_ and
        // <tableName>_t_d_idx. The first result list must therefore accept addAll.
        String indexPrefix = "idx_" + tableName + "_";
        List<ColumnIndexEntity> indexes = objSystemFieldInitDao.getIndexLikeIndexName(indexPrefix, realTableName);
        indexPrefix = tableName + "_t_d_idx";
        indexes.addAll(objSystemFieldInitDao.getIndexLikeIndexName(indexPrefix, realTableName));
        for (ColumnIndexEntity index : indexes) {
            if (Util.isNotEmpty(indexPrefix)) {
                // Each drop uses the table name carried on the index record.
                objSystemFieldInitDao.deleteIndex(index.getTableName(), index.getIndexName());
            }
        }
    }
}
