/*
 * Declares reading a list's set-top rule for a tenant, and copying that rule from one list id to
 * another on behalf of an employee.
 */
package com.zalmevel.ebuilder.form.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zalmevel.ebuilder.form.base.dto.settop.SetTopRuleDto;
import com.zalmevel.ebuilder.form.entity.SetTopRuleEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface SetTopRuleService extends IService<SetTopRuleEntity> {
    SetTopRuleDto getSetTopRuleByListId(Long id, String tenantKey);

    SetTopRuleDto copySetTopRuleByListId(Long oldId, Long newId, SimpleEmployee simpleEmployee);
}
