/*
 * Outcome of an object creation: status and message, plus the object and default list ids.
 */
package com.zalmevel.ebuilder.form.client.ebform.obj.entity;

import lombok.Data;

@Data
public class CreateByFormAndLayoutInfoResult {

    private Long defaultListId;
    private String msg;
    private Long objId;
    private Boolean status;
}
