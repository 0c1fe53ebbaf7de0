package com.zalmevel.ebuilder.form.core.service.button;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonActionPO;
import java.util.List;

/**
 * Actions of buttons (ebdf_button_action rows).
 */
public interface ButtonActionBaseService extends EbBaseService<ButtonActionPO> {

    /** Runs each update wrapper in turn. */
    boolean updateBatch(List<UpdateWrapper<ButtonActionPO>> wrappers);
}
