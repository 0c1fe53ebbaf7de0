package com.zalmevel.ebuilder.form.client.service.permission;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * What a data-permission rebuild of a form object works on.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PermissionContext {

    private Long objId;
    private SimpleEmployee user;
    /** Which rebuild: all rights or one right. */
    private String rebulidFlag;
    /** Key of the rebuild's progress and log. */
    private String resetKey;
    /**
     * A Boolean wrapper, so it can be null. physical below is a primitive and defaults to false.
     */
    private Boolean isUseLog;
    /** The object keeps its data in its own (physical) table. */
    private boolean physical;
    /** That table, when physical. */
    private String tableName;
    /** Field id to column name of that table. */
    private Map<String, String> physicalTableFieldsDbNameMap;
}
