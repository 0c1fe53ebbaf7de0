/*
 * Fixed descriptors for the tabs of a form browse button. Each holds an id, display text, a tab
 * type key and a label id. Here the tab type key has the same spelling as the constant name.
 */
package com.zalmevel.ebuilder.form.entity.browser.enums;

/**
 * 浏览按钮的tab页签
 */
public enum FormBrowserTabTypeEnum
{
    EbuilderForm("1", "e-builder表单",  "EbuilderForm", 121072L),
    InterconnectedResources("2", "互通资源",  "InterconnectedResources", 300174L);

    /**
     * Final fields set only by the constructor, so each constant's values cannot change after the
     * class loads.
     */
    private final String id;
    private final String content;
    private final String tabType;
    private final Long labelId;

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

    FormBrowserTabTypeEnum(String id, String content, String tabType, Long labelId)
    {
        this.id = id;
        this.content = content;
        this.tabType = tabType;
        this.labelId = labelId;
    }
}
