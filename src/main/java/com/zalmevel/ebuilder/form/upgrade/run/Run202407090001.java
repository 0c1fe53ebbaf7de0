/*
 * Goes tenant by tenant, finds the forms that need a system-field refresh, and processes them in
 * batches of 300. Each batch marks the forms through updateSystemField and sets systemField to
 * true in their fields' otherProperties wherever it is false. Entries from failed batches are
 * retried one at a time. Then form caches are deleted and a sync is published for the processed
 * entries. The whole run uses the allDS routing value, which is removed in the finally block.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldDao;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntity;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntityUtil;
import com.zalmevel.ebuilder.form.upgrade.util.ErrorLogUtil;
import com.zalmevel.ebuilder.form.upgrade.util.TenantKeyEntity;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateLoaclDataDao;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统字段升级数据
 */
public class Run202407090001 implements UpgradeRun {
    private UpdateLoaclDataDao updateLoaclDataDao = I18nContextUtil.getBean(UpdateLoaclDataDao.class);
    private FormTableFieldDao formTableFieldDao = I18nContextUtil.getBean(FormTableFieldDao.class);
    private FormFieldDao formFieldDao = I18nContextUtil.getBean(FormFieldDao.class);
    private FormFieldService formFieldService = I18nContextUtil.getBean(FormFieldService.class);
    private DBIdEntityUtil dbIdEntityUtil = I18nContextUtil.getBean(DBIdEntityUtil.class);
    private FormService formService = I18nContextUtil.getBean(FormService.class);
    private FieldsUtil fieldsUtil = I18nContextUtil.getBean(FieldsUtil.class);

    /**
     * Key looked up in each field's otherProperties JSON.
     */
    private static final String systemField = "systemField";
    protected static final Logger logger = LoggerFactory.getLogger(Run202407090001.class);
    /**
     * The arguments are the phase, the tenant's position, the tenant count and
     * tenantKeyEntity.getTotal().
     */
    private final String msgTemplate = "fresh systemField %s page:%s/%s objIds: %s";

    @Override
    public void run() {
        logger.info("系统字段刷数据开始");
        // Routes this thread's queries to all data sources so that tenants on every shard are
        // visited. The setting is cleared when the step ends.
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
        List<TenantKeyEntity> tenantKeyEntities = updateLoaclDataDao.getAllTenantKey();
        int index = 0;
        // failedDatas collects the entries of batches whose freshData threw. allDatas collects
        // every entry found, for the cache step.
        List<DBIdEntity> failedDatas = new ArrayList<>();
        List<DBIdEntity> allDatas = new ArrayList<>();
        for (TenantKeyEntity tenantKeyEntity : tenantKeyEntities) {
            index += 1;
            String tenantKey = tenantKeyEntity.getTenantKey();
            List<DBIdEntity> idEntities = getNeedFreshSystemFieldFormId(tenantKeyEntity);
            if (Util.isNotEmpty(idEntities)) {
                allDatas.addAll(idEntities);
                String msg = String.format(msgTemplate, "start", index, tenantKeyEntities.size(), tenantKeyEntity.getTotal());
                ErrorLogUtil.printTipLog(msg, tenantKey, this.getClass());
                SimpleEmployee user = new SimpleEmployee();
                user.setTenantKey(tenantKey);

                // drainTo takes up to 300 entries at a time, so 750 entries run as batches of 300,
                // 300 and 150.
                BlockingQueue<DBIdEntity> formIdQueue = new LinkedBlockingQueue<>(idEntities);
                while (!formIdQueue.isEmpty()) {
                    List<DBIdEntity> batchIds = new ArrayList<>();
                    formIdQueue.drainTo(batchIds, 300);
                    freshData(user, batchIds, failedDatas);
                }
                msg = String.format(msgTemplate, "end", index, tenantKeyEntities.size(), tenantKeyEntity.getTotal());
                ErrorLogUtil.printTipLog(msg + index, tenantKey, this.getClass());
            }
        }

        // Each failed entry is retried alone. If any retry fails, freshDataByFailed throws, so the
        // cache step is skipped and the run fails.
        List<DBIdEntity> realFailedDatas = freshDataByFailed(failedDatas);
        allDatas.removeAll(realFailedDatas);

        delCache(allDatas);

        if (Util.isNotEmpty(realFailedDatas)) {
            throw new RuntimeException("系统布局刷数据刷新失败：{}" + JSONUtil.stringify(realFailedDatas));
        }
        ErrorLogUtil.printTipLog("fresh systemField success", "", this.getClass());
        } finally {
            // Clears the routing value even when the run throws, so the thread does not keep
            // routing to all data sources.
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }

