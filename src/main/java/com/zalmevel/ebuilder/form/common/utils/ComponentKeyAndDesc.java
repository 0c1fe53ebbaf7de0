/*
 * Catalogs every form component key, pairing each with a Chinese display name, a label id for
 * localized text and a broader type string. Static predicates group raw key strings into families,
 * such as simple text, option, related-record, file or picture, and administrative-area fields, by
 * comparing the argument with the keys of fixed constants. getEnumByStr is the single reverse
 * lookup, and getDesc, getI18Desc and getType build on it. The key, name, label and type are held
 * in mutable fields of the enum singletons, so a setter call changes what every later lookup and
 * predicate sees across the JVM.
 */
package com.zalmevel.ebuilder.form.common.utils;

import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * Each constant is built with the four-argument constructor, so its label id and type are set;
 * callers look up constants by the componentKey string rather than by the constant name.
 */
public enum ComponentKeyAndDesc {
	/** 通用字符输入框 **/
	Text("Text", "单行文本",135122L, "String"), 
	/** 多行文本 */
	TextArea("TextArea", "多行文本",135123L, "String"), 
	/** 数字 */
	NumberComponent("NumberComponent", "数字",135124L, "Number"),
	/** 金额 */
	Money("Money", "金额",56081L, "Number"),
	/** 邮箱输入框 **/
	Email("Email", "邮箱",54572L,"String"),
	/** 手机输入框 **/
	Mobile("Mobile", "手机",53913L,"String"),
	/** 电话输入框 **/
	Phone("Phone", "电话",53912L,"String"),
	/** 身份证输入框 **/
	IDCard("IDCard", "身份证",135125L,"String"),
	/**
	 * 评分控件
	 */
	Raty("Raty", "评分控件",35529L, "Number"), 
	/**
	 * 图片
	 */
	ImageComponent("ImageComponent", "图片",59825L, "String"),
	/**
	 * 附件
	 */
	FileComponent("FileComponent", "附件",135126L, "String"),
	/**
	 * 单选框
	 */
	RadioBox("RadioBox", "单选框",135127L, "Select"), 
	/**
	 * 复选框
	 */
	CheckBox("CheckBox", "复选框",135128L, "Select"), 
	/** 下拉菜单 */
	Select("Select", "下拉菜单",135129L, "Select"),
	/** 多级下拉 */
	ComboSelect("ComboSelect", "多级下拉",135130L, "ComboSelect"),
	/** 图片单选 */
	radioboximg("radioboximg", "图片单选",135131L, "radioboximg"),
	/** 图片多选 */
	checkboximg("checkboximg", "图片多选",135132L, "checkboximg"),
	/** 图片单选框 */
	ImageRadioBox("ImageRadioBox", "图片单选框",135131L, "ImageRadioBox"),
	/** 图片复选框 */
	ImageCheckBox("ImageCheckBox", "图片复选框",135132L, "ImageCheckBox"),
	/**
	 * 树形
	 */
	TreeSelect("TreeSelect", "树形",135133L, "TreeSelect"), 
	/**
	 * 选项矩阵
	 */
	MatrixComponent("MatrixComponent", "选项矩阵",135134L, "MatrixComponent"),
	/**
	 * 级联
	 */
	Cascader("Cascader", "级联",155994L, "Cascader"), 
	/** 下拉复选框*/
	SelectMultiple("SelectMultiple","下拉复选框",249714L,"Select"),
	/**
	 * 日期
	 */
	DateComponent("DateComponent", "日期",56255L, "Date"), 
	/**
	 * The type equals the key here, so getType("DateInterval") returns "DateInterval";
	 * isDateTimeKey does not include this key.
	 */
	DateInterval("DateInterval", "日期区间",121898L, "DateInterval"), 
	/**
	 * 时间
	 */
	TimeComponent("TimeComponent", "时间",56256L, "String"), 
	/** 人员选择 */
	Employee("Employee", "人员选择",63660L, "Employee"),
	/** 部门选择 */
	Department("Department", "部门选择",135135L, "Department"),
	/**收发文单位*/
	ODocReceiveComponent("ODocReceiveComponent", "收发文单位",135157L, "ODocReceiveComponent"),
	/**分部选择*/
	Subcompany("Subcompany", "分部选择", 135435L,"Subcompany"),
	/** 人员范围选择 */
	EmployeeScope("EmployeeScope", "人员范围选择", 152596L,"EmployeeScope"),
	/** 人员组织多选 */
	EmployeeOrganization("EmployeeOrganization", "人员组织多选", 152597L,"EmployeeOrganization"),
	/** 人力资源条件 */
	EmployeeShare("EmployeeShare", "人力资源条件", 55195L,"EmployeeShare"),
	/** 关联项目 */
	Mainline("Mainline", "关联项目",135136L, "String"), 
	/** 关联任务 */
	Task("Task", "关联任务",135137L, "String"), 
	/** 关联文档 */
	Document("Document", "关联文档",135156L, "String"),
	/** 关联流程 */
	Workflow("Workflow", "关联流程",135138L, "String"), 
	/** 关联日程 */
	AgendaComponent("AgendaComponent", "关联日程",135139L, "String"), 
	/** 关联表单数据 */
	FormComponent("FormComponent", "关联表单数据",109674L, "String"),
	/** 关联客户 */
	CustomerComponent("CustomerComponent", "关联客户", 135140L,"String"), 
	/** 关联线索 */
	ClueComponent("ClueComponent", "关联线索",135141L, "String"), 
	/** 关联订单 */
	OrderComponent("OrderComponent", "关联订单",135142L, "String"), 
	/** 关联联系人 */
	ContactComponent("ContactComponent", "关联联系人",135143L, "String"), 
	/** 关联商机 */
	ChanceComponent("ChanceComponent", "关联商机",135144L, "String"), 
	/** 关联产品 */
	ProductionComponent("ProductionComponent", "关联产品",135145L, "String"), 
	/** 关联合同 */
	ContractComponent("ContractComponent", "关联合同",135146L, "String"), 
	/** 关联活动 */
	ActivityComponent("ActivityComponent", "关联活动",135147L, "String"), 
	/** 关联报价 */
	QuoteComponent("QuoteComponent", "关联报价",135148L, "String"), 
	/** 关联对手 */
	CompetitorComponent("CompetitorComponent", "关联对手",135149L,"String"),
	/** 关联绩效*/
	KpiFlowComponent("KpiFlowComponent", "关联绩效",135150L,"String"),
	/** 关联e-Builder*/
	Ebuilder("Ebuilder", "关联e-Builder",86492L,"String"),
	/**关联报告*/
	WorkreportComponent("WorkreportComponent", "关联报告", 135151L, "String"),
	/**关联考勤*/
	AttendComponent("AttendComponent", "关联考勤",109675L, "String"),
	/**关联浏览 */
	RelateBrowser("RelateBrowser", "关联浏览",135152L, "RelateBrowser"),
	/** 关联标签 */
	RelateTag("RelateTag", "关联标签",255996L, "RelateTag"),
	/** 电子发票 */
	EinvoiceComponent("EinvoiceComponent", "电子发票",135434L,"EinvoiceComponent"),
	/**
	 * Typed "Number", and isNumberField includes it alongside NumberComponent and Money.
	 */
	Monitor("Monitor","运算",135153L,"Number"),
	/**
	 * The key is lowercase; isSimpleText matches "Score" as well because it ignores case, but
	 * getEnumByStr("Score") returns null because it compares exactly.
	 */
	score("score","评分",135154L,"score"),
	SerialNumber("SerialNumber","编号",54639L,"String"),
	/**
	 * The only key with type "Location"; isPosition tests for it without regard to case.
	 */
	PositionComponent("PositionComponent","地理位置",97189L,"Location"),
	ProgressBar("ProgressBar","进度条",114589L,"Number"),
	/**
	 * isPicField treats signatures as pictures, and isMultiSelect includes them as well.
	 */
	SignatureComponent("SignatureComponent", "签名",135155L,"SignatureComponent"),
	ColumnPanel("ColumnPanel","列面板",152948L,"ColumnPanel"),
	tabpanel("tabpanel","选项卡面板",152936L,"tabpanel"),
	DataTable("DataTable","表格数据",22135L,"DataTable"),
	Paragraph("Paragraph", "段落",152943L, "Paragraph"),
	BarComponent("BarComponent","柱状图",95193L,"BarComponent"),
	PieComponent("PieComponent","饼状图",95194L,"PieComponent"),
	ChartComponent("ChartComponent","统计图",21328L,"ChartComponent"),
	TableStatComponent("TableStatComponent","统计",56276L,"TableStatComponent"),
	NumberStatComponent("NumberStatComponent","数字统计",152947L,"NumberStatComponent"),
	TableComponent("TableComponent", "表格", 55625L,"TableComponent"),
	TableLayout("TableLayout","表格布局控件",35536L,"TableLayout"),
	TdLayout("TdLayout", "表格布局td单元格",152938L,"TdLayout"),
	TabControl("TabControl", "标签页",152944L,"TabControl"),
	TbLayout("TbLayout","标签页子标签",152941L,"TbLayout"),
	Fold("Fold", "折叠控件", 35538L,"Fold"),
	SubTableControl("SubTableControl", "子表控件", 152937L,"SubTableControl"),
	SliderComponent("SliderComponent", "轮播控件", 152939L,"SliderComponent"),
	Button("Button", "按钮控件", 152946L,"Button"),
	BaseField("BaseField", "基础字段", 152940L,"BaseField"),
	Container("Container", "容器组件", 152949L,"Container"),
	RelateIntegrate("RelateIntegrate", "关联集成", 152945L,"RelateIntegrate"),
	Switch("Switch", "开关",28561L,"Switch"),
	CashBook("CashBook", "记账本", 152942L,"CashBook"),
	/**
	 * AudioRecord and VideoRecord are counted as files by isFileField but are excluded from
	 * isSimpleFileOrPic.
	 */
	AudioRecord("AudioRecord", "语音",158161L,"AudioRecord"),
	VideoRecord("VideoRecord", "拍视频",144449L,"VideoRecord"),
	/** 关联公文 */
	RelateODoc("RelateODoc", "关联公文",155329L,"RelateODoc"),
	/** 多语言文本 */
	MultiLanguage("MultiLanguage", "多语言文本",291771L,"String"),
	/** 国家选择 */
	Country("Country", "国家",179927L,"Country"),
	/** 省份选择  */
	Province("Province", "省份",179928L,"Province"),
	/** 城市选择 */
	City("City", "城市",179931L,"City"),
	/** 区县选择 */
	District("District", "区县",179930L,"District"),
	/** 模块数据选择 */
	ModuleComponent("ModuleComponent", "关联模块数据", 212400L,"ModuleComponent"),
	/**
	 * No predicate names this key, so it is reachable only through getEnumByStr and the helpers
	 * built on it.
	 */
	PaaS("PaaS","关联PaaS数据", 212401L, "PaaS"),
	/**
	 * Typed "String", yet both isMultiSelect and isRelateField accept it.
	 */
	DataSource("DataSource","外部数据源", 212402L, "String"),
	;

