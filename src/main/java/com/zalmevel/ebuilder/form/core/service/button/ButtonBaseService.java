package com.zalmevel.ebuilder.form.core.service.button;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;

public interface ButtonBaseService extends EbBaseService<ButtonPO> {
}
