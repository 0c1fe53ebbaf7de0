/*
 * Generic over T but declares no fields, so Lombok @Data adds nothing beyond equals, hashCode and
 * toString.
 */
package com.zalmevel.ebuilder.form.client.ai.entity;

import lombok.Data;

@Data
public class AIFunctionData<T> {
}
