/*
 * Declares no fields, so any two instances compare equal under Lombok's equals.
 */
package com.zalmevel.ebuilder.form.client.service.button;

import lombok.Data;

@Data
public class TableButton {
}
