package com.zalmevel.ebuilder.form.bean.ebform.entity.obj;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.List;

/**
 * Conditions of a query for objects (forms): by ids, apps, forms, table type and delete type (one,
 * or several given as a list), with the columns to read.
 */
@Data
public class ObjParam extends EBBaseEntity {
    /**
     * Lombok equals and hashCode cover only the fields declared here, not those inherited from
     * EBBaseEntity.
     */
    private Long appId;

    private String tableType;

    private List<Long> ids;

    private List<Long> appIds;

    private List<Long> formIds;

    private List<String> selectColumnNames;

    /** Several delete types, any of which a found object may have; when set, it replaces the single one. */
    @JsonIgnore
    private List<Integer> deleteTypes;

    /** Looks for objects having any of the delete types. */
    @JsonIgnore
    public void setDeleteType(List<Integer> deleteTypes) {
        // Kept as passed, not copied, so the caller's later changes to the list show here.
        this.deleteTypes = deleteTypes;
    }
}
