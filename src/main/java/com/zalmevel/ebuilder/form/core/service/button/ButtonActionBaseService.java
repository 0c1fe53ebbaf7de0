package com.zalmevel.ebuilder.form.core.service.button;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.service.EbUpdateBatchService;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonActionPO;

/**
 * Actions of buttons (ebdf_button_action rows).
 */
public interface ButtonActionBaseService extends EbBaseService<ButtonActionPO>, EbUpdateBatchService<ButtonActionPO> {

}
