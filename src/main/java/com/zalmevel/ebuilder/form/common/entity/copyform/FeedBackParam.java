/*
 * Serializable feedback for a copy task, with status, message, a map from raw to new form ids and
 * a tenant key; its setters return this, so they can be chained.
 */
package com.zalmevel.ebuilder.form.common.entity.copyform;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Map;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class FeedBackParam implements Serializable {

    private String copyTaskId;
    private String msg;
    /**
     * status 1/2 成功 3/4 失败
     */
    private String status;
    private Map rawFormId2NewFormIdMap;
    private String tenantKey;

    /**
     * These codes fill status: 1 and 2 mark packing and installer success, and 3 and 4 mark their
     * failures.
     */
    public final static String PACKING_FINISH = "1";

    public final static String INSTALLER_FINISH = "2";

    public final static String PACKING_ERROR = "3";

    public final static String INSTALLER_ERROR = "4";
}
