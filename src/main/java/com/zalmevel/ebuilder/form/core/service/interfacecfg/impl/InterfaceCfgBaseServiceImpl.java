/*
 * Spring service binding InterfaceCfgPO rows to InterfaceCfgBaseDao through EbBaseServiceImpl,
 * with no behaviour of its own.
 */
package com.zalmevel.ebuilder.form.core.service.interfacecfg.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.interfacecfg.InterfaceCfgBaseDao;
import com.zalmevel.ebuilder.form.core.dao.interfacecfg.po.InterfaceCfgPO;
import com.zalmevel.ebuilder.form.core.service.interfacecfg.InterfaceCfgBaseService;
import org.springframework.stereotype.Service;

@Service
public class InterfaceCfgBaseServiceImpl extends EbBaseServiceImpl<InterfaceCfgBaseDao, InterfaceCfgPO> implements InterfaceCfgBaseService {
}
