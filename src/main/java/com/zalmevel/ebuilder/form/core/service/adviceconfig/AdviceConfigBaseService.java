/*
 * Service for advice settings, adding a lookup by advice type in the user's tenant.
 */
package com.zalmevel.ebuilder.form.core.service.adviceconfig;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.adviceconfig.po.AdviceConfigPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Advice (extension bean) settings (ebdf_advice_config rows).
 */
public interface AdviceConfigBaseService extends EbBaseService<AdviceConfigPO> {

    /**
     * Only undeleted rows, in no set order.
     */
    List<AdviceConfigPO> getAdvicesConfigByType(String adviceType, SimpleEmployee user);
}
