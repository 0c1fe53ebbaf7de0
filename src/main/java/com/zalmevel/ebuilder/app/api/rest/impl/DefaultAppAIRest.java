/*
 * Turns down both creation requests: createApp and createDataTable ignore their arguments and
 * return a failure result built from WeaResultCodeEnum.ERROR, so no app id or table info is ever
 * produced and callers must handle the failure path.
 */
package com.zalmevel.ebuilder.app.api.rest.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.ebuilder.app.api.rest.AppAIRest;
import com.zalmevel.ebuilder.app.api.rest.vo.AppDataCreatedInfo;
import com.zalmevel.ebuilder.app.api.rest.vo.AppDataTableCreateVo;
import com.zalmevel.ebuilder.common.module.app.dto.AppDto;

public class DefaultAppAIRest implements AppAIRest {

    @Override
    public WeaResult<Long> createApp(AppDto appDto) {
        return WeaResult.fail(WeaResultCodeEnum.ERROR,true);
    }

    @Override
    public WeaResult<AppDataCreatedInfo> createDataTable(AppDataTableCreateVo appDataTableCreateVo) {
        return WeaResult.fail(WeaResultCodeEnum.ERROR,true);
    }
}
