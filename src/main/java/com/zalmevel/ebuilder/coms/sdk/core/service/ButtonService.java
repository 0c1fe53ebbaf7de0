/*
 * Declares the button lookups of a page component: its full button list for a tenant, and the
 * buttons for a row position over given list data.
 */
package com.zalmevel.ebuilder.coms.sdk.core.service;

import com.zalmevel.ebuilder.coms.api.dto.ButtonDto;
import com.zalmevel.ebuilder.coms.api.dto.CommonButtonDto;

import java.util.List;
import java.util.Map;

public interface ButtonService {
    /**
     * 用来拼接和过滤按钮权限
     */
    List<ButtonDto> getButtonList(Long pageId, String compId, String extendParams, String currentTenantKey);

    List<ButtonDto> getButtonListForRow(Long pageId, String compId, CommonButtonDto.PositionType position, List<Map<String, Object>> listData, String extendParams, String currentTenantKey);


}
