/*
 * Entry point for customizing browser-field search: dataAdvice receives the search request DTO and
 * returns the result view object.
 */
package com.zalmevel.ebuilder.form.client.service.browser;

import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;

public interface EbuilderBrowserAdviceDubboService {

    /**
     * 检索切面逻辑处理
     */
    EbuilderBrowserSearchVo dataAdvice(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto);

}
