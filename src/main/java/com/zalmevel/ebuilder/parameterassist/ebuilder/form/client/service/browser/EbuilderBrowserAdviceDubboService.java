/*
 * Chooses the object id that a browser button returns to the front end, substituting
 * ParamConstant.maxId when none is given.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.browser;

import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.parameterassist.ParamConstant;

/**
 * @Description: 浏览按钮特殊处理dubbo接口
 */
public class EbuilderBrowserAdviceDubboService {

    /**
     * objId为空时返回给前端最大值，代表选择所有
     *
     * @param ebuilderBrowserCustomSearchDto 查询参数
     * @return objId或最大值
     */
    public static String dataAdvice(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto) {
        // An objId that Util.isNotEmpty rejects yields the string "10000000000000000"; otherwise
        // the id is returned in its string form.
        return Util.isNotEmpty(ebuilderBrowserCustomSearchDto.getObjId()) ? Util.null2String(ebuilderBrowserCustomSearchDto.getObjId()) : StringUtils.toString(ParamConstant.maxId);
    }
}
