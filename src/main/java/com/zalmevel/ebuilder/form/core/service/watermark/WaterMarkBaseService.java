package com.zalmevel.ebuilder.form.core.service.watermark;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkPO;

public interface WaterMarkBaseService extends EbBaseService<WaterMarkPO> {
}
