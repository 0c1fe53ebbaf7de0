package com.zalmevel.ebuilder.form.core.service.watermark;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Watermark settings (ebdf_water_mark rows), one per object and target.
 */
public interface WaterMarkBaseService extends EbBaseService<WaterMarkPO> {

    /** The saved setting of the po's object and target type, or null. */
    WaterMarkPO getByPo(WaterMarkPO po, SimpleEmployee user);

    /** Saves the setting over the one of the same object and target type. */
    WaterMarkPO saveOrUpdate(WaterMarkPO po, SimpleEmployee user);
}
