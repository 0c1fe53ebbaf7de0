/*
 * Gets the associated type for a component key and browser type by handing both values to
 * EbCommonListCommonUtil.
 */
package com.zalmevel.ebuilder.form.extend.service.impl.field;

import com.zalmevel.ebuilder.form.base.service.field.EBFieldExtendService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;

import org.springframework.stereotype.Service;

@Service
public class EBFieldExtendServiceImpl implements EBFieldExtendService {
    @Override
    public String getAssociatedType(String componentKey, String browserType) {
        return EbCommonListCommonUtil.getAssociatedType(componentKey,browserType);
    }
}
