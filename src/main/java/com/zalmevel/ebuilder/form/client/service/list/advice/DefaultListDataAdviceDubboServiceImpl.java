/*
 * Dispatches list data hooks to a ListDataAdvice bean found in the Spring context under the
 * request's adviceBeanName. Each public method resolves the bean first and returns null when no
 * name is given. beforeWhere and beforeQueryMul store the hook's SQL on the request and return it;
 * beforeQuery returns the string itself. afterQuery lets the hook change the request in place and
 * returns that same object.
 */
package com.zalmevel.ebuilder.form.client.service.list.advice;

import com.zalmevel.ebuilder.form.client.service.list.advice.dto.AfterListDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.BeforeListDataAdviceDto;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.context.WeaverSpringContext;

import org.springframework.stereotype.Service;

@Service("ListDataAdviceDubboService")
public class DefaultListDataAdviceDubboServiceImpl implements ListDataAdviceDubboService {

    @Override
    public BeforeListDataAdviceDto beforeWhere(BeforeListDataAdviceDto req) {
        ListDataAdvice bean = getAdviceBean(req.getAdviceBeanName());
        if (bean == null) {
            return null;
        }

        // Overwrites any sql already on the request; a hook that keeps the interface default
        // returns null, which leaves sql null.
        final String sql = bean.beforeWhere(req);
        req.setSql(sql);
        return req;
    }

    @Override
    public BeforeListDataAdviceDto beforeQueryMul(BeforeListDataAdviceDto req) {
        // Calls the hook's beforeQuery, the same call beforeQuery makes, but returns the request
        // rather than the bare string.
        ListDataAdvice bean = getAdviceBean(req.getAdviceBeanName());
        if (bean == null) {
            return null;
        }

        final String sql = bean.beforeQuery(req);
        req.setSql(sql);
        return req;
    }

    @Override
    public String beforeQuery(BeforeListDataAdviceDto req) {
        ListDataAdvice bean = getAdviceBean(req.getAdviceBeanName());
        if (bean == null) {
            return null;
        }

        final String sql = bean.beforeQuery(req);
        return sql;
    }

    @Override
    public AfterListDataAdviceDto afterQuery(AfterListDataAdviceDto req) {
        ListDataAdvice bean = getAdviceBean(req.getAdviceBeanName());
        if (bean == null) {
            return null;
        }

        // The hook returns nothing, so any change to listData or displayData happens directly on
        // req.
        bean.afterQuery(req);
        return req;
    }


    /**
     * An empty name yields null so callers skip the hook. A name missing from the context throws:
     * "x" gives "bean not found：x". A bean of another type fails the cast.
     */
    private static ListDataAdvice getAdviceBean(String beanName) {
        if (Util.isEmpty(beanName)) {
            return null;
        }

        final boolean containsBean = WeaverSpringContext.containsBean(beanName);
        if (!containsBean) {
            throw new RuntimeException("bean not found：" + beanName);
        }
        return (ListDataAdvice) WeaverSpringContext.getBean(beanName);
    }
}
