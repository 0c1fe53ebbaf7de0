/*
 * Maps each button action type, identified by its desc string, to the list action type name used
 * for list buttons; two entries (datarule and customInterface) carry no list type.
 * getNListActionType scans every constant in declaration order, compares desc exactly, and falls
 * back to "DatasetEventAction" when nothing matches or the matched entry has no list type. Because
 * of the OBJECT shape, Jackson writes each constant as an object of its getter values instead of
 * the bare constant name.
 */
package com.zalmevel.ebuilder.form.common.entity.button.enums;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.zalmevel.ebuilder.form.common.utils.Util;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ButtonActionTypeEnum {

    /**
     * 服务端执行配置的统一事件类型
     */
    system("system", "DatasetEventAction"),
    /**
     * 新的esb调用类型
     */
    esb("esb", "EbListEsb"),
    /**
     * 打开对应action的url
     */
    openpage("openpage", "EbListNewPage"),
    /**
     * 执行对应的数据规则
     */
    datarule("datarule"),
    /**
     * 执行对应的自定义接口
     */
    customInterface("customInterface"),
    /**
     * 快捷回复弹窗
     */
    reply("reply","EbListReplyComment"),
    /**
     * 打开弹窗二次确认
     */
    confirmBox("confirmBox","EbListIF"),
    /**
     * 执行一段js代码
     */
    jsCode("jsCode","EbJsApi"),
    /**
     * 编辑字段值
     */
    editFieldValue("editFieldValue","EbListEditFieldValue"),
    /**
     * 查看日志
     */
    viewLogs("viewLogs","EbListViewLogs"),
    /**
     * 扫描上传
     */
    ScanUpload("ScanUpload","EbScanUpload"),
    /**
     * 打开第三方会话应用
     */
    OpenWeComSession("OpenWeComSession","EbOpenWeComSession"),
    /**
     * 分享到第三方会话
     */
    ShareToWeComSession("ShareToWeComSession","EbShareToWeComSession"),
    /**
     * 执行逻辑流程
     */
    ExecLogicFlow("ExecLogicFlow", "EbListExecLogicFlow"),
    /**
     * 催办
     */
    urge("urge","urge"),
    ;
    /**
    * 按钮动作类型
    */
    private String desc;
    /**
     * 对应的列表动作类型
     */
    private String nListActionType;

    /**
     * Used by the entries without a list type, so nListActionType stays null and
     * getNListActionType returns the default for them.
     */
    ButtonActionTypeEnum(String desc){
        this.desc = desc;
    }

    ButtonActionTypeEnum(String desc,String nListActionType){
        this.desc = desc;
        this.nListActionType = nListActionType;
    }

    public String getDesc() {
        return desc;
    }

    public String getnListActionType() {
        return nListActionType;
    }

    /**
     * 根据按钮动作类型获取对应的列表动作类型，未匹配时为DatasetEventAction
     */
    public static String getNListActionType(String buttonActionType){
        ButtonActionTypeEnum[] values = ButtonActionTypeEnum.values();
        // The default covers a null argument (equals(null) is false, so there is no exception), an
        // unknown desc, and a matched entry with an empty list type. Examples: "urge" gives
        // "urge", "datarule" gives "DatasetEventAction".
        String nListActionType="DatasetEventAction";
        for (ButtonActionTypeEnum value : values) {
            //匹配的按钮类型有对应的列表类型时设置类型
            if (value.getDesc().equals(buttonActionType) && Util.isNotEmpty(value.getnListActionType())) {
                nListActionType = value.getnListActionType();
                break;//找到对应的类型后返回
            }
        }
        return nListActionType;
    }
}
