/*
 * Declares one operation that updates a table's group id from a rule id and rule name.
 */
package com.zalmevel.ebuilder.form.base.service.group;

import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbuilderGroupService {
    boolean updateGroupId(SimpleEmployee loginUser, Long tableId, Long ruleId, String ruleName);
}