	/** 组件key **/
	private String componentKey;
	/**
	 * Untranslated display name; getI18Desc falls back to it when localization fails.
	 */
	private String desc;
	/**
	 * Id passed to SystemEnv.getHtmlLabelName; with the two-argument constructor it stays null,
	 * and unboxing it in getI18Desc then throws inside the try, so the plain desc is returned.
	 */
	private Long labelId;
	/**
	 * Coarser category returned by getType, for example "Select" for RadioBox, CheckBox, Select
	 * and SelectMultiple.
	 */
	private String type;

	/**
	 * Leaves labelId and type null, so getType(String) would return null rather than the key for a
	 * constant built this way.
	 */
	private ComponentKeyAndDesc(String componentKey, String desc) {
		this.componentKey = componentKey;
		this.desc = desc;
	}

	private ComponentKeyAndDesc(String componentKey, String desc,Long labelId,String type) {
		this.componentKey = componentKey;
		this.desc = desc;
		this.labelId = labelId;
		this.type = type;
	}
	
	/**
	 * 是否是简单文本类型组件。
	 * 
	 * @param componentKey
	 * @return
	 */
	public static Boolean isAllSimpleText(String componentKey) {
		// Extends the nine keys of isSimpleText with SerialNumber, so "SerialNumber" is true here
		// but false there.
		return isSimpleText(componentKey)
				|| SerialNumber.componentKey.equalsIgnoreCase(componentKey);
	}
	
