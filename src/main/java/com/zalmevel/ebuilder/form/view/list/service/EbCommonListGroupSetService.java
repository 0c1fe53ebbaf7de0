/*
 * Base service for EbCommonListGroupSetPO records that adds no methods of its own.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListGroupSetPO;

public interface EbCommonListGroupSetService extends EbBaseService<EbCommonListGroupSetPO> {
}
