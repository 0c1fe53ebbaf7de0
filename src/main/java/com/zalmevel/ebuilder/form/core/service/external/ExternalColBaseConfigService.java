package com.zalmevel.ebuilder.form.core.service.external;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;

public interface ExternalColBaseConfigService extends EbBaseService<ExternalColBaseConfigPO> {
}
