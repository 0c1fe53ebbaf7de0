package com.zalmevel.ebuilder.form.common.entity.button;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import lombok.Data;
import lombok.EqualsAndHashCode;


/**
 * An action of a data button (row of ebdf_button_action): the button it belongs to, its order and
 * switch, how it opens, its integration settings and the label ids of its texts. Name, type, url,
 * description and confirm texts are the common action members of BaseAction.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ButtonAction extends BaseAction {

    // 按钮ID(表-数据按钮id)
    @JsonSerialize(using = ToStringSerializer.class)
    private Long buttonId;

    // 是否启用
    private int enable;

    // 展示顺序
    private int showOrder;

    // 链接打开类型（0-当前页 1-新页面 2-弹框）
    private String openType;

    // 弹框窗口大小
    private float windowSize;

    // 弹框宽、高，平铺到底部
    private String modalWidth;

    private String modalHeight;

    private String flatToBottom;

    // 链接类型 URL-自定义URL URLPath-URL路径字段 url-访问url字段
    private String urlType;

    // 链接所属应用ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlAppId;

    // 高级集成类型 1-表单接口 3-esb
    private String interfaceType;

    // 表单接口路径
    private String interfacePath;

    // 场景ids
    private String sceneIds;

    // 场景json
    private String scene;

    // esb的ecode
    private String ecode;

    // 数据规则
    private String datarule;

    // 数据来源
    private String dataSource;

    // 字段更新方式 1-仅更新为空 2-仅更新不为空 3-全部更新
    private String fieldAssignType;

    // 查看表单场景回复列表
    private Integer showReplyNum;

    // 可执行条件设置-逻辑流
    private JSONObject execLogicFlow;

    // 多语言标签ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long actionNameLabelId;

    /**
     * Like the other label ids here, it is written to JSON as a string by ToStringSerializer, so
     * ids above 2^53 reach JavaScript clients intact.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long interfaceDescLabelId;

    /**
     * These are the labels of the confirm texts that BaseAction holds: confirmTitle,
     * confirmContent, confirmTrue and confirmFalse, in that order.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long confirmTitleLabelId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long confirmContentLabelId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long confirmTrueLabelId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long confirmFalseLabelId;
}
