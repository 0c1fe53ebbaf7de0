/*
 * Declares no fields, so Lombok @Data only adds equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.client.entity.condition;

import lombok.Data;

@Data
public class EBConditionCheckResult {
}
