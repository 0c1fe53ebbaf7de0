/*
 * Declares no fields, so Lombok @Data only adds equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.bean.ebform.dto.layout;

import lombok.Data;

@Data
public class EbFormLayout {
}
