/*
 * Contract through which a third party decides whether the given employee may perform a data
 * operation on the supplied template data, returning true to allow it.
 */
package com.zalmevel.ebuilder.form.client.service.thirdparty;

import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface EBFormThirdPartyAppRPCService {

    /**
     * 主数据第三方触发数据权限校验
     * @param templateDataMap
     * @param dataOperateType 当类型为@DataPermissionTypeEnum.EXPORT时表示的是导入权限的校验，为@DataPermissionTypeEnum.DOWNLOAD时表示的是导出权限的校验
     * @return
     */
    boolean checkDataOperateRight(Map<String, Object> templateDataMap, DataPermissionTypeEnum dataOperateType, SimpleEmployee loginUser);
}
