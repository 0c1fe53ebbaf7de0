/*
 * Gives list group set records the generic base service operations and adds no methods of its own.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListGroupSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListGroupSetPO;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListGroupSetService;

import org.springframework.stereotype.Service;

/**
 * Registered under the default bean name, unlike the other services here, which set explicit
 * names.
 */
@Service
public class EbCommonListGroupSetServiceImpl extends EbBaseServiceImpl<EbCommonListGroupSetDao, EbCommonListGroupSetPO> implements EbCommonListGroupSetService {

}
