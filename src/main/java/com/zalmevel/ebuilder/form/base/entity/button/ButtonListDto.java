/*
 * Declares no fields, so under Lombok @Data all instances compare equal.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import lombok.Data;

@Data
public class ButtonListDto {
}
