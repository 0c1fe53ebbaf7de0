/*
 * Holds the current thread's batch-setting context. get never returns null: when nothing is set,
 * it returns a fresh empty entity that is not stored, so its key and enum are null and changes
 * made to it are lost.
 */
package com.zalmevel.ebuilder.form.base.utils.batchsetting;

public class BatchSettingThreadLocal {
    private static final ThreadLocal<BatchSettingThreadLocalEntity> map = new ThreadLocal<BatchSettingThreadLocalEntity>();

    public static BatchSettingThreadLocalEntity get() {
        BatchSettingThreadLocalEntity batchSettingThreadLocalEntity = map.get();
        if (batchSettingThreadLocalEntity == null) {
            batchSettingThreadLocalEntity = new BatchSettingThreadLocalEntity();
        }
        return batchSettingThreadLocalEntity;
    }

    public static void set(BatchSettingThreadLocalEntity batchSettingThreadLocalEntity) {
        map.set(batchSettingThreadLocalEntity);
    }

    public static void remove() {
        map.remove();
    }

}
