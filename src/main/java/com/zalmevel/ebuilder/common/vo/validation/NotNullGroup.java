/*
 * Validation group marker; extending Default means validating it also checks ungrouped
 * constraints.
 */
package com.zalmevel.ebuilder.common.vo.validation;

import javax.validation.groups.Default;

public interface NotNullGroup extends Default {
}
