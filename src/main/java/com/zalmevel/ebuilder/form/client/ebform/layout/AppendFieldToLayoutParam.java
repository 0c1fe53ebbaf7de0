/*
 * Declares no fields, so Lombok @Data only adds equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.client.ebform.layout;

import lombok.Data;

@Data
public class AppendFieldToLayoutParam {
}
