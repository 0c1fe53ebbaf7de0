/*
 * Declares no fields, so Lombok @Data only adds equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.client.entity.customjavacode;

import lombok.Data;

@Data
public class CustomJavaParam {
}
