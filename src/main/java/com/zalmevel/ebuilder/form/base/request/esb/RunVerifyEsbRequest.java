/*
 * An empty Lombok data class, so any two instances compare equal.
 */
package com.zalmevel.ebuilder.form.base.request.esb;

import lombok.Data;

@Data
public class RunVerifyEsbRequest {
}
