/*
 * Flow node status codes, each with a default Chinese description and an i18n label id.
 * getFlowNode maps an integer code to a constant, and getI18Desc uses that lookup to fetch
 * localized text from SystemEnv. getFlowNodeItemList builds selectable items only for the codes in
 * the display whitelist. Because of the OBJECT shape, Jackson writes each constant through its
 * getters, not as a bare name.
 */
package com.zalmevel.ebuilder.form.common.entity.approval.enums;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.collect.Lists;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 流程节点状态及其多语言描述
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ApprovalNodeEnum {

    DRAFT(0, "草稿", 93078),
    APPROVAL(1, "审批中", 54777),
    REJECT(2, "已退回", 93086),
    NORMAL_ARCHIVE(3, "正常归档", 93087),
    MANDATORY_ARCHIVE(4, "强制归档", 93088),
    OUT_OF_DATE(5, "已作废", 93089),
    PENDING_APPROVE(6, "待提交", 93090),
    STOP(7, "暂停", 128981),
    CANCEL(8, "撤销", 53837),
    DELETE(-99, "已删除", 118783)
    ;


    /**
     * Only codes 0 to 6 are offered as items, so STOP (7), CANCEL (8) and DELETE (-99) never
     * appear in the item list.
     */
    private static final List<Integer> DISPLAY_NODE_LIST = Arrays.asList(0, 1, 2, 3, 4, 5, 6);

    /**
     * This is a linear scan in declaration order that returns the first constant with a matching
     * code. An unknown code such as 9 returns null.
     */
    public static ApprovalNodeEnum getFlowNode(int code) {
        for (ApprovalNodeEnum flowNode : ApprovalNodeEnum.values()) {
            if (flowNode.getCode() == code) {
                return flowNode;
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown code. Otherwise it passes the label id together with the default
     * description to SystemEnv.
     */
    public static String getI18Desc(int code) {
        ApprovalNodeEnum flowNode = getFlowNode(code);
        return flowNode != null ? SystemEnv.getHtmlLabelName(flowNode.getLabelId(), flowNode.getDesc()) : null;
    }


    /**
     * Items follow declaration order. For example, NORMAL_ARCHIVE becomes an item with key "3" and
     * the localized text for label 93087.
     */
    public static List<SimpleItem> getFlowNodeItemList() {
        List<SimpleItem> flowNodeList = Lists.newArrayListWithExpectedSize(values().length);
        for (ApprovalNodeEnum flowNode : ApprovalNodeEnum.values()) {
            int code = flowNode.getCode();
            if(DISPLAY_NODE_LIST.contains(code)) {
                flowNodeList.add(new SimpleItem(StringUtils.toString(Integer.valueOf(code)), getI18Desc(code)));
            }
        }
        return flowNodeList;
    }

    ApprovalNodeEnum() {

    }

    ApprovalNodeEnum(int code, String desc, long labelId) {
        this.code = code;
        this.desc = desc;
        this.labelId = labelId;
    }

    private int code;//代码
    private String desc;//描述
    private long labelId;

    public int getCode() {
        return code;
    }

    /**
     * Changing a code here alters what getFlowNode and the whitelist check match, for all users of
     * this constant.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }
}
