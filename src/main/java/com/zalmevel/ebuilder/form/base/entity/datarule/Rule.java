/*
 * No fields are declared here, so any two instances compare equal.
 */
package com.zalmevel.ebuilder.form.base.entity.datarule;

import lombok.Data;

@Data
public class Rule {
}
