package com.zalmevel.ebuilder.form.core.service.watermark.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.watermark.WaterMarkBaseDao;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkPO;
import com.zalmevel.ebuilder.form.core.service.watermark.WaterMarkBaseService;
import org.springframework.stereotype.Service;

@Service
public class WaterMarkBaseServiceImpl extends EbBaseServiceImpl<WaterMarkBaseDao, WaterMarkPO> implements WaterMarkBaseService {
}
