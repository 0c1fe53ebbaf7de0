/*
 * Implements the advice configuration contract with no effect, for use where no real backing
 * service is present.
 */
package com.zalmevel.ebuilder.form.client.service.adviceconfig;

import com.zalmevel.ebuilder.form.common.entity.adviceconfig.AdviceConfigDto;
import com.zalmevel.ebuilder.form.common.entity.adviceconfig.enums.AdviceConfigTypeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;

/**
 * 建议管理服务的默认空实现
 */
public class DefaultAdviceConfigDubboService implements AdviceConfigDubboService {

    @Override
    public List<AdviceConfigDto> insertAdviceConfig(List<AdviceConfigDto> adviceConfigDtos, AdviceConfigTypeEnum adviceConfigTypeEnum, SimpleEmployee user) {
        // Returns a fresh empty mutable list rather than the input, so callers get no records back
        // and can append to the result.
        return new ArrayList<>();
    }

    /**
     * Update and delete do nothing and raise no error, whatever the arguments.
     */
    @Override
    public void updateAdviceConfig(AdviceConfigDto adviceConfigDto, SimpleEmployee user) {

    }

    @Override
    public void deleteAdviceConfig(Long dataId, AdviceConfigTypeEnum adviceConfigTypeEnum, SimpleEmployee user) {

    }
}
