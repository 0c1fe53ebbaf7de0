/*
 * Declares the contract for inserting, updating and deleting advice configuration records, each
 * scoped by an advice config type and performed on behalf of an employee.
 */
package com.zalmevel.ebuilder.form.client.service.adviceconfig;

import com.zalmevel.ebuilder.form.common.entity.adviceconfig.AdviceConfigDto;
import com.zalmevel.ebuilder.form.common.entity.adviceconfig.enums.AdviceConfigTypeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface AdviceConfigDubboService {
    /**
     * Takes a batch of DTOs of one type and returns a list of DTOs.
     */
    List<AdviceConfigDto> insertAdviceConfig(List<AdviceConfigDto> adviceConfigDtos, AdviceConfigTypeEnum adviceConfigTypeEnum, SimpleEmployee user);

    void updateAdviceConfig(AdviceConfigDto adviceConfigDto, SimpleEmployee user);

    void deleteAdviceConfig(Long dataId, AdviceConfigTypeEnum adviceConfigTypeEnum, SimpleEmployee user);
}
