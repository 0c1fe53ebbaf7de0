package com.zalmevel.ebuilder.form.core.service.personalization;

import com.zalmevel.ebuilder.form.base.dao.obj.po.PersonalExpPO;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;

public interface PersonalExpBaseService extends EbBaseService<PersonalExpPO> {
}
