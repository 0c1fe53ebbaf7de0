package com.zalmevel.ebuilder.form.view.list.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.externalShare.MulLanguage;
import lombok.Getter;
import lombok.Setter;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lombok generates accessors for all fields; the explicit fieldConfig accessors replace the
 * generated ones.
 */
@Getter
@Setter
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbCommonListFieldMul {
	
	/**
	 * Every Long id here is serialized as a string to keep precision in JSON clients.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long id;
	
	/**
	 * 显示名称
	 */
	private Object showName;
	
	/**
	 * 字段id
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long fieldId;
	
	/**
	 * 字段类型
	 */
	private String fieldType;

	/**
	 * 组件类型
	 */
	private String componentKey;
	
	/**
	 * 所属列表
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long listId;
	
	/**
	 * 数据对象id
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long objId;
	
	/**
	 * 宽度
	 */
	private Integer width;
	
	/**
	 * Held as a String, separate from the Integer width, and not checked against it.
	 */
	private String widthPercent;
	
	/**
	 * 显示序号
	 */
	private Integer showOrder;
	
	/**
	 * 租户key
	 */
	private String tenantKey;
	
	/**
	 * 链接地址
	 */
	private String hrefLink;
	
	/**
	 * 1地址  2js
	 */
	private String hrefType;
	
	/**
	 * 打开方式
	 */
	private String openType;
	
	/**
	 * 页面宽度：文本编辑框宽度和文本框宽度
	 */
	private Integer pageWidth;
	
	/**
	 * 对齐：left right center
	 */
	private String alignment;
	
	/**
	 * 公式 avg  sum count
	 */
	private String formulaType;
	
	/**
	 * 群公式范围
	 */
	private String formulaRange;
	
	/**
	 * 字段说明
	 */
	private MulLanguage remark;
	
	/**
	 * 固定列  left  right
	 */
	private String fixed;
	
	/**
	 * 1（附件选择）下载按钮；0文档选择  附件上传 多行文本（富文本） 图片上传 二维码 条形码下载按钮；2日期  文档选择 在线调看； -1 无
	 */
	private String batchDownload;
	
	/**
	 * Primitive defaults such as this false and deleteType 0 are always serialized, because
	 * NON_NULL only skips nulls.
	 */
	private boolean canNotLink = false;

	/**
	 * 1 为手机端显示 0不显示
	 */
	private Integer isMobile;

	/**
	 * 是否是分摊字段 0 不是;1 是
	 */
	private Integer isSubForm = 0;

	/**
	 * 分摊表单Id
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long subFormId;

	/**
	 * 分摊表单名称
	 */
	private String subForName;

	/**
	 * 分摊字段列表
	 */
	private List<ListField> subFieldList = Collections.emptyList();
	
	/**
	 * 字段类型转换集合 对应字段 FieldDtl.dsb
	 */
	private String conversionSet;
	
	/**
     * 创建人
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 修改时间
     */
    private Date updateTime;
    
    /**
     * 删除类型
     */
    private int deleteType;

	/**
	 * 关联的字段id（暂时用于字段的联动赋值）
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long complexId;
	
	/**
	 * Starts as an empty mutable map, so reads never see null unless a caller sets null.
	 */
	private Map<String, Object> fieldConfig = new HashMap<String, Object>();

	public Map<String, Object> getFieldConfig() {
		return fieldConfig;
	}

	public void setFieldConfig(Map<String, Object> fieldConfig) {
		this.fieldConfig = fieldConfig;
	}

	/**
	 * 按钮信息
	 */
	private List<EbCommonListFieldActionMul> listFieldActions;
	
	/**
	 * 字段所属的表
	 */
	private String objName;

	/**
	 * 列表是否有按钮
	 */
	private boolean haveActions = false;
	
	/**
	 * 列表配置查询是否是富文本
	 */
	private boolean richEditor;
	/**
	 * 字段名称
	 */
	private String fieldName;
	/**
	 * 是否开启隐藏字段
	 **/
	private Integer hiddenColumn;
	/**
	 * 文字折行设置：强制换行：forceBreakAll、自动换行：autoBreak
	 */
	private String wrapSetting;
	/**
	 * 字段宽度单位
	 */
	private String widthUnit;
	/**
	 * 其他字段属性json串
	 */
	private String otherProperties;
	/**
	 * 是否开启默认链接title 联动时不关联dic
	 */
	private Integer closeDefaultLink;

	/**
	 * 自定义查看明细 1:开启
	 */
	private Integer viewDataDetail;

	/**
	 * 是否可以设置查看明细列
	 */
	private Boolean canSetViewDataDetail;

	/**
	 * Declared here, but this class does not implement Serializable, so Java serialization does
	 * not use it.
	 */
	private static final long serialVersionUID = 1L;
}
