/*
 * Declares no fields, so with Lombok @Data any two instances compare equal.
 */
package com.zalmevel.ebuilder.form.base.entity;

import lombok.Data;

@Data
public class FollowEntityDetailEntity {
}
