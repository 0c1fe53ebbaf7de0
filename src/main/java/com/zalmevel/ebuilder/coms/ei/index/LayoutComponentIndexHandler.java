/*
 * Contract for layout component index handlers: a version, a historical-data flush reporting
 * success, and prop entities built from a list per user, tenant and module.
 */
package com.zalmevel.ebuilder.coms.ei.index;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import java.util.List;

public interface LayoutComponentIndexHandler {

    String version();

    boolean flushHistoricalData();

    <T> List<LayoutComponentPropEntity> getProps(List<T> list, Long employeeId, String tenantKey, BelongModule module);
}

