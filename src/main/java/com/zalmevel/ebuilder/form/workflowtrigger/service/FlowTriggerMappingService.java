/*
 * Service contract for flow trigger id mappings, adding nothing beyond the EbBaseService
 * operations.
 */
package com.zalmevel.ebuilder.form.workflowtrigger.service;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.workflowtrigger.dao.po.FlowTriggerIdMappingPO;

public interface FlowTriggerMappingService extends EbBaseService<FlowTriggerIdMappingPO> {
}
