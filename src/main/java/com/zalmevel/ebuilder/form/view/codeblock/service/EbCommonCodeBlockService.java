package com.zalmevel.ebuilder.form.view.codeblock.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * <p>描述： 列表代码块Service </p>
 */

public interface EbCommonCodeBlockService {
    /**
     * 复制列表代码块
     */
    public void copyCodeBlock(Long oldViewId, Long newViewId, String viewType, SimpleEmployee employee, Long appId);
}
