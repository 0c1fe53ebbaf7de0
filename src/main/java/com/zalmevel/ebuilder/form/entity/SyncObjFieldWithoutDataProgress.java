package com.zalmevel.ebuilder.form.entity;

import lombok.Data;

/**
 * Progress of the sync of the fields of form objects without data: objects in all, processed so far, not
 * synced, and the server doing it.
 */
@Data
public class SyncObjFieldWithoutDataProgress {

    /**
     * Counts are Integer and null until set; unboxing an unset one throws NullPointerException.
     */
    private Integer total;

    private Integer processed;

    private Integer notSyncHisObjCount;

    private String ip;
}
