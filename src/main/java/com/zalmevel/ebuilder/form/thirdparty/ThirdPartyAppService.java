/*
 * Defines the third-party app operations on top of the inherited RPC contract: listing
 * configurable forms, reading the front/back terminal from custom parameter maps, checking for
 * physical tables and third-party apps, and checking menu and data permissions.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import com.zalmevel.ebuilder.form.client.service.thirdparty.EBFormThirdPartyAppRPCService;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface ThirdPartyAppService extends EBFormThirdPartyAppRPCService {

    /**
     * Returns the app's forms that may be configured for the given config type, already narrowed
     * by the terminal search filter.
     */
    public List<ThirdPartyObjVO> getThirdPartyObjVOList(Long appId, ThirdPartyAppConfigType type, SimpleEmployee user, TPSearchDto tpSearchDto);

    public Map<String ,String> getEBFrontParams(Map<String ,String> customParams) ;

    boolean isBack(Long formId, Map<String, Object> customMap, SimpleEmployee user);

    boolean isEbBack(Long formId, Map<String, Object> customMap, SimpleEmployee user);

    boolean isPhysicalTable(Long formId);

    boolean isEbFront(Long formId, Map<String, Object> customMap, SimpleEmployee user);

    /**
     * There are two lookups: one goes through the form's owning app, and the other takes the app
     * id directly.
     */
    boolean isThirdPartyApp(Long formId, String tenantKey);

    boolean isThirdPartyApp(Long appId);

    /**
     * flag selects the check: 1 means a fixed-menu check on the app, and any other value means a
     * check on the business record.
     */
    boolean havaThirdPartyPermission(Long businessId, Long appId, Integer flag, MenuType  funcType, SimpleEmployee user);

    boolean checkDataOperateRight(Map<String, Object> customParam, DataPermissionTypeEnum dataPermissionTypeEnum, SimpleEmployee user);
}
