package com.zalmevel.ebuilder.form.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface EbdfDataService extends IService<EbdfData> {

}
