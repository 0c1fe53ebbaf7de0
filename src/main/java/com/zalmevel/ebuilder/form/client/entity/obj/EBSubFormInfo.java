/*
 * Links a sub form name to an object id and name, under its own id.
 */
package com.zalmevel.ebuilder.form.client.entity.obj;

import lombok.Data;

@Data
public class EBSubFormInfo {

    private Long id;
    private Long objId;
    private String objName;
    private String subFormName;
}
