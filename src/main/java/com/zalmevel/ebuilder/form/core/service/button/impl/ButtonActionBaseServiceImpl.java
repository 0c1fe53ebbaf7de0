package com.zalmevel.ebuilder.form.core.service.button.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.button.ButtonActionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonActionPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonActionBaseService;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ButtonActionBaseServiceImpl extends EbBaseServiceImpl<ButtonActionBaseDao, ButtonActionPO> implements ButtonActionBaseService {

    @Override
    public boolean updateBatch(List<UpdateWrapper<ButtonActionPO>> wrappers) {
        boolean ok = true;
        for (UpdateWrapper<ButtonActionPO> wrapper : wrappers) {
            ok &= update(wrapper);
        }
        return ok;
    }
}
