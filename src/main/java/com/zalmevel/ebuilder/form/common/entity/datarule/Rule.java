/*
 * An empty @Data class whose instances all compare equal, having no fields.
 */
package com.zalmevel.ebuilder.form.common.entity.datarule;

import lombok.Data;

@Data
public class Rule {
}
