package com.zalmevel.ebuilder.form.view.list.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

/**
 * 列表按钮表
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class EbCommonListFieldActionMul extends BaseEntity {

	/**
	 * Never read or written directly; getIdStr derives the value from getId() each call, so
	 * setting this field has no effect on it.
	 */
	private String idStr;

    /**
     * 按钮名称
     */
	private Object name;

    /**
     * 1：行内  2：显示在外面
     */
	private String actionType;

    /**
     * 条件 定义id
     */
	private String dataruleId;

    /**
     * 条件定义
     */
	private String datarule;

    /**
     * 条件定义信息
     */
	private String conditionTxt;

    /**
     * 1：启用 0：禁用
     */
	private int enable;

    /**
     * 显示顺序
     */
	private int showOrder;

    /**
     * 地址
     */
	private String url;

    /**
     * 使用字段配置
     */
	private String urlType;

    /**
     * 打开方式 1. 内部(1,"当前页打开"),2.外部(2,"新页面打开"), 3:数据提交
     */
    private String openType;
    
    /**
     * 列表字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listFieldId;
    
    /***
     * 字段作为url的id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlFieldId;
    
    /**
     * 按钮弹窗大小
     */
    private float windowSize;
    
    /**
     * 接口路径
     */
    private String interfacePath;
    
    /**
     * 按钮说明，存储实际为EbCommonListMulLanguage格式的json
     */
    private Object desc;
    
    /**
     * Converts getId() on every call; the result depends on what StringUtils.toString returns when
     * getId() is null.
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
	
	/**
     * 是否保留参数
     */
    private String params;
    
    /** 说说插入评论要用 */
    private Integer showReplyNum;
    
    private String littlecardName;
    
    private String littlecardJson;

	/**
	 * The four confirm fields are typed Object, like name, so they can carry localized content.
	 */
	private Object confirmTitle;
	private Object confirmContent;
	private Object confirmTrue;
	private Object confirmFalse;

	private String ecode;
	//是否记录日志
	private Integer enableLog;

    public float getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(float windowSize) {
		this.windowSize = windowSize;
	}

	public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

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

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

	public String getDataruleId() {
		return dataruleId;
	}

	public void setDataruleId(String dataruleId) {
		this.dataruleId = dataruleId;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public Object getDesc() {
		return desc;
	}

	public void setDesc(Object desc) {
		this.desc = desc;
	}

    public Long getListFieldId() {
        return listFieldId;
    }

    public void setListFieldId(Long listFieldId) {
        this.listFieldId = listFieldId;
    }

    public Long getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(Long urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

	public Integer getShowReplyNum() {
		return showReplyNum;
	}

	public void setShowReplyNum(Integer showReplyNum) {
		this.showReplyNum = showReplyNum;
	}

	public String getLittlecardName() {
		return littlecardName;
	}

	public void setLittlecardName(String littlecardName) {
		this.littlecardName = littlecardName;
	}

	public String getLittlecardJson() {
		return littlecardJson;
	}

	public void setLittlecardJson(String littlecardJson) {
		this.littlecardJson = littlecardJson;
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

	public Integer getEnableLog() {
		return enableLog;
	}

	public void setEnableLog(Integer enableLog) {
		this.enableLog = enableLog;
	}
}
