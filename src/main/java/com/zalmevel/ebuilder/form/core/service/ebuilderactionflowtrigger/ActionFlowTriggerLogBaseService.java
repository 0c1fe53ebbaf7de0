/*
 * Declares the service for ActionFlowTriggerLogPO rows; it adds nothing to EbBaseService.
 */
package com.zalmevel.ebuilder.form.core.service.ebuilderactionflowtrigger;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.po.ActionFlowTriggerLogPO;

public interface ActionFlowTriggerLogBaseService extends EbBaseService<ActionFlowTriggerLogPO> {
}
