package com.zalmevel.ebuilder.form.sdk.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 自定义按钮-确认弹窗配置+校验条件
 */
@Data
public class NListButtonConfirmConditionData implements Serializable {
    /*确认标题*/
    private String conditionTitle;
    /*确认内容*/
    private String conditionContent;
    /*确定按钮名称*/
    private String confirmBtnText;
    /*取消按钮名称*/
    private String cancelBtnText;
    /*条件描述*/
    private String conditionsText;
    /*条件类型：confirm确定弹窗、condition条件校验*/
    private String conditionType;
}
