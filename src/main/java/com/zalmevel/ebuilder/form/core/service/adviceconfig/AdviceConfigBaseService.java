package com.zalmevel.ebuilder.form.core.service.adviceconfig;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.adviceconfig.po.AdviceConfigPO;

public interface AdviceConfigBaseService extends EbBaseService<AdviceConfigPO> {
}
