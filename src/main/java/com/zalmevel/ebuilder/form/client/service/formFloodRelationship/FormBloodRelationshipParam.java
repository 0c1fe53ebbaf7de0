/*
 * Lombok @Data request object for a blood-relationship lookup: ids, id lists, range and module
 * strings, and the relationship types to include.
 */
package com.zalmevel.ebuilder.form.client.service.formFloodRelationship;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class FormBloodRelationshipParam implements Serializable {

    private Long appId;
    private Long formId;
    private Long objId;
    private List<Long> subFormIds;
    private List<Long> currentAppFormIds;
    private List<Long> currentAppObjIds;
    private String  dataRange;
    private String module;
    private String apiModule;
    private List<FormBloodRelationshipEnum> types;

}
