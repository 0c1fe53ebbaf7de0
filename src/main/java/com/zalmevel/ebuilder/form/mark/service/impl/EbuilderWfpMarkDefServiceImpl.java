/*
 * Spring service for mark definition entities. It adds no members of its own, so every operation
 * comes from EbBaseServiceImpl through EbuilderWfpMarkDefDao.
 */
package com.zalmevel.ebuilder.form.mark.service.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderWfpMarkDefDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkDefEntity;
import com.zalmevel.ebuilder.form.mark.service.EbuilderWfpMarkDefService;

import org.springframework.stereotype.Service;

@Service
public class EbuilderWfpMarkDefServiceImpl extends EbBaseServiceImpl<EbuilderWfpMarkDefDao, EbuilderMarkDefEntity> implements EbuilderWfpMarkDefService {
}
