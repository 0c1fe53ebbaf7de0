package com.zalmevel.ebuilder.form.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.data.dao.data.EbdfDataDao;
import com.zalmevel.ebuilder.form.service.EbdfDataService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class EbdfDataServiceImpl extends ServiceImpl<EbdfDataDao, EbdfData> implements EbdfDataService {
}
