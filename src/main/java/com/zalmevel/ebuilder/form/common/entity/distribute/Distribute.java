/*
 * Carries the settings of one form distribution used to collect submissions: name, status, due
 * date and limits, login, mobile, email and password checks, background and source display, WeChat
 * share text, short links, layout choice and text label ids. It is a plain holder in which every
 * setter stores its argument unchanged and every getter returns the stored value, with no
 * validation or derived fields. Jackson annotations decide its JSON form: null properties are
 * dropped, Long ids are written as strings, and the due date is written as formatted text.
 */
package com.zalmevel.ebuilder.form.common.entity.distribute;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.sql.Timestamp;

/**
 * NON_NULL leaves out every property whose value is null. Every field here is an object type, so
 * any field never set is absent from the JSON rather than sent as null or zero.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Distribute extends BaseEntity {
    
    /**
     * 关联全局id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 收集名称
     */
    private String shareName;
    
    /**
     * 收集状态(0:进行中;1:已结束)
     */
    private String collectStatus;
    
    /**
     * 收集到期日期
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp dueDate;

    
    /**
     * 收集上限
     */
    private String collectUpperLimit;
    
    /**
     * 特权配置
     */
    private String secondConfigJson;
	
    /**
     * 网页-表单数据填报人填报链接时提示未登录&封闭页
     */
    private Integer showLoginButton;
    
    /**
     * 网页-用户提交后是否可修改
     */
    private Integer dataCanEdit;
    
    /**
     * 收集次数
     */
    private Integer collectCount;
    
    /**
     * 每人提交
     */
    private String everyOnce;

    /**
     * 是否默认收集
     */
    private String isDefault;
    
    /**
     * 验证手机号
     */
    private String showMobile;

    /**
     * 手机号是否必填
     */
    private String mobileReq;

    /**
     * 需要密码
     */
    private String needPwd;

    /**
     * 密码
     */
    private String pwd;

    /**
     * 显示背景图
     */
    private String showWebpic;

    /**
     * 图片链接
     */
    private String webpicUrl;

    /**
     * 来源
     */
    private String showSource;

    /**
     * 类型
     */
    private String sourceType;

    /**
     * 来源标题
     */
    private String sourceTitle;

    /**
     * 来源链接
     */
    private String sourceUrl;

    /**
     * 微信标题
     */
    private String wechatTitle;

    /**
     * 微信描述
     */
    private String wechatDesc;

    /**
     * 微信缩略图
     * 图片链接
     */
    private String wechatImg;

    /**
     * 填报范围
     */
    private String writeScope;

    /**
     * 分享短链
     */
    private String shortUrl;

    /**
     * 网页布局
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long layoutId;

    /**
     * 移动端布局
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long mobileLayoutId;

    /**
     * 填报布局
     */
    private DisLayoutValidType layoutValidType;

    /**
     * 自定义后缀
     */
    private String customShortUrl;
    
    /**
     * 手机号验证
     */
    private String mobileValidate;
    
    /**
     * 邮箱发送验证信息
     */
    private String emailValidate;
    
    /**
     * 邮箱接口帐号名称
     */
    private String emailPubAccount;
    
    /**
     * 第三方平台
     */
    private Integer thirdPartyFlag;
    
    /**
     * 微信标题国际化文本标签id
     */
    @JsonSerialize(using = ToStringSerializer.class)
	private Long wechatTitleLabelId;
    
    /**
     * 微信描述国际化文本标签id
     */
    @JsonSerialize(using = ToStringSerializer.class)
	private Long wechatDescLabelId;
    
    /**
     * 来源标题国际化文本标签id
     */
    @JsonSerialize(using = ToStringSerializer.class)
	private Long sourceTitleLabelId;

    /**
     * ToStringSerializer writes objId as a JSON string, so 1234567890123456789 goes out as
     * "1234567890123456789". This keeps ids above 9007199254740991 exact for JavaScript clients,
     * which would otherwise round them.
     */
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * The web and mobile layouts are held as separate ids, both written as strings. Either one may
     * be null and then simply drops out of the JSON.
     */
    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    public Long getMobileLayoutId() {
        return mobileLayoutId;
    }

    public void setMobileLayoutId(Long mobileLayoutId) {
        this.mobileLayoutId = mobileLayoutId;
    }

    /**
     * Holds one of the two DisLayoutValidType constants or null, and null is omitted from the
     * output.
     */
    public DisLayoutValidType getLayoutValidType() {
        return layoutValidType;
    }

    public void setLayoutValidType(DisLayoutValidType layoutValidType) {
        this.layoutValidType = layoutValidType;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    /**
     * The status is a String, so the documented states are the text values "0" and "1". Compare
     * them as strings, because a numeric 0 will not equal "0".
     */
    public String getCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(String collectStatus) {
        this.collectStatus = collectStatus;
    }

    /**
     * The value is written with the pattern yyyy-MM-dd HH:mm:ss, which has no milliseconds, so a
     * time with 500 ms is sent without them. Because the annotation names no timezone, Jackson
     * formats in the mapper's zone, which is UTC unless configured otherwise. The getter returns
     * the stored Timestamp object itself.
     */
    public Timestamp getDueDate() {
        return dueDate;
    }

    /**
     * Stores the reference passed in, so later changes made to that same Timestamp through setTime
     * also show here.
     */
    public void setDueDate(Timestamp dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * collectCount is an Integer, so null stands for no value and is left out of the JSON, which
     * differs from an explicit 0.
     */
    public Integer getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(Integer collectCount) {
        this.collectCount = collectCount;
    }

    /**
     * everyOnce and the other yes/no style settings below are Strings. This class enforces no
     * format, so any text, including an empty string, is accepted and returned.
     */
    public String getEveryOnce() {
        return everyOnce;
    }

    public void setEveryOnce(String everyOnce) {
        this.everyOnce = everyOnce;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getShowMobile() {
        return showMobile;
    }

    public void setShowMobile(String showMobile) {
        this.showMobile = showMobile;
    }

    public String getMobileReq() {
        return mobileReq;
    }

    public void setMobileReq(String mobileReq) {
        this.mobileReq = mobileReq;
    }

    public String getNeedPwd() {
        return needPwd;
    }

    public void setNeedPwd(String needPwd) {
        this.needPwd = needPwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getShowWebpic() {
        return showWebpic;
    }

    public void setShowWebpic(String showWebpic) {
        this.showWebpic = showWebpic;
    }

    public String getWebpicUrl() {
        return webpicUrl;
    }

    public void setWebpicUrl(String webpicUrl) {
        this.webpicUrl = webpicUrl;
    }

    public String getShowSource() {
        return showSource;
    }

    public void setShowSource(String showSource) {
        this.showSource = showSource;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Here the source title is plain text, and sourceTitleLabelId holds its label id separately.
     * DistributeMul and DistributeSourceMul instead type sourceTitle as Object to carry
     * multilingual values.
     */
    public String getSourceTitle() {
        return sourceTitle;
    }

    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * The WeChat title and description are plain Strings in this class. Their label ids are held
     * in wechatTitleLabelId and wechatDescLabelId, and nothing here keeps the text and the id in
     * step.
     */
    public String getWechatTitle() {
        return wechatTitle;
    }

    public void setWechatTitle(String wechatTitle) {
        this.wechatTitle = wechatTitle;
    }

    public String getWechatDesc() {
        return wechatDesc;
    }

    public void setWechatDesc(String wechatDesc) {
        this.wechatDesc = wechatDesc;
    }

    public String getWechatImg() {
        return wechatImg;
    }

    public void setWechatImg(String wechatImg) {
        this.wechatImg = wechatImg;
    }

    public String getWriteScope() {
        return writeScope;
    }

    public void setWriteScope(String writeScope) {
        this.writeScope = writeScope;
    }
    /**
     * The upper limit is kept as a String. Any numeric check therefore has to parse it elsewhere,
     * and text that is not a number is stored without complaint.
     */
    public String getCollectUpperLimit() {
		return collectUpperLimit;
	}

	public void setCollectUpperLimit(String collectUpperLimit) {
		this.collectUpperLimit = collectUpperLimit;
	}

	/**
	 * The configuration is held as raw text and is not parsed here. Jackson writes it as one
	 * quoted and escaped JSON string, not as a nested object.
	 */
	public String getSecondConfigJson() {
		return secondConfigJson;
	}

	public void setSecondConfigJson(String secondConfigJson) {
		this.secondConfigJson = secondConfigJson;
	}

	/**
	 * showLoginButton and dataCanEdit are Integer flags with no codes defined in this class. A
	 * null value is omitted from the JSON.
	 */
	public Integer getShowLoginButton() {
		return showLoginButton;
	}

	public void setShowLoginButton(Integer showLoginButton) {
		this.showLoginButton = showLoginButton;
	}

	public Integer getDataCanEdit() {
		return dataCanEdit;
	}

	public void setDataCanEdit(Integer dataCanEdit) {
		this.dataCanEdit = dataCanEdit;
	}

	/**
	 * shortUrl and customShortUrl are independent fields, and this class neither builds one from
	 * the other nor checks that they agree.
	 */
	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public String getCustomShortUrl() {
		return customShortUrl;
	}

	public void setCustomShortUrl(String customShortUrl) {
		this.customShortUrl = customShortUrl;
	}

	public String getMobileValidate() {
		return mobileValidate;
	}

	public void setMobileValidate(String mobileValidate) {
		this.mobileValidate = mobileValidate;
	}

	public String getEmailValidate() {
		return emailValidate;
	}

	public void setEmailValidate(String emailValidate) {
		this.emailValidate = emailValidate;
	}

	public String getEmailPubAccount() {
		return emailPubAccount;
	}

	public void setEmailPubAccount(String emailPubAccount) {
		this.emailPubAccount = emailPubAccount;
	}

	/**
	 * thirdPartyFlag is an Integer whose codes are not defined in this class, and a null value is
	 * dropped from the JSON.
	 */
	public Integer getThirdPartyFlag() {
		return thirdPartyFlag;
	}

	public void setThirdPartyFlag(Integer thirdPartyFlag) {
		this.thirdPartyFlag = thirdPartyFlag;
	}

	/**
	 * The three label ids are Longs written as JSON strings, like objId. Each stays null and
	 * absent from the JSON until it is set.
	 */
	public Long getWechatTitleLabelId() {
		return wechatTitleLabelId;
	}

	public void setWechatTitleLabelId(Long wechatTitleLabelId) {
		this.wechatTitleLabelId = wechatTitleLabelId;
	}

	public Long getWechatDescLabelId() {
		return wechatDescLabelId;
	}

	public void setWechatDescLabelId(Long wechatDescLabelId) {
		this.wechatDescLabelId = wechatDescLabelId;
	}

	public Long getSourceTitleLabelId() {
		return sourceTitleLabelId;
	}

	public void setSourceTitleLabelId(Long sourceTitleLabelId) {
		this.sourceTitleLabelId = sourceTitleLabelId;
	}
	
}
