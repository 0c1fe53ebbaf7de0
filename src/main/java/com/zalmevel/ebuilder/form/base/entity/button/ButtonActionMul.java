/*
 * Holds one action attached to a data button: its kind, the URL or integration it calls, how it
 * opens, confirmation texts, field-edit rules and an execution condition. The id comes from
 * BaseEntity. With NON_NULL inclusion, Jackson drops null reference fields from JSON output, while
 * the primitive int and float fields are always written, as 0 when unset. Every accessor only
 * stores or returns its field except getIdStr, which derives its value from the inherited id.
 * Codes such as actionType, openType and dataSource are strings, so comparisons must use string
 * values like "1", not numbers.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;

import java.util.List;

/**
 * 表-数据按钮-按钮动作(可多条)实体类
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ButtonActionMul extends BaseEntity {

    /**
     * id的字符串形式
     */
    private String idStr;

    /**
     * 按钮名称
     */
    private Object name;

    /**
     * 按钮ID(表-数据按钮id)
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long buttonId;

    /**
     * 按钮动作类型（0-新建 1-编辑 2-详情 3-自定义url 4-高级集成）
     */
    private String actionType;

    /**
     * 数据规则
     */
    private String dataruleId;

    /**
     * 数据规则名称
     */
    private String datarule;

    /**
     * 条件
     */
    private String conditionTxt;

    /**
     * 是否启用
     */
    private int enable;

    /**
     * 展示顺序
     */
    private int showOrder;

    /**
     * 按钮链接类型为custom时的链接地址
     */
    private String url;

    /**
     * 按钮链接打开类型（0-当前页 1-新页面 2-弹框）
     */
    private String openType;

    /**
     * 当高级集成类型（1-表单接口），1-按钮动作需要
     */
    private String interfacePath;

    /**
     * 描述
     */
    private Object desc;

    /**
     * 场景ids
     */
    private String sceneIds;

    /**
     * 场景json
     */
    private String scene;

    /**
     * 参数
     */
    private String params;

    /**
     * 查看表单场景回复列表
     */
    private Integer showReplyNum;

    /**
     * 弹框窗口大小
     */
    private float windowSize;

    /**
     * 链接动态类型字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlFieldId;

    /**
     * 链接类型 URL-自定义URL URLPath-URL路径字段url-访问url字段
     */
    private String urlType;

    /**
     * 高级集成类型 1-表单接口 3-esb
     */
    private String interfaceType;

    /**
     * 执行前确认弹窗提示内容
     */
    private Object confirmTitle;

    /**
     * Like confirmTitle, the body and the two answer texts below are typed Object, so any JSON
     * value can arrive; callers must check the type before treating one as text.
     */
    private Object confirmContent;

    private Object confirmTrue;

    private Object confirmFalse;

    /**
     * esb的ecode
     */
    private String ecode;

    /**
     * ESB集成列表
     */
    private List<ButtonEsbListDto> buttonEsbList;

    /**
     * 0-常规模式（弹框设置字段的） 1-批量模式（弹框批量修改字段值的）
     */
    private String fieldEditType;

    /**
     * 字段编辑配置
     */
    private String fieldEditConfig;

    /**
     * 字段更新方式 1-仅更新为空 2-仅更新不为空 3-全部更新
     */
    private String fieldAssignType;

    /**
     * 数据来源(0 列表页，1 流程流转, 2 客户端，3 审批随单，4 流程督办，5 流程会议，6 流程知会，7 消息中心, 8 流程周期, 9移动端审批列表,10-请求接收,11-流程抄送待处理,12-流程抄送已处理，13-公文下发客户端沟通意见，14-流程已办，15-流程办结)
     */
    private String dataSource;

    /**
     * 转成url是否需要拼接选中的数据ids 1-拼接 0不拼接
     */
    private int executeSelectedDatas;

    /**
     * 日志记录
     */
    private Integer enableLog;


    /**
     * Modal width, height and flatToBottom are free-form strings, so their format is not checked
     * here; when unset they are null and left out of JSON.
     */
    private String modalWidth;
    private String modalHeight;
    private String flatToBottom;

    /**
     * 可执行条件设置-逻辑流
     */
    private JSONObject execLogicFlow;

    /**
     * enableLog is an Integer and can be null, unlike enable, which is a primitive int.
     */
    public Integer getEnableLog() {
        return enableLog;
    }

    public void setEnableLog(Integer enableLog) {
        this.enableLog = enableLog;
    }

    /**
     * Primitive int, so an unset value reads 0, meaning "do not append ids" under the field's own
     * code list, and it is always serialized.
     */
    public int getExecuteSelectedDatas() {
        return executeSelectedDatas;
    }

    public void setExecuteSelectedDatas(int executeSelectedDatas) {
        this.executeSelectedDatas = executeSelectedDatas;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Nullable Integer: null is omitted from JSON, while 0 is written.
     */
    public Integer getShowReplyNum() {
        return showReplyNum;
    }

    public void setShowReplyNum(Integer showReplyNum) {
        this.showReplyNum = showReplyNum;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    /**
     * Written as a JSON string by ToStringSerializer; for example 1234567890123456789 becomes
     * "1234567890123456789", so clients that parse numbers as doubles keep every digit.
     */
    public Long getButtonId() {
        return buttonId;
    }

    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Primitive int with no null state: an action that never had enable set reads 0 and is
     * serialized as 0.
     */
    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * An unset order reads 0 and cannot be told apart from an explicit 0.
     */
    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    /**
     * float, so an unset size reads 0.0 and is always written.
     */
    public float getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(float windowSize) {
        this.windowSize = windowSize;
    }

    public String getDataruleId() {
        return dataruleId;
    }

    public void setDataruleId(String dataruleId) {
        this.dataruleId = dataruleId;
    }

    public String getDatarule() {
        return datarule;
    }

    public void setDatarule(String datarule) {
        this.datarule = datarule;
    }

    public String getConditionTxt() {
        return conditionTxt;
    }

    public void setConditionTxt(String conditionTxt) {
        this.conditionTxt = conditionTxt;
    }

    /**
     * Builds the string from the inherited id on each call and does not read the idStr field;
     * there is no setter for it.
     */
    public String getIdStr() {
        return StringUtils.toString(getId());
    }

    public String getInterfacePath() {
        return interfacePath;
    }

    public void setInterfacePath(String interfacePath) {
        this.interfacePath = interfacePath;
    }

    public Object getDesc() {
        return desc;
    }

    public void setDesc(Object desc) {
        this.desc = desc;
    }

    public String getSceneIds() {
        return sceneIds;
    }

    public void setSceneIds(String sceneIds) {
        this.sceneIds = sceneIds;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Serialized as a string in the same way as buttonId.
     */
    public Long getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(Long urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    /**
     * By the field comments, "1" pairs with interfacePath and "3" with ecode and buttonEsbList;
     * nothing here checks that the matching fields are filled.
     */
    public String getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    public Object getConfirmTitle() {
        return confirmTitle;
    }

    public void setConfirmTitle(Object confirmTitle) {
        this.confirmTitle = confirmTitle;
    }

    public Object getConfirmContent() {
        return confirmContent;
    }

    public void setConfirmContent(Object confirmContent) {
        this.confirmContent = confirmContent;
    }

    public Object getConfirmTrue() {
        return confirmTrue;
    }

    public void setConfirmTrue(Object confirmTrue) {
        this.confirmTrue = confirmTrue;
    }

    public Object getConfirmFalse() {
        return confirmFalse;
    }

    public void setConfirmFalse(Object confirmFalse) {
        this.confirmFalse = confirmFalse;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public List<ButtonEsbListDto> getButtonEsbList() {
        return buttonEsbList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through here.
     */
    public void setButtonEsbList(List<ButtonEsbListDto> buttonEsbList) {
        this.buttonEsbList = buttonEsbList;
    }

    public String getFieldEditType() {
        return fieldEditType;
    }

    public void setFieldEditType(String fieldEditType) {
        this.fieldEditType = fieldEditType;
    }

    public String getFieldEditConfig() {
        return fieldEditConfig;
    }

    public void setFieldEditConfig(String fieldEditConfig) {
        this.fieldEditConfig = fieldEditConfig;
    }

    public String getFieldAssignType() {
        return fieldAssignType;
    }

    /**
     * Holds one of the codes "1", "2" or "3" as a string; any other string is accepted unchanged.
     */
    public void setFieldAssignType(String fieldAssignType) {
        this.fieldAssignType = fieldAssignType;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Codes run from "0" to "15" and are stored as strings, so "10" and 10 are different values.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getModalHeight() {
        return modalHeight;
    }

    public void setModalHeight(String modalHeight) {
        this.modalHeight = modalHeight;
    }

    public String getModalWidth() {
        return modalWidth;
    }

    public void setModalWidth(String modalWidth) {
        this.modalWidth = modalWidth;
    }

    public String getFlatToBottom() {
        return flatToBottom;
    }

    public void setFlatToBottom(String flatToBottom) {
        this.flatToBottom = flatToBottom;
    }

    public JSONObject getExecLogicFlow() {
        return execLogicFlow;
    }

    /**
     * A fastjson JSONObject is a Map, so Jackson writes it as an ordinary JSON object.
     */
    public void setExecLogicFlow(JSONObject execLogicFlow) {
        this.execLogicFlow = execLogicFlow;
    }
}
