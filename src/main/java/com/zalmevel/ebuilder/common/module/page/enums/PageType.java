/*
 * Enumerates page kinds, each paired with a text and a numeric label id that together decide what
 * getText returns.
 */
package com.zalmevel.ebuilder.common.module.page.enums;

import com.zalmevel.common.i18n.label.SystemEnv;

public enum PageType {
    /**
     * 新建布局
     */
    LAYOUT_ADD("新建布局", 55781),

    /**
     * 编辑布局
     */
    LAYOUT_EDIT("编辑布局", 55782),

    /**
     * 显示布局
     */
    LAYOUT_VIEW("显示布局", 87815),

    /**
     * 搜索页面
     */
    SEARCH(null, 0L),
    /**
     * 查询页面
     */
    PAGE(null, 0L),
    /**
     * 快速访问链接id
     */
    LINK(null, 0L),
    /**
     * 工作流程表单页面
     */
    WORKFLOW(null, 0L),
    /**
     * 报表页面
     */
    REPORT(null, 0L),
    /**
     * 日历|事项页面
     */
    CALENDAR(null, 0L),
    /**
     * 流式看板页面
     */
    BOARD(null, 0L),

    /**
     * 空白页
     */
    EMPTY(null, 0L),

    /**
     * 系统页面
     */
    SYSTEMPAGE("SYSTEMPAGE", 0L),

    /**
     * 画布视图页面
     */
    VIEWPORT("VIEWPORT", 0L);

    private final String text;
    private final long labelId;

    private PageType(String str, long labelId) {
        text = str;
        this.labelId = labelId;
    }

    public String getText() {
        // Only LAYOUT_ADD, LAYOUT_EDIT and LAYOUT_VIEW have nonzero ids, so only they go through
        // SystemEnv.getHtmlLabelName with their id and text. Every other constant returns text as
        // stored, so SEARCH gives null while VIEWPORT gives "VIEWPORT".
        return labelId != 0L ? SystemEnv.getHtmlLabelName(labelId, text) : text;
    }

}
