package com.zalmevel.ebuilder.form.base.service.ebuilderextend;

import com.zalmevel.ebuilder.form.base.dao.ebuilderextend.po.EbuilderExtendPO;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;

/**
 * <p>
 * 对象拓展信息表 服务类
 * </p>
 *
 */
public interface EbuilderExtendService extends EbBaseService<EbuilderExtendPO> {

}
