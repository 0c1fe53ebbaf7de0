/*
 * Service type for SetTopRuleBasePO rows, adding nothing to the generic EbBaseService operations.
 */
package com.zalmevel.ebuilder.form.core.service.list.toprule;

import com.zalmevel.ebuilder.form.core.dao.list.toprule.po.SetTopRuleBasePO;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;

public interface SetTopRuleBaseService extends EbBaseService<SetTopRuleBasePO> {
}
