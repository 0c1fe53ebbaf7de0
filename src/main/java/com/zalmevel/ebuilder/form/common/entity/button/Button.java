package com.zalmevel.ebuilder.form.common.entity.button;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A data button of a form or module (row of ebdf_button): its key, name, type, where it shows,
 * whether it is on, its order, icon, display condition and log settings.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Button extends EBBaseEntity {

    // 名称
    private String name;

    // 名称多语言标签ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;

    // 按钮操作标识, 对应CRUD
    private String buttonKey;

    // 对象ID，对于模块是moduleid，对于表单是vformId
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    //【系统/自定义】0：自定义 1：系统
    private Integer system;

    // 按钮类型, ButtonType 的名称
    private String buttonType;

    // 按钮类型的显示名
    private String buttonTypeSpan;

    // 按钮显示位置, JSON数组
    private String showPosition;

    // 按钮状态 0：关闭 1:开启
    private Integer enable;

    // 按钮排序 从小到大
    private Integer showOrder;

    // 图标路径（未选中）
    private String iconPath;

    // 图标路径（选中）
    private String iconSelectedPath;

    // 是否仅仅显示图标 0-否 1-是
    private Integer onlyIcon;

    // 是否开启条件控制显示隐藏 0：否 1：是
    private Integer conditionEnable;

    // 条件
    private ConditionEditorBsRequest condition;

    // 条件ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    // 操作类型
    private String operateType;

    // 条件数据
    private String conditionData;

    // 系统自带参数
    private String sysParams;

    // 是否支持表单 0-否 1-是
    private Integer supportVform;

    // 第三方标识
    private Integer thirdPartyFlag;

    // 是否开启日志
    private Integer enableLog;

    // 日志信息，如: 将%s的城市变更为%s
    private String logMessage;

    // 日志信息标签ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long logLabelId;

    // 是否开启越权自动控制
    private Integer openPermissionControl;

    // 列表数据过滤类型
    private String listDataFilterType;

    // 二次确定提醒
    private String tipsMessage;

    // 二次确定提醒标签ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long tipsMessageLabelId;

    /**
     * Kept so that JSON parsing, as in EBBaseEntity.convert, can create an empty Button. Declaring
     * the other constructors removes the implicit default one.
     */
    public Button() {
    }

    /**
     * A system button of the given type: the type is stored by its name.
     */
    public Button(String buttonKey, String name, ButtonType buttonType) {
        this.buttonKey = buttonKey;
        this.name = name;
        // Stored as the enum's toString, which is its name unless ButtonType overrides it. objId,
        // system and every other member stay null.
        this.buttonType = buttonType.toString();
    }

    /**
     * Unlike the three-argument constructor, this one takes name before buttonKey; both are
     * Strings, so a swap still compiles. Conditions, icons, log and permission settings stay null.
     */
    public Button(String name, String buttonKey, Long objId, Integer system, String buttonType, String buttonTypeSpan,
                  String showPosition, Integer enable, Integer showOrder) {
        this.name = name;
        this.buttonKey = buttonKey;
        this.objId = objId;
        this.system = system;
        this.buttonType = buttonType;
        this.buttonTypeSpan = buttonTypeSpan;
        this.showPosition = showPosition;
        this.enable = enable;
        this.showOrder = showOrder;
    }
}
