package com.zalmevel.ebuilder.form.client.service.browser.advice;

import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;

/**
 * 建模浏览按钮相关服务实现的通知公共实现逻辑
 */
public interface EbuilderBrowserSearchAdvice {

    /**
     * 根据条件获取浏览按钮相关的值和补充显示相关字段的值
     *
     * @param ebuilderBrowserCustomSearchDto 参数
     * @return 返回值
     */
    EbuilderBrowserSearchVo getBrowserDataAndCompleteData(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto);

    /**
     * 根据条件获取已选浏览按钮数据
     *
     * @param ebuilderBrowserCustomSearchDto 参数
     * @return 返回
     */
    EbuilderBrowserSearchVo getSelectBrowserDatas(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto);


    /**
     * 根据条件获取浏览按钮数据总条数
     *
     * @param ebuilderBrowserCustomSearchDto 参数
     * @return 返回
     */
    EbuilderBrowserSearchVo getBrowserDataCount(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto);

}
