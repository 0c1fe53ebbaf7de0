/*
 * Lists the four layout kinds a page can use; PageVO carries one as layoutType.
 */
package com.zalmevel.ebuilder.common.module.page.enums;

public enum LayoutType {

    /**
     * 栅格布局
     */
    GRID,

    /**
     * 流式布局
     */
    FLOW,

    /**
     * excel文档
     */
    EXCEL,

    /**
     * 场景化
     */
    SCENE

}
