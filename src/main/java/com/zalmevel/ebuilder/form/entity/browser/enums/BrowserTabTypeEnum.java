/*
 * Fixed descriptors for browse-button tabs. Each holds a string id, display text, a tab type key
 * and a label id, all set by the constructor and read through getters.
 */
package com.zalmevel.ebuilder.form.entity.browser.enums;

/**
 * 浏览按钮的tab页签
 */
public enum BrowserTabTypeEnum
{
    ALL("1", "全部", "all", 54218L),
    RECENT("2", "最近", "recent", 249224L);

    private String id;
    private String content;
    private String tabType;
    private Long labelId;

    BrowserTabTypeEnum(String id, String content, String tabType, Long labelId)
    {
        this.id = id;
        this.content = content;
        this.tabType = tabType;
        this.labelId = labelId;
    }

    public String getId()
    {
        return id;
    }

    public String getContent()
    {
        return content;
    }

    public String getTabType()
    {
        return tabType;
    }

    public Long getLabelId()
    {
        return labelId;
    }

}
