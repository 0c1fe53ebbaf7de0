/*
 * Fixed table of the system buttons, one constant per button. ButtonKey walks values() in
 * declaration order to build its list of all keys, and its map from key to label for the buttons
 * whose type is neither TABLE nor QUICKORDER, so the order and the types chosen here shape both
 * collections. Callers holding a stored key turn it back into a constant with getValue, then read
 * its ButtonType, icon and permission flag from the getters.
 */
package com.zalmevel.ebuilder.form.common.utils.button;

/**
 * The system buttons: key (the constant name), label, button type, icon and whether permissions can be
 * set on them.
 */
public enum ButtonKeyEnum {
    save(0L, "保存", ButtonType.FORM_ADD, "Icon-save", false),
    saveAndCopy(0L, "保存并复制", ButtonType.FORM_ADD, "Icon-copy", false),
    saveAndCreate(0L, "保存并新建", ButtonType.FORM_ADD, "Icon-add-to", false),
    tempSave(0L, "暂存", ButtonType.FORM_ADD, "Icon-save", false),
    cancel(0L, "取消", ButtonType.FORM_ADD, "Icon-cancel", false),
    edit(0L, "编辑", ButtonType.FORM_SHOW, "Icon-edit", true),
    editSave(0L, "保存", ButtonType.FORM_EDIT, "Icon-save", false),
    copy(0L, "复制", ButtonType.COPY, "Icon-copy", true),
    delete(0L, "删除", ButtonType.FORM_SHOW, "Icon-delete", true),
    print(0L, "打印", ButtonType.FORM_SHOW, "Icon-print", true),
    share(0L, "共享", ButtonType.FORM_SHOW, "Icon-share", true),
    follow(0L, "关注", ButtonType.FOLLOW, "Icon-follow", false),
    unfollow(0L, "取消关注", ButtonType.FOLLOW, "Icon-unfollow", false),
    exportPDF(0L, "导出PDF", ButtonType.EXPORTPDF, "Icon-export", true),
    externalShare(0L, "外部分享", ButtonType.EXTERNALSHARE, "Icon-share", true),
    mattersForward(0L, "事项转发", ButtonType.MATTERFORWARD, "Icon-forward", true),
    issueGroupChat(0L, "发起群聊", ButtonType.GROUPCHAT, "Icon-chat", true),
    messageReceiveSet(0L, "消息接收设置", ButtonType.MESSAGERECEIVERSET, "Icon-message", false),
    likeBtn(0L, "点赞", ButtonType.LIKEBTN, "Icon-like", false),
    disLikeBtn(0L, "取消点赞", ButtonType.LIKEBTN, "Icon-dislike", false),
    todoBtn(0L, "待办", ButtonType.TODOBTN, "Icon-todo", false),
    todoListBtn(0L, "待办", ButtonType.TODOBTN, "Icon-todo", false),
    prevData(0L, "上一条", ButtonType.PREVORNEXT, "Icon-left", false),
    nextData(0L, "下一条", ButtonType.PREVORNEXT, "Icon-right", false),
    /**
     * Every constant from here to initializeColumnWidth is TABLE, and quickOrder is QUICKORDER, so
     * ButtonKey.formSystemButton contains none of them; a new list button given any other type
     * would land in that form map.
     */
    tableAdd(0L, "新建", ButtonType.TABLE, "Icon-add-to", true),
    tableDelete(0L, "批量删除", ButtonType.TABLE, "Icon-delete", true),
    tableExp(0L, "导出", ButtonType.TABLE, "Icon-export", true),
    tableImp(0L, "导入", ButtonType.TABLE, "Icon-import", true),
    batchAdd(0L, "批量新建", ButtonType.TABLE, "Icon-add-to", true),
    batchAddSave(0L, "批量保存", ButtonType.TABLE, "Icon-save", false),
    batchEdit(0L, "批量编辑", ButtonType.TABLE, "Icon-edit", true),
    batchEditSave(0L, "批量保存", ButtonType.TABLE, "Icon-save", false),
    batchEditValue(0L, "批量修改", ButtonType.TABLE, "Icon-edit", true),
    batchFollow(0L, "批量关注", ButtonType.TABLE, "Icon-follow", false),
    batchUnfollow(0L, "批量取消关注", ButtonType.TABLE, "Icon-unfollow", false),
    batchMyTags(0L, "我的标签", ButtonType.TABLE, "Icon-tag", false),
    batchPubTags(0L, "公共标签", ButtonType.TABLE, "Icon-tag", true),
    batchShare(0L, "批量共享", ButtonType.TABLE, "Icon-share", true),
    batchPrint(0L, "批量打印", ButtonType.TABLE, "Icon-print", true),
    batchAggregationPrint(0L, "合并打印", ButtonType.TABLE, "Icon-print", true),
    myFollows(0L, "我的关注", ButtonType.TABLE, "Icon-follow", false),
    shareToMe(0L, "共享给我", ButtonType.TABLE, "Icon-share", false),
    personalization(0L, "个性化", ButtonType.TABLE, "Icon-set-up", false),
    initializeColumnWidth(0L, "初始化列宽", ButtonType.TABLE, "Icon-set-up", false),
    quickOrder(0L, "快速排序", ButtonType.QUICKORDER, "Icon-sort", false);

    /**
     * Every constant passes 0L here.
     */
    private final long labelid;
    private final String desc;
    private final ButtonType buttonType;
    private final String icon;
    /**
     * Held as a Boolean but filled from the primitive constructor argument, so getCanSetPermission
     * never returns null.
     */
    private final Boolean canSetPermission;

    ButtonKeyEnum(long labelid, String desc, ButtonType buttonType, String icon, boolean canSetPermission) {
        this.labelid = labelid;
        this.desc = desc;
        this.buttonType = buttonType;
        this.icon = icon;
        this.canSetPermission = canSetPermission;
    }

    public long getLabelid() {
        return labelid;
    }

    public String getDesc() {
        return desc;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public String getIcon() {
        return icon;
    }

    public Boolean getCanSetPermission() {
        return canSetPermission;
    }

    /**
     * The constant of a button key, or null when the key is no system button.
     */
    public static ButtonKeyEnum getValue(String key) {
        // Exact, case-sensitive match on the constant name; unlike valueOf, an unknown or null key
        // yields null instead of throwing.
        for (ButtonKeyEnum value : values()) {
            if (value.name().equals(key)) {
                return value;
            }
        }
        return null;
    }
}
