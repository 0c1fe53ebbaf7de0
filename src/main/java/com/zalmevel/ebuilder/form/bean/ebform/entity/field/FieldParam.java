/*
 * Declares no fields, so Lombok @Data only adds equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.bean.ebform.entity.field;

import lombok.Data;

@Data
public class FieldParam {
}
