/*
 * Enumerates field and component types, each paired with a string value that getFieldTypeByValue
 * resolves back to a constant. The lookup compares that stored string, not the constant name, and
 * ignores case, so mixed spellings such as "score" or "tabpanel" still match. Some strings are
 * shared by more than one constant, so declaration order decides which constant a lookup yields.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

import java.util.Objects;

/**
 * 字段格式化  - 渲染格式—字段类型
 */
public enum FieldType {
	/**
	 * Each string here is what value() returns and what getFieldTypeByValue matches against, so
	 * changing one changes which inputs resolve to this constant.
	 */
	STRING("String"), DATE("Date"), NUMBER("Number"), TEXT("Text"), TEXTAREA("TextArea"), DATEINTERVAL("DateInterval"), NUMBERCOMPONENT("NumberComponent"), MONEY("Money"), EMAIL("Email"), MOBILE(
			"Mobile"), PHONE("Phone"), DIVIDINGLINE("DividingLine"), SCORE("score"), DATECOMPONENT("DateComponent"), COLUMNPANEL("ColumnPanel"), TABPANEL("tabpanel"), DATATABLE("DataTable"), PARAGRAPH("Paragraph"), BARCOMPONENT("BarComponent"), PIECOMPONENT("PieComponent"), CHARTCOMPONENT(
					"ChartComponent"), TABLESTATCOMPONENT("TableStatComponent"), NUMBERSTATCOMPONENT("NumberStatComponent"), TABLECOMPONENT("TableComponent"), MONITOR("Monitor"), TABLELAYOUT(
							"TableLayout"), TDLAYOUT("TdLayout"), RATY("Raty"), SERIALNUMBER("SerialNumber"),

	POSITIONCOMPONENT("PositionComponent"), EINVOICECOMPONENT("EinvoiceComponent"), TABCONTROL("TabControl"), TBLAYOUT("TbLayout"), IDCARD("IDCard"), PROGRESSBAR("ProgressBar"), FOLD(
			"Fold"), SLIDERCOMPONENT("SliderComponent"), TIMECOMPONENT("TimeComponent"),

	BUTTON("Button"), RADIOBOX("RadioBox"),SelectMultiple("SelectMultiple"),
	CHECKBOX("CheckBox"), SELECT("Select"), COMBOSELECT("ComboSelect"), CASCADER("Cascader"), OPTION("Option"),

	IMAGECOMPONENT("ImageComponent"), ICONCOMPONENT("IconComponent"), FILECOMPONENT("FileComponent"), SIGNATURECOMPONENT("SignatureComponent"),

	RADIOBOXIMG("radioboximg"), CHECKBOXIMG("checkboximg"), IMAGECHECKBOX("ImageCheckBox"), IMAGERADIOBOX("ImageRadioBox"),

	TREESELECT("TreeSelect"), DEPARTMENT("Department"), EMPLOYEE("Employee"), MAINLINE("Mainline"), MAINLINETYPE("MainlineType"), TASK("Task"), DOCUMENT("Document"), WORKFLOW("Workflow"), AGENDACOMPONENT(
			"AgendaComponent"), FORMCOMPONENT("FormComponent"), CUSTOMERCOMPONENT("CustomerComponent"), CLUECOMPONENT("ClueComponent"), ORDERCOMPONENT("OrderComponent"), CONTACTCOMPONENT(
					"ContactComponent"), CHANCECOMPONENT("ChanceComponent"), PRODUCTIONCOMPONENT("ProductionComponent"), CONTRACTCOMPONENT("ContractComponent"), ACTIVITYCOMPONENT(
							"ActivityComponent"), COMPETITORCOMPONENT("CompetitorComponent"), KPIFLOWCOMPONENT("KpiFlowComponent"), QUOTECOMPONENT("QuoteComponent"), ATTENDCOMPONENT("AttendComponent"), MODULECOMPONENT(
									"ModuleComponent"),

	ORKREPORTCOMPONENT("orkreportComponent"),

	MATRIXCOMPONENT("MatrixComponent"), PAAS("PaaS"), EBUILDER("Ebuilder"), ODOCRECEIVECOMPONENT("ODocReceiveComponent"),

	SUBCOMPANY("Subcompany"), WORKREPORTCOMPONENT("WorkreportComponent"),

	RELATEBROWSER("RelateBrowser"), RELATEINTEGRATE("RelateIntegrate"), DATASOURCE("DataSource"), FORMFILED("FormFiled"), TYPESBROWSER("TypesBrowser"),

	CUSTOM("Custom"), CASHBOOK("CashBook"),

	PLACEHOLDER("Placeholder"),

	/**
	 * DOCFLODER stores "DocFolder", so a lookup must pass "DocFolder" in any case to reach it;
	 * passing the constant name itself finds nothing.
	 */
	WORKFLOWNODES("WorkflowNodes"), WORKFLOWPATHBROWSER("WorkflowPathBrowser"), DOCFLODER("DocFolder"), EMPLOYEESCOPE("EmployeeScope"), EMPLOYEEORGANIZATION("EmployeeOrganization"), AUDIORECORD(
			"AudioRecord"), VIDEORECORD("VideoRecord"), SWITCH("Switch"), RELATEODOC("RelateODoc"),

	MOBILEINTERACTION("MobileInteraction"),EMPLOYEESHARE("EmployeeShare"),RESERVE("Reserve"),DRIVINGRECORD("DrivingRecord"),CONTAINER("Container"),

	//地理位置字段：国家 省 市 县
	COUNTRY("Country"),PROVINCE("Province"),CITY("City"), DISTRICT("District"), SOURCECOUNTRY("SourceCountry"), CUSTOMER_BROWSE("CustomerBrowse"), BROWSER("Browser"),

	/**
	 * This constant shares the string "CashBook" with CASHBOOK, which is declared earlier, so
	 * getFieldTypeByValue("cashbook") always returns CASHBOOK and never this constant.
	 */
	@Deprecated
	CashBook("CashBook"),

	/** 关联标签id*/
	RELATETAG("RelateTag"),

	MULTILANGUAGE("MultiLanguage"), // 多语言组件
	FILTER("filter"); //筛选字段类型

	private String value;

	FieldType(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}

	//通过数据源的类型名称 获取当前的字段类型enum
	public static FieldType getFieldTypeByValue(String typeStr) {
		// A null input returns null at once and skips the scan.
		if (Objects.isNull(typeStr)){
			return null;
		}

		// Checks constants in declaration order and returns the first whose stored value equals
		// the input, ignoring case. For example, "customerbrowse" gives CUSTOMER_BROWSE, while
		// "CUSTOMER_BROWSE" matches no value and yields null.
		for (FieldType f : FieldType.values()) {
			if (f.value.equalsIgnoreCase(typeStr)) {
				return f;
			}
		}
		return null;
	}

}