	/**
	 * 是否是简单文本类型组件。
	 * 
	 * @param componentKey
	 * @return
	 */
	public static Boolean isSimpleText(String componentKey) {
		// Each comparison is called on the constant's key, so a null argument makes every test
		// false instead of throwing; TextArea and Monitor are not part of this group.
		return Text.componentKey.equalsIgnoreCase(componentKey)
				|| NumberComponent.componentKey.equalsIgnoreCase(componentKey)
				|| Money.componentKey.equalsIgnoreCase(componentKey)
				|| Email.componentKey.equalsIgnoreCase(componentKey)
				|| Mobile.componentKey.equalsIgnoreCase(componentKey)
				|| Phone.componentKey.equalsIgnoreCase(componentKey)
				|| IDCard.componentKey.equalsIgnoreCase(componentKey)
				|| ProgressBar.componentKey.equalsIgnoreCase(componentKey)
				|| score.componentKey.equalsIgnoreCase(componentKey);
	}

	/**
	 * 判断是否是地理位置控件。
	 * @param componentKey
	 * @return
	 */
	public static Boolean isPosition(String componentKey) {
		return PositionComponent.componentKey.equalsIgnoreCase(componentKey);
	}
	
	/**
	 * 判断是否是关联表单类型字段。
	 * 
	 * @param componentKey
	 * @return
	 */
	public static Boolean isRelFormKey(String componentKey) {
		// Case-insensitive test against five keys; "workflow" matches Workflow, while Document and
		// the customer-related keys are not included.
		return Task.componentKey.equalsIgnoreCase(componentKey)
				|| Mainline.componentKey.equalsIgnoreCase(componentKey)
				|| Workflow.componentKey.equalsIgnoreCase(componentKey)
				|| Ebuilder.componentKey.equalsIgnoreCase(componentKey)
				|| FormComponent.componentKey.equalsIgnoreCase(componentKey);
	}

