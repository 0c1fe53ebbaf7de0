/*
 * Contract for per-page component customisations: saving whole config lists or one component's
 * config under a VisibleScope, reading one back, deleting or reverting by page and terminal type,
 * and flagging entries as outdated by component or layout ids.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCustomEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.VisibleScope;
import java.util.List;
import java.util.Map;

public interface LayoutComponentCustomService {

    /**
     * Returns a boxed Integer, so a caller has to allow for null before unboxing.
     */
    Integer getIsOutdateByClientType(Long userId, Long pageId, String tenantKey, TerminalType clientType);

    void save(Long pageId, List<Map> customConfigList, boolean isNoTenantPage);

    void saveComponent(Long pageId, String compId, String customConfig, boolean isNoTenantPage, Long employeeId, String tenantKey, VisibleScope visibleScope);

    ComponentCustomEntity getCustomConfigConfig(Long pageId, String compId, Long employeeId, String tenantKey, VisibleScope visibleScope);

    void delete(Long pageId, TerminalType clientType, boolean isNoTenantPage);

    void revert(Long pageId, TerminalType clientType, boolean isNoTenantPage);

    void changeDeleteTypeByPageId(Long pageId, Integer deleteType, String tenantKey);

    void changeIsOutdateByCompIds(List<String> compIds, int isOutdate, Long employeeId);

    /**
     * Layout ids arrive as strings here, unlike the Long layout ids used by the other layout
     * services.
     */
    void changeIsOutdateByLayoutIds(List<String> layoutIds, int isOutdate, Long employeeId);
}

