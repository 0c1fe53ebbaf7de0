/*
 * Declares the service for InterfaceCfgPO rows; every operation is inherited.
 */
package com.zalmevel.ebuilder.form.core.service.interfacecfg;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.interfacecfg.po.InterfaceCfgPO;

public interface InterfaceCfgBaseService extends EbBaseService<InterfaceCfgPO> {
}