	/**
	 * 是否是日期时间控件
	 * 
	 * @param componentKey
	 * @return
	 */
	public static boolean isDateTimeKey(String componentKey) {
		// Only DateComponent and TimeComponent count; DateInterval returns false.
		return DateComponent.componentKey.equalsIgnoreCase(componentKey)
				|| TimeComponent.componentKey.equalsIgnoreCase(componentKey);
	}
	
	/**
	 * 是否是多级下拉或者选择类。
	 * 
	 * @param componentKey
	 * @return
	 */
	public static boolean canMatchByNameOption(String componentKey) {
		// Covers the four plain option keys of isOptionKey, plus the two image-choice keys,
		// ComboSelect and MatrixComponent, eight in all, each compared ignoring case.
		return Select.componentKey.equalsIgnoreCase(componentKey)
				|| CheckBox.componentKey.equalsIgnoreCase(componentKey)
				|| RadioBox.componentKey.equalsIgnoreCase(componentKey)
				|| ImageCheckBox.componentKey.equalsIgnoreCase(componentKey)
				|| ImageRadioBox.componentKey.equalsIgnoreCase(componentKey)
				|| ComboSelect.componentKey.equalsIgnoreCase(componentKey)
				|| MatrixComponent.componentKey.equalsIgnoreCase(componentKey)
				|| SelectMultiple.componentKey.equalsIgnoreCase(componentKey);
    }
	
