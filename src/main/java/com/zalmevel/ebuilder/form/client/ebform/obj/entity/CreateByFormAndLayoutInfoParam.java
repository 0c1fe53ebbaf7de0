/*
 * Names the app and group in which an object is created.
 */
package com.zalmevel.ebuilder.form.client.ebform.obj.entity;

import lombok.Data;

@Data
public class CreateByFormAndLayoutInfoParam {

    private Long appId;
    private Long groupId;
}
