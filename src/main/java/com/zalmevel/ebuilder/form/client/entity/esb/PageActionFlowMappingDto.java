/*
 * Maps one action-flow parameter, by id, key and shown name, to a field data key, which may sit
 * inside a sub form.
 */
package com.zalmevel.ebuilder.form.client.entity.esb;

import lombok.Data;

@Data
public class PageActionFlowMappingDto {

    private Long compSubFormId;
    private String fieldDataKey;
    private Boolean isSubform;
    private String paramId;
    private String paramKey;
    private String paramShowName;
    private String subFormId;
}