	/**
	 * 是否是下拉选项控件
	 * @param componentKey
	 * @return
	 */
	public static Boolean isOptionKey(String componentKey) {
		// A subset of canMatchByNameOption, without the image, cascading and matrix variants.
		return RadioBox.componentKey.equalsIgnoreCase(componentKey)
				|| CheckBox.componentKey.equalsIgnoreCase(componentKey)
				|| Select.componentKey.equalsIgnoreCase(componentKey)
				|| SelectMultiple.componentKey.equalsIgnoreCase(componentKey);
	}
	
	/**
	 * 是否是允许多选、关联表字段。
	 * 
	 * @return
	 */
	public static Boolean isMultiSelect(String componentKey) {
		// Only the Employee comparison ignores case; every other key must match exactly, so
		// "employee" is accepted but "department" is not.
		return Employee.componentKey.equalsIgnoreCase(componentKey)
				|| Department.componentKey.equals(componentKey)
				|| Select.componentKey.equals(componentKey)
				|| CheckBox.componentKey.equals(componentKey)
				|| RadioBox.componentKey.equals(componentKey)
				|| FileComponent.componentKey.equals(componentKey)
				|| ImageComponent.componentKey.equals(componentKey)
				|| Mainline.componentKey.equals(componentKey)
				|| Task.componentKey.equals(componentKey)
				|| Document.componentKey.equals(componentKey)
				|| Workflow.componentKey.equals(componentKey)
				|| AgendaComponent.componentKey.equals(componentKey)
				|| FormComponent.componentKey.equals(componentKey)
				|| CustomerComponent.componentKey.equals(componentKey)
				|| ClueComponent.componentKey.equals(componentKey)
				|| OrderComponent.componentKey.equals(componentKey)
				|| ContactComponent.componentKey.equals(componentKey)
				|| ChanceComponent.componentKey.equals(componentKey)
				|| ProductionComponent.componentKey.equals(componentKey)
				|| ContractComponent.componentKey.equals(componentKey)
				|| ActivityComponent.componentKey.equals(componentKey)
				|| WorkreportComponent.componentKey.equals(componentKey)
				|| CompetitorComponent.componentKey.equals(componentKey)
				|| KpiFlowComponent.componentKey.equals(componentKey)
				|| QuoteComponent.componentKey.equals(componentKey)
				|| AttendComponent.componentKey.equals(componentKey)
				|| DataSource.componentKey.equals(componentKey) 
				||Ebuilder.componentKey.equals(componentKey)
				||TreeSelect.componentKey.equals(componentKey)
				||ODocReceiveComponent.componentKey.equals(componentKey)
				||RelateBrowser.componentKey.equals(componentKey)
				||ImageRadioBox.componentKey.equals(componentKey)
				||ImageCheckBox.componentKey.equals(componentKey)
				||Subcompany.componentKey.equals(componentKey)
				||EinvoiceComponent.componentKey.equals(componentKey)
				||EmployeeScope.componentKey.equals(componentKey)
				||EmployeeOrganization.componentKey.equals(componentKey)
				||EmployeeShare.componentKey.equals(componentKey)
				||Cascader.componentKey.equals(componentKey)
				||SignatureComponent.componentKey.equals(componentKey)
				||AudioRecord.componentKey.equals(componentKey)
				||VideoRecord.componentKey.equals(componentKey)
				||CashBook.componentKey.equals(componentKey)
				|| RelateODoc.componentKey.equals(componentKey)
				|| Country.componentKey.equals(componentKey)
				|| Province.componentKey.equals(componentKey)
				|| City.componentKey.equals(componentKey)
				|| District.componentKey.equals(componentKey)
				|| SelectMultiple.componentKey.equals(componentKey)
				|| RelateTag.componentKey.equals(componentKey);
	}
	
