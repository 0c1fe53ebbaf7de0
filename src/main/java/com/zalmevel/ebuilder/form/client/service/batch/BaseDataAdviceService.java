/*
 * Dispatches an advice request to a Spring bean named in the request, calling the bean's
 * eventAdvice when the event flag is set and dataAdvice otherwise.
 */
package com.zalmevel.ebuilder.form.client.service.batch;

import com.zalmevel.ebuilder.form.client.service.batch.advice.BaseDataAdvice;
import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseAdviceDto;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.context.WeaverSpringContext;

public class
BaseDataAdviceService {

    /**
     * Returns the same request object, so any fields the bean changes reach the caller.
     */
    public static <T extends BaseAdviceDto> T getBaseImportDataAdviceDto(T req) {
        // A request with no bean name gets null back, not the request, and no bean runs.
        if (Util.isEmpty(req.getAdviceBeanName())){
            return null;
        }
        // 取 ":" 前的部分作为 bean 名称
        String beanName = req.getAdviceBeanName().split(":")[0];
        // A name that is set but matches no bean fails fast with a RuntimeException carrying the
        // name.
        boolean containsBean = WeaverSpringContext.containsBean(beanName);
        if (!containsBean) {
            throw new RuntimeException("bean not found\uff1a" + beanName);
        }
        // The unchecked cast fails with ClassCastException if the bean does not implement
        // BaseDataAdvice.
        BaseDataAdvice<T> bean = (BaseDataAdvice<T>) WeaverSpringContext.getBean(beanName);
        // The flag decides the hook.
        if (req.isEvent()){
            bean.eventAdvice(req);
        }else {
            bean.dataAdvice(req);
        }
        return req;
    }
}
