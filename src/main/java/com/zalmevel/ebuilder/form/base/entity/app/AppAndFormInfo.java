/*
 * Has no fields, so under Lombok @Data every two instances are equal.
 */
package com.zalmevel.ebuilder.form.base.entity.app;

import lombok.Data;

@Data
public class AppAndFormInfo {
}
