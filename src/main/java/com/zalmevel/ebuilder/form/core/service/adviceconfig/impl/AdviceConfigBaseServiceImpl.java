/*
 * Lists advice settings of one type through a single query scoped to the user's tenant.
 */
package com.zalmevel.ebuilder.form.core.service.adviceconfig.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.adviceconfig.AdviceConfigBaseDao;
import com.zalmevel.ebuilder.form.core.dao.adviceconfig.po.AdviceConfigPO;
import com.zalmevel.ebuilder.form.core.service.adviceconfig.AdviceConfigBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class AdviceConfigBaseServiceImpl extends EbBaseServiceImpl<AdviceConfigBaseDao, AdviceConfigPO> implements AdviceConfigBaseService {

    @Override
    public List<AdviceConfigPO> getAdvicesConfigByType(String adviceType, SimpleEmployee user) {
        QueryWrapper<AdviceConfigPO> qw = new QueryWrapper<>();
        // advice_type is matched by its column name, since that condition is added before the
        // switch to lambda; all conditions join with AND, and the rows come back in no set order.
        qw.eq("advice_type", adviceType).lambda().eq(AdviceConfigPO::getTenantKey, user.getTenantKey())
                .eq(AdviceConfigPO::getDeleteType, 0);
        return list(qw);
    }
}
