/*
 * Declares persistence for ButtonTpaConfigPO records. It inherits the generic EbBaseService
 * operations and adds one method that saves or updates a button's opened state.
 */
package com.zalmevel.ebuilder.form.sdk.service.button;

import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonTpaConfigPO;

public interface ButtonFsTpaService extends EbBaseService<ButtonTpaConfigPO> {

    /**
     * 保存按钮开关状态
     * @param opened
     */
    void saveOrUpdateOpend(Integer opened, Button button, String mainId, Long thirdPartyConfigId);

}