	/**
	 * Every key accepted here is also accepted by isMultiSelect; this list leaves out option,
	 * file, picture, media, invoice, cash book, area, tag and ODocReceiveComponent keys.
	 */
	public static Boolean isRelateField(String componentKey) {
		// As in isMultiSelect, only the Employee test ignores case.
		return Employee.componentKey.equalsIgnoreCase(componentKey)
				|| Department.componentKey.equals(componentKey)
				|| Mainline.componentKey.equals(componentKey)
				|| Task.componentKey.equals(componentKey)
				|| Document.componentKey.equals(componentKey)
				|| Workflow.componentKey.equals(componentKey)
				|| AgendaComponent.componentKey.equals(componentKey)
				|| FormComponent.componentKey.equals(componentKey)
				|| CustomerComponent.componentKey.equals(componentKey)
				|| ClueComponent.componentKey.equals(componentKey)
				|| OrderComponent.componentKey.equals(componentKey)
				|| ContactComponent.componentKey.equals(componentKey)
				|| ChanceComponent.componentKey.equals(componentKey)
				|| ProductionComponent.componentKey.equals(componentKey)
				|| ContractComponent.componentKey.equals(componentKey)
				|| ActivityComponent.componentKey.equals(componentKey)
				|| WorkreportComponent.componentKey.equals(componentKey)
				|| CompetitorComponent.componentKey.equals(componentKey)
				|| KpiFlowComponent.componentKey.equals(componentKey)
				|| QuoteComponent.componentKey.equals(componentKey)
				|| AttendComponent.componentKey.equals(componentKey)
				|| DataSource.componentKey.equals(componentKey) 
				||Ebuilder.componentKey.equals(componentKey)
				||TreeSelect.componentKey.equals(componentKey)
				||RelateBrowser.componentKey.equals(componentKey)
				||Subcompany.componentKey.equals(componentKey)
				||EmployeeScope.componentKey.equals(componentKey)
				||EmployeeOrganization.componentKey.equals(componentKey)
				||EmployeeShare.componentKey.equals(componentKey)
				|| RelateODoc.componentKey.equals(componentKey);
	}
	
