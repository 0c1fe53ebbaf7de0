/*
 * Declares no fields, so Lombok @Data only adds equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.client.ebform.field.entity;

import lombok.Data;

@Data
public class EbuilderFieldInfoVo {
}
