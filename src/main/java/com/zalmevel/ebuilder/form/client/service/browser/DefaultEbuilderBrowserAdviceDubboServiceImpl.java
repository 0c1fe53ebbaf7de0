/*
 * Resolves a search advice bean from the Spring context by the name carried in the request. It
 * then routes the request to one of three advice methods according to the browser action type. A
 * missing bean name or action type yields null, while a name with no matching bean throws.
 */
package com.zalmevel.ebuilder.form.client.service.browser;

import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.service.browser.advice.EbuilderBrowserSearchAdvice;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.context.WeaverSpringContext;

import org.springframework.stereotype.Service;

/**
 * @Description: 按请求中的切面bean名称分发浏览框检索
 */
@Service("EbuilderBrowserAdviceDubboService")
public class DefaultEbuilderBrowserAdviceDubboServiceImpl implements EbuilderBrowserAdviceDubboService {
    @Override
    public EbuilderBrowserSearchVo dataAdvice(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto) {
        // With no bean name no custom advice applies, so null is returned before the context is
        // queried.
        if (Util.isEmpty(ebuilderBrowserCustomSearchDto.getAdviceBeanName())) {
            return null;
        }
        // Checked first so that an unknown name fails with a RuntimeException naming the bean.
        boolean containsBean = WeaverSpringContext.containsBean(ebuilderBrowserCustomSearchDto.getAdviceBeanName());
        if (!containsBean) {
            throw new RuntimeException("bean not found：" + ebuilderBrowserCustomSearchDto.getAdviceBeanName());
        }
        // The cast throws ClassCastException if the named bean does not implement
        // EbuilderBrowserSearchAdvice.
        EbuilderBrowserSearchAdvice bean = (EbuilderBrowserSearchAdvice) WeaverSpringContext.getBean(ebuilderBrowserCustomSearchDto.getAdviceBeanName());
        BrowserActionType browserActionType = ebuilderBrowserCustomSearchDto.getBrowserActionType();
        // Checked only after the bean lookup, so an unknown bean throws even when the action type
        // is missing.
        if (Util.isEmpty(browserActionType)) {
            return null;
        }
        EbuilderBrowserSearchVo result = new EbuilderBrowserSearchVo();
        switch (browserActionType) {
            // Autocomplete and a plain data fetch share one advice method.
            case browserAutoComplete:
            case getBrowserData:
                result = bean.getBrowserDataAndCompleteData(ebuilderBrowserCustomSearchDto);
                break;
            case getMultBrowserDestData:
                result = bean.getSelectBrowserDatas(ebuilderBrowserCustomSearchDto);
                break;
            case getTotal:
                result = bean.getBrowserDataCount(ebuilderBrowserCustomSearchDto);
                break;
            // Any other action type returns the new, default-constructed EbuilderBrowserSearchVo
            // rather than null.
            default:
                break;
        }
        return result;
    }
}