    /**
     * One SimpleEmployee is reused, with its tenant key reset for each entry before that entry is
     * retried alone.
     */
    private List<DBIdEntity> freshDataByFailed(List<DBIdEntity> failedDatas) {
        List<DBIdEntity> realFailedDatas = new ArrayList<>();
        if (Util.isNotEmpty(failedDatas)) {
            SimpleEmployee user = new SimpleEmployee();
            for (DBIdEntity failedData : failedDatas) {
                user.setTenantKey(failedData.getTenantKey());
                freshData(user, Collections.singletonList(failedData), realFailedDatas);
            }

            if (Util.isNotEmpty(realFailedDatas)) {
                throw new RuntimeException("系统字段刷数据刷新失败：{}" + JSONUtil.stringify(realFailedDatas));
            }
        }
        return realFailedDatas;
    }

    /**
     * Entries with an empty business id are dropped. Only an exception escaping this method marks
     * the whole batch as failed. updateFormField catches its own errors, so in practice that means
     * a failure in updateSystemField.
     */
    private void freshData(SimpleEmployee user, List<DBIdEntity> idEntities, List<DBIdEntity> failedData) {
        try {
            List<Long> formIds = idEntities.stream().map(DBIdEntity::getBusinessId).filter(Util::isNotEmpty).collect(Collectors.toList());
            if (Util.isNotEmpty(formIds)) {
                updateLoaclDataDao.updateSystemField(formIds, user.getTenantKey(), 1);
                updateFormField(user, idEntities);
            }
        } catch (Exception e) {
            failedData.addAll(idEntities);
            logger.error("freshData systemField failed", e);
        }

    }

    /**
     * Loads the fields of the given forms with a null status argument. It changes only fields
     * whose otherProperties has systemField set to false. Fields without the key, or already true,
     * are left as they are. Any error is logged and not passed up.
     */
    private void updateFormField(SimpleEmployee user, List<DBIdEntity> idEntities) {
        try {
            List<Long> formIds = idEntities.stream().map(DBIdEntity::getBusinessId).filter(Util::isNotEmpty).collect(Collectors.toList());
            List<FormField> formFields = formFieldDao.getFieldByFormIdsAndStatus(formIds, null);
            List<FormField> updateFormFields = new ArrayList<>();
            for (FormField field : formFields) {
                String otherProperties = field.getOtherProperties();
                try {
                    Map<String, Object> otherPropertiesMap = JsonUtil.parseMap(otherProperties, Object.class);
                    if (otherPropertiesMap.containsKey(systemField)) {
                        // A value that is not a Boolean, or a null value, throws on the cast or
                        // unboxing. The empty catch then skips that field.
                        Boolean isSysField = (Boolean) otherPropertiesMap.get(systemField);
                        if (!isSysField) {
                            otherPropertiesMap.put(systemField, true);
                            field.setOtherProperties(JsonUtil.toJsonString(otherPropertiesMap));
                            updateFormFields.add(field);
                        }
                    }
                } catch (Exception e) {

                }
            }
            if (Util.isNotEmpty(updateFormFields)) {

                BlockingQueue<FormField> updateFormFieldsQueue = new LinkedBlockingQueue<>(updateFormFields);
                while (!updateFormFieldsQueue.isEmpty()) {
                    List<FormField> updateFields = new ArrayList<>();
                    // The changed fields are saved in groups of up to 1000 per
                    // batchUpdateConfigByList call.
                    updateFormFieldsQueue.drainTo(updateFields, 1000);
                    formFieldService.batchUpdateConfigByList(updateFields, user);
                }
            }
        } catch (Exception e) {
            logger.error("updateFormField update failed", e);
        }

    }

    /**
     * Works per entry: an error is logged and the next entry is handled. The form cache is deleted
     * when a business id exists. publishSync also needs an object id.
     */
    private void delCache(List<DBIdEntity> idEntities) {
        SimpleEmployee user = new SimpleEmployee();
        for (DBIdEntity entity : idEntities) {
            try {
                user.setTenantKey(entity.getTenantKey());
                if (Util.isNotEmpty(entity.getBusinessId())) {
                    formService.deleteFormCache(entity.getBusinessId(), user);
                }
                if (Util.isNotEmpty(entity.getBusinessId()) && Util.isNotEmpty(entity.getObjId())) {
                    fieldsUtil.publishSync(null, null, null, entity.getObjId(), entity.getBusinessId(), user);
                }
            } catch (Exception e) {
                logger.error("delCache failed ", e);
            }
        }
    }


    /**
     * The paged lookup is done by DBIdEntityUtil, which calls the DAO query through this function
     * for the tenant.
     */
    private List<DBIdEntity> getNeedFreshSystemFieldFormId(TenantKeyEntity tenantKeyEntity) {
        DBIdEntityUtil.DBIdEntityFunction function = (page, tenantKey) -> updateLoaclDataDao.getNeedFreshSystemFieldFormId(page, tenantKey);
        return dbIdEntityUtil.getDBIdEntity(function, tenantKeyEntity);
    }

}
