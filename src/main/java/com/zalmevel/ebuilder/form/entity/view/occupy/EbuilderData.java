/*
 * Declares a Lombok data class with no fields of its own.
 */
package com.zalmevel.ebuilder.form.entity.view.occupy;

import lombok.Data;

@Data
public class EbuilderData {
}
