/*
 * Approval list categories, each holding a numeric id, a short lowercase key, a default Chinese
 * description and a label id. isApproval checks whether an object id belongs to any of these
 * categories.
 */
package com.zalmevel.ebuilder.form.common.entity.approval.enums;

/**
 * 流程类型配置
 */
public enum ApprovalType {

    TODO(54766L, "todo", "待办流程", 212121),
    DONE(151592L, "done", "已办流程", 212122),
    MINE(54768L, "mine", "我提交的流程", 212123),
    SHARE(54770L, "share", "共享给我的流程", 212124),
    ATTENTION(54771L, "attention", "我关注的审流程", 212125),
    SUBORDINATE(54772L, "subordinate", "下属的待办流程", 212126),
    ALL(54773L, "all", "全部流程", 212127),
    DRAFT(54767L, "draft", "草稿流程", 212128),

    ;

    private Long id;
    private String value;
    private String description;
    private long labelId;

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    /**
     * With this constructor, labelId stays 0.
     */
    ApprovalType(Long id, String value, String description) {
        this.id = id;
        this.value = value;
        this.description = description;
    }

    ApprovalType(Long id, String value, String description, long labelId) {
        this.id = id;
        this.value = value;
        this.description = description;
        this.labelId = labelId;
    }

    public Long getId() {
        return id;
    }

    public String value() {
        return this.value;
    }

    public String getDescription() {
        return description;
    }

    public static boolean isApproval(Long objId) {
        for (ApprovalType approvalType : ApprovalType.values()) {
            if (objId.equals(approvalType.getId())) {
                return true;
            }
        }
        return false;
    }


}
