/*
 * Declares no fields; any two instances compare equal under Lombok's equals.
 */
package com.zalmevel.ebuilder.form.client.query;

import lombok.Data;

@Data
public class SimpleQueryDto {
}
