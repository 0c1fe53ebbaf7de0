/*
 * Has no fields, so every two instances are equal under @Data and share one hash code.
 */
package com.zalmevel.ebuilder.form.common.entity.common;

import lombok.Data;

@Data
public class KeyValue {
}
