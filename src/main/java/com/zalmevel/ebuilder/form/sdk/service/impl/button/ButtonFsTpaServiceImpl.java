/*
 * Records, per button, whether its third-party app setting is opened, in one config row tied to
 * the button through belongId. saveOrUpdateOpend first checks whether that row exists. If it does,
 * only the opened flag is changed. Otherwise a full row is inserted with the button's type and
 * display order. Repeated calls for the same button therefore only change the flag and the update
 * time.
 */
package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonTpaConfig;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonFsTpaDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonTpaConfigPO;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonFsTpaService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ButtonFsTpaServiceImpl extends EbBaseServiceImpl<ButtonFsTpaDao, ButtonTpaConfigPO> implements ButtonFsTpaService {

    @Autowired
    private ButtonFsTpaDao buttonFsTpaDao;

    @Override
    public void saveOrUpdateOpend(Integer opened, Button button, String tenantKey, Long objId) {
        QueryWrapper<ButtonTpaConfigPO> buttonTpaConfigPOQueryWrapper = new QueryWrapper<>();
        // Only the id column is selected, because the lookup only needs to learn whether a row for
        // this button exists.
        buttonTpaConfigPOQueryWrapper.lambda().select(BaseEntity::getId).eq(ButtonTpaConfigPO::getBelongId, button.getId());
        ButtonTpaConfig buttonTpaConfig = ButtonTpaConfigPO.convert(buttonFsTpaDao.selectOne(buttonTpaConfigPOQueryWrapper), ButtonTpaConfig.class);
        if(Util.isNotEmpty(buttonTpaConfig)){
            UpdateWrapper<ButtonTpaConfigPO> buttonTpaUpdateWrapper = new UpdateWrapper<>();
            buttonTpaUpdateWrapper.lambda().set(ButtonTpaConfigPO::getOpened, opened).set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp())
                            .eq(ButtonTpaConfigPO::getBelongId, button.getId());
            // A null entity makes the update write only the columns set in the wrapper, so tenant,
            // objId, type and order keep their inserted values. The match is by belongId, so every
            // row carrying this button id is changed.
            buttonFsTpaDao.update(null, buttonTpaUpdateWrapper);
        } else {
            // This is the first save for the button. The create and update times come from
            // separate calls, and objId is written only on this path.
            ButtonTpaConfigPO buttonTpaConfigPO = new ButtonTpaConfigPO();
            buttonTpaConfigPO.setId(IdGenerator.generate());
            buttonTpaConfigPO.setCreateTime(DateUtils.getCurrentTimestamp());
            buttonTpaConfigPO.setUpdateTime(DateUtils.getCurrentTimestamp());
            buttonTpaConfigPO.setTenantKey(tenantKey);
            buttonTpaConfigPO.setOpened(opened);
            buttonTpaConfigPO.setBelongId(button.getId());
            buttonTpaConfigPO.setObjId(objId);
            buttonTpaConfigPO.setButtonType(button.getButtonType());
            buttonTpaConfigPO.setShowOrder(button.getShowOrder());
            buttonFsTpaDao.insert(buttonTpaConfigPO);
        }
    }
}