	/**
	 * Exact-match test for the three multi-person selectors; isSimpleHrm covers the single
	 * Employee, Department and Subcompany pickers instead.
	 */
	public static Boolean isHrmMultiSelect(String componentKey) {
		return EmployeeScope.componentKey.equals(componentKey)
				||EmployeeOrganization.componentKey.equals(componentKey)
				||EmployeeShare.componentKey.equals(componentKey);
	}
	/**
	 * Unlike isMultiSelect, Employee is matched exactly here, so "employee" returns false.
	 */
	public static Boolean isSimpleHrm(String componentKey) {
		return Employee.componentKey.equals(componentKey)
				|| Department.componentKey.equals(componentKey)
				|| Subcompany.componentKey.equals(componentKey);
	}
	/** 是否是图片控件 */
	public static Boolean isPicField(String componentKey) {
		return ImageComponent.componentKey.equals(componentKey)||SignatureComponent.componentKey.equals(componentKey);
	}
	/** 是否是附件 */
	public static Boolean isFileField(String componentKey) {
		return FileComponent.componentKey.equals(componentKey)||VideoRecord.componentKey.equals(componentKey)||AudioRecord.componentKey.equals(componentKey);
	}
	/** 是否是图片或文件 */
	public static Boolean isFileOrPicField(String componentKey) {
		// Union of isPicField and isFileField, five keys in total: ImageComponent,
		// SignatureComponent, FileComponent, VideoRecord and AudioRecord.
		return isPicField(componentKey)||isFileField(componentKey);
	}
	/** 简单图片或文件，不能包含多媒体、电子发票 */
	public static Boolean isSimpleFileOrPic(String componentKey) {
		// Narrower than isFileOrPicField: signatures, audio and video are excluded, leaving only
		// ImageComponent and FileComponent.
		return ImageComponent.componentKey.equals(componentKey)||FileComponent.componentKey.equals(componentKey);
	}
	/** 电子发票、记账本 */
	public static Boolean isIncField(String componentKey) {
		return CashBook.componentKey.equals(componentKey)
				||EinvoiceComponent.componentKey.equals(componentKey);
	}
	/** 行政区域相关 */
	public static Boolean isAdministrativeAreaField(String componentKey) {
		return Country.componentKey.equals(componentKey)
				||Province.componentKey.equals(componentKey)
				||City.componentKey.equals(componentKey)
				||District.componentKey.equals(componentKey);
	}
	/** 级联相关 */
	public static Boolean isCascadeField(String componentKey) {
		// Adds Cascader to the four administrative-area keys; the area keys are checked first
		// through isAdministrativeAreaField.
		return isAdministrativeAreaField(componentKey)
				||Cascader.componentKey.equals(componentKey);
	}
	/** 数值相关 */
	public static Boolean isNumberField(String componentKey){
		// Exact-match test; Raty and ProgressBar also carry type "Number" but are not included.
		return NumberComponent.componentKey.equals(componentKey)
				||Monitor.componentKey.equals(componentKey)
				||Money.componentKey.equals(componentKey);
	}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose key equals the
	 * argument, case-sensitively; null or an unknown key ends the loop with no match.
	 */
	public static ComponentKeyAndDesc getEnumByStr(String componentKey) {
		for (ComponentKeyAndDesc allFieldChecker : ComponentKeyAndDesc.values()) {
			if (allFieldChecker.componentKey.equals(componentKey)) {
				return allFieldChecker;
			}
		}
		// Callers such as getDesc, getI18Desc and getType branch on this null rather than
		// receiving an exception.
		return null;
	}

	public String getComponentKey() {
		return componentKey;
	}

	/**
	 * Rewrites the key on the shared constant, which changes getEnumByStr results and every
	 * predicate that compares against this constant.
	 */
	public void setComponentKey(String componentKey) {
		this.componentKey = componentKey;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Returns null for an unknown key, for example getDesc("Unknown"), while getDesc("Money")
	 * yields the stored Chinese name.
	 */
	public static String getDesc(String componentKey) {
		ComponentKeyAndDesc componentKeyAndDesc = getEnumByStr(componentKey);
		if (componentKeyAndDesc != null) {
			return componentKeyAndDesc.getDesc();
		}
		return null;
	}

	/**
	 * Resolves the constant, then asks SystemEnv for the localized label using the stored desc as
	 * the default text.
	 */
	public static String getI18Desc(String componentKey) {
		ComponentKeyAndDesc componentKeyAndDesc = getEnumByStr(componentKey);
		if (componentKeyAndDesc != null) {
			String desc = componentKeyAndDesc.getDesc();
			try {
				// Any exception from the lookup or from unboxing a null labelId is swallowed,
				// leaving desc at its untranslated value.
				desc = SystemEnv.getHtmlLabelName(componentKeyAndDesc.getLabelId().longValue(), desc); 
			} catch (Exception e) {}
			return desc;
		}
		// An unknown key yields null, the same result as getDesc.
		return null;
	}
	public Long getLabelId() {
		return labelId;
	}

	/**
	 * Changes the label id for every later getI18Desc call on this constant.
	 */
	public void setLabelId(Long labelId) {
		this.labelId = labelId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 根据组件类型获取真实类型 如果获取不到 则返回原组件类型
	 * @return
	 */
	public static String getType(String componentKey) {
		// Falls back to the input itself, so getType("Money") gives "Number" while
		// getType("money") gives "money" because the lookup is case-sensitive.
		ComponentKeyAndDesc componentKeyAndDesc = getEnumByStr(componentKey);
		if (componentKeyAndDesc != null) {
			return componentKeyAndDesc.getType();
		}
		return componentKey;
	}
}
