package com.zalmevel.ebuilder.form.core.service.personalization.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.base.dao.obj.PersonalExpBaseDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.PersonalExpPO;
import com.zalmevel.ebuilder.form.core.service.personalization.PersonalExpBaseService;
import org.springframework.stereotype.Service;

@Service
public class PersonalExpBaseServiceImpl extends EbBaseServiceImpl<PersonalExpBaseDao, PersonalExpPO> implements PersonalExpBaseService {
}
