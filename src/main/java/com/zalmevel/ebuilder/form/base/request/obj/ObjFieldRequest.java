/*
 * Pairs an object id with a type string.
 */
package com.zalmevel.ebuilder.form.base.request.obj;

import lombok.Data;

@Data
public class ObjFieldRequest {

    private Long objId;
    private String type;
}
