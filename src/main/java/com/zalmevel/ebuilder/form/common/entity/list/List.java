/*
 * Holds the stored settings of one list view, from its owner object, paging, grouping and search
 * to card layout, batch editing and its custom buttons, as a plain bean that Jackson turns into
 * JSON and back and that Java serialization can write out. Its accessors pass values in and out
 * unchanged, except setEnableSpreadTop, which turns null into 0. The class-level annotations leave
 * null properties out of the JSON and, when reading, skip properties this class does not declare,
 * so a payload with extra keys still binds.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;

import java.io.Serializable;
import java.util.Date;

/**
 * 列表模型
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class List implements Serializable {

	/**
	 * Fixed stream version for Java serialization; if it changes, bytes written with the old value
	 * fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Written as a JSON string, so a 64-bit id such as 9007199254740993 (2^53 + 1) keeps its last
	 * digit for readers that parse numbers as doubles, which would round it to 9007199254740992.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long id;
	
	private String tenantKey;

	/**
	 * Primitive int starting at 0, so it is never null: NON_NULL never drops it, it always appears
	 * in the JSON, and a payload without it leaves the value at 0.
	 */
	private int totalNum = 0;

	/**
	 * Also written as a string, as are creator, conditionId, groupField, supField, nameLabelId and
	 * viewDescribeLabelId below.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long objId;

	private String name;

	@JsonSerialize(using = ToStringSerializer.class)
	private Long creator;

	/**
	 * Under Jackson's default settings a Date is written as a number of epoch milliseconds, not as
	 * text; a differently configured mapper can change that, and the same applies to updateTime.
	 */
	private Date createTime;

	/**
	 * This and the other Integer settings are boxed, so null (never set) stays distinct from 0 and
	 * is left out of the JSON, whereas the int fields totalNum, deleteType and processed always
	 * appear.
	 */
	private Integer pageSize;

	/**
	 * Held as text, together with isDelete and isSaved, so JSON carries the values quoted and Java
	 * checks must compare strings with equals rather than numbers or ==.
	 */
	private String isDefault;

	private String isDelete;

	private String isSaved;

	@JsonSerialize(using = ToStringSerializer.class)
	private Long conditionId;

	private String conditionText;

	private Integer enableGroup;

	@JsonSerialize(using = ToStringSerializer.class)
	private Long groupField;

	private Date updateTime;

	/**
	 * Primitive like totalNum: always written to the JSON, 0 until set.
	 */
	private int deleteType;

	@JsonSerialize(using = ToStringSerializer.class)
	private Long supField;

	/**
	 * Written out as java.util.List because this class is itself named List and hides the JDK type
	 * inside this file; listActions below does the same.
	 */
	private java.util.List<Field> ebuilderFields;

	/**
	 * Primitive as well, so it defaults to 0 and is never omitted from the JSON.
	 */
	private int processed;
	private Integer hasOldPage;

	private Integer commonSearch;
	private Integer colorShowType;//列表颜色显示设置(0:不显示，1：标题行，2单元格)
	private String statisticsPosition;//列表统计获取位置（json，src=列表页面取当前行表单数据，optionLabel为下拉框转义文本）
	private Integer openChildList;//是否开启打开打开子列表（0 不开启 1 开启）
	private Integer expandLevel;//打开子列表层级
	private Integer expandNumLimit;//展开子列表的最大条数
	private String isShowFollow;//是否显示跟踪列表, 0: 不显示；1: 显示
	private Integer isNoPermissionList;//分组自定义列表属性(null或0：没有分组需要变更布局，1有分组需要变更为三行结构)
	private Integer setTop;//是否开启列表置顶
	private String setTopType;//列表置顶方式
	private String listModeType;//列表模式（0-列表 1-卡片）
	private Integer gridRow;//卡片行数
	private Integer gridCol;//卡片列数
	private String gridWidthType;// 卡片宽度类型 1:自适应 2:自定义 3:充满
	private Integer gridWidth;
    private Integer gridHeight;//卡片高度
    private String gridShowColumn;//展示数据项目
	private Integer readState;//已读,未读列表标识（0：未查看过、 1：已查看过）
	private Integer hideCheckbox;//自定卡片中是否隐藏复选框（0，没有隐藏，1隐藏）
	private Integer batchEdit;//是否支持批量编辑（0：未配置、 1：已配置）
	private String batchEditFields;//批量编辑字段
	private Integer batchAdd;//是否开启复制并新建（0：未开启、 1：开启）
	private String batchAddFields;//复制并新建新增字段
	private Integer batchEditValue;//是否维护数据与流程（0：否、 1：是）
	/**
	 * Kept as raw text: this class neither parses nor checks it, so whatever string is set passes
	 * through unchanged; statisticsPosition and smartAnalyseJson are handled the same way.
	 */
	private String conditionData;//高级搜索条件数据(json格式字符串)
	private Integer operatColumnFixation;//是否固定操作栏
	private String mergeColumnInfo;//合并列信息
	private Integer subFormMain;//是否主明细行显示
	private java.util.List<ListAction> listActions;//列表自定义按钮事件
	private String smartAnalyseJson;//列表快捷分析配置
	private Integer hasMerge;//列表是否存在合并行
	private Integer showTitle;//列表页面时title显示自定义还是列表名：1为自定义
	private String describe;//列表描述
	/**
	 * Boxed Boolean with three states: null means not set and is left out of the JSON, which is
	 * not the same as an explicit false.
	 */
	private Boolean statisticsManualLoad;//统计区域的手动加载 true 是 false 否
	private Integer dataRangeType;//数据范围 【1:全部; 2:个人数据; 3: 仅我的相关数据】
	private Integer thirdPartyFlag;// 该列表第三方接口标识(null和0普通列表，1第三方列表)
	private String gridHeightType;//卡片高度类型 1:自适应 2:自定义
	/**
	 * Although an Integer, ToStringSerializer writes it as a JSON string, so 1 goes out as "1",
	 * while null is still omitted.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Integer searchRelationEnable;//是否开启联动筛选
	private Integer enablePrefixColumn;//是否在列表左侧显示首字母筛选区域
	/**
	 * Starts as null; only setEnableSpreadTop maps null to 0, so an instance whose setter was
	 * never called still returns null from the getter and must not be unboxed without a check.
	 */
	private Integer enableSpreadTop;//（默认false：为置顶状态跟随字段正序方向浮动排列；true：为固定在最顶端）
	private Integer hideFilterField;//未选中隐藏搜索项
	private Integer noneOfShow;//空白状态展示
	private String fixedCol;//拖动汇总区域后冻结列
	private Integer fixedColCount;//底部冻结多列替换拖动汇总区域后冻结列方案
	private Integer defaultDisplayEditModal;//默认显示到表单编辑视窗
	private Integer hideSwitchButton;//隐藏小卡片切换按钮
	/**
	 * Written as a string in the same way as searchRelationEnable, so 0 goes out as "0".
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Integer manualFilter;
	private Integer fieldChooseWidthFixation;//字段筛选器加长
	@JsonSerialize(using = ToStringSerializer.class)
	private Long nameLabelId;
	@JsonSerialize(using = ToStringSerializer.class)
	private Long viewDescribeLabelId;
	private String multiTables;
	/**
	 * An enum value; Java serialization stores it by constant name, so renaming a constant of
	 * EBListType stops stored instances holding that name from reading back.
	 */
	private EBListType viewType;
	private Integer needOtherCustom;   //其他界面是否个性化定制 0-不处理 1-覆盖 2-追加
	private String hiddenFieldsForOther;
	private String expandPageType;//子列表打卡界面
	private Integer groupEnableCount;//分组是否开启计数
	/**
	 * Unlike the other Long ids in this class it has no ToStringSerializer, so it is written as a
	 * plain JSON number.
	 */
	private Long subformId;//列表被子表单使用的子表单ID
	private Integer needHidden;//删除时是否需要进入回收站


	public Integer getManualFilter() {
		return manualFilter;
	}

	public void setManualFilter(Integer manualFilter) {
		this.manualFilter = manualFilter;
	}

	public java.util.List<ListAction> getListActions() {
		return listActions;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getListActions; null is stored and then omitted from the JSON.
	 */
	public void setListActions(java.util.List<ListAction> listActions) {
		this.listActions = listActions;
	}

	public String getConditionData() {
		return conditionData;
	}
	public void setConditionData(String conditionData) {
		this.conditionData = conditionData;
	}
	public Integer getBatchEditValue() {
		return batchEditValue;
	}
	public void setBatchEditValue(Integer batchEditValue) {
		this.batchEditValue = batchEditValue;
	}
	/**
	 * Static, so Jackson does not treat it as a bean property and serialVersionUID never appears
	 * in the JSON.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public Integer getReadState() {
		return readState;
	}
	public void setReadState(Integer readState) {
		this.readState = readState;
	}
	/**
	 * Carries the same string serializer as the field, so the id goes out as "123" rather than 123
	 * whichever of the two Jackson picks up.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getId() {
		return id;
	}
	@JsonSerialize(using = ToStringSerializer.class)
	public void setId(Long id) {
		this.id = id;
	}
	public String getTenantKey() {
		return tenantKey;
	}
	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public Long getObjId() {
		return objId;
	}
	public void setObjId(Long objId) {
		this.objId = objId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getCreator() {
		return creator;
	}
	public void setCreator(Long creator) {
		this.creator = creator;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * Jackson takes the JSON name isDefault from this getter, so the key keeps its is prefix;
	 * isDelete, isSaved, isShowFollow and isNoPermissionList follow the same pattern.
	 */
	public String getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
	public String getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}
	public String getIsSaved() {
		return isSaved;
	}
	public void setIsSaved(String isSaved) {
		this.isSaved = isSaved;
	}
	public Long getConditionId() {
		return conditionId;
	}
	public void setConditionId(Long conditionId) {
		this.conditionId = conditionId;
	}
	public String getConditionText() {
		return conditionText;
	}
	public void setConditionText(String conditionText) {
		this.conditionText = conditionText;
	}
	public Long getGroupField() {
		return groupField;
	}
	public void setGroupField(Long groupField) {
		this.groupField = groupField;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public int getDeleteType() {
		return deleteType;
	}
	public void setDeleteType(int deleteType) {
		this.deleteType = deleteType;
	}
	public Long getSupField() {
		return supField;
	}
	public void setSupField(Long supField) {
		this.supField = supField;
	}
	/**
	 * Returns the stored list itself, or null if none was set; edits made through it change this
	 * object.
	 */
	public java.util.List<Field> getEbuilderFields() {
		return ebuilderFields;
	}
	public void setEbuilderFields(java.util.List<Field> ebuilderFields) {
		this.ebuilderFields = ebuilderFields;
	}
	public int getProcessed() {
		return processed;
	}
	public void setProcessed(int processed) {
		this.processed = processed;
	}
	public Integer getCommonSearch() {
		return commonSearch;
	}
	public void setCommonSearch(Integer commonSearch) {
		this.commonSearch = commonSearch;
	}

	public Integer getHideFilterField() {
		return hideFilterField;
	}

	public void setHideFilterField(Integer hideFilterField) {
		this.hideFilterField = hideFilterField;
	}

	public Integer getNoneOfShow() {
		return noneOfShow;
	}

	public void setNoneOfShow(Integer noneOfShow) {
		this.noneOfShow = noneOfShow;
	}

	public Integer getHasOldPage() {
		return hasOldPage;
	}
	public void setHasOldPage(Integer hasOldPage) {
		this.hasOldPage = hasOldPage;
	}
	public Integer getColorShowType() {
		return colorShowType;
	}
	public void setColorShowType(Integer colorShowType) {
		this.colorShowType = colorShowType;
	}
	public String getStatisticsPosition() {
		return statisticsPosition;
	}
	public void setStatisticsPosition(String statisticsPosition) {
		this.statisticsPosition = statisticsPosition;
	}
	public Integer getOpenChildList() {
		return openChildList;
	}
	public void setOpenChildList(Integer openChildList) {
		this.openChildList = openChildList;
	}
	public Integer getExpandLevel() {
		return expandLevel;
	}
	public void setExpandLevel(Integer expandLevel) {
		this.expandLevel = expandLevel;
	}
	public Integer getExpandNumLimit() {
		return expandNumLimit;
	}
	public void setExpandNumLimit(Integer expandNumLimit) {
		this.expandNumLimit = expandNumLimit;
	}
	public String getIsShowFollow() {
		return isShowFollow;
	}
	public void setIsShowFollow(String isShowFollow) {
		this.isShowFollow = isShowFollow;
	}
	public Integer getIsNoPermissionList() {
		return isNoPermissionList;
	}
	public void setIsNoPermissionList(Integer isNoPermissionList) {
		this.isNoPermissionList = isNoPermissionList;
	}
	public String getListModeType() {
		return listModeType;
	}
	public void setListModeType(String listModeType) {
		this.listModeType = listModeType;
	}
	public Integer getGridRow() {
		return gridRow;
	}
	public void setGridRow(Integer gridRow) {
		this.gridRow = gridRow;
	}
	public Integer getGridCol() {
		return gridCol;
	}
	public void setGridCol(Integer gridCol) {
		this.gridCol = gridCol;
	}
	public String getGridWidthType() {
		return gridWidthType;
	}
	public void setGridWidthType(String gridWidthType) {
		this.gridWidthType = gridWidthType;
	}
	public Integer getGridWidth() {
		return gridWidth;
	}
	public void setGridWidth(Integer gridWidth) {
		this.gridWidth = gridWidth;
	}
	public Integer getGridHeight() {
		return gridHeight;
	}
	public void setGridHeight(Integer gridHeight) {
		this.gridHeight = gridHeight;
	}
	public String getGridShowColumn() {
		return gridShowColumn;
	}
	public void setGridShowColumn(String gridShowColumn) {
		this.gridShowColumn = gridShowColumn;
	}
	public Integer getEnableGroup() {
		return enableGroup;
	}
	public void setEnableGroup(Integer enableGroup) {
		this.enableGroup = enableGroup;
	}
	public Integer getSetTop() {
		return setTop;
	}
	public void setSetTop(Integer setTop) {
		this.setTop = setTop;
	}
	public String getSetTopType() {
		return setTopType;
	}
	public void setSetTopType(String setTopType) {
		this.setTopType = setTopType;
	}
	public Integer getHideCheckbox() {
		return hideCheckbox;
	}
	public void setHideCheckbox(Integer hideCheckbox) {
		this.hideCheckbox = hideCheckbox;
	}
	public Integer getBatchEdit() {
		return batchEdit;
	}
	public void setBatchEdit(Integer batchEdit) {
		this.batchEdit = batchEdit;
	}
	public String getBatchEditFields() {
		return batchEditFields;
	}
	public void setBatchEditFields(String batchEditFields) {
		this.batchEditFields = batchEditFields;
	}
	public Integer getBatchAdd() {
		return batchAdd;
	}
	public void setBatchAdd(Integer batchAdd) {
		this.batchAdd = batchAdd;
	}
	public String getBatchAddFields() {
		return batchAddFields;
	}
	public void setBatchAddFields(String batchAddFields) {
		this.batchAddFields = batchAddFields;
	}
	public Integer getOperatColumnFixation() {
		return operatColumnFixation;
	}
	public void setOperatColumnFixation(Integer operatColumnFixation) {
		this.operatColumnFixation = operatColumnFixation;
	}
	public String getMergeColumnInfo() {
		return mergeColumnInfo;
	}
	public void setMergeColumnInfo(String mergeColumnInfo) {
		this.mergeColumnInfo = mergeColumnInfo;
	}
	public Integer getSubFormMain() {
		return subFormMain;
	}
	public void setSubFormMain(Integer subFormMain) {
		this.subFormMain = subFormMain;
	}
	public String getSmartAnalyseJson() {
		return smartAnalyseJson;
	}
	public void setSmartAnalyseJson(String smartAnalyseJson) {
		this.smartAnalyseJson = smartAnalyseJson;
	}
	public Integer getHasMerge() {
		return hasMerge;
	}
	public void setHasMerge(Integer hasMerge) {
		this.hasMerge = hasMerge;
	}
	public Integer getShowTitle() {
		return showTitle;
	}
	public void setShowTitle(Integer showTitle) {
		this.showTitle = showTitle;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	/**
	 * Uses the get prefix for a boxed Boolean, from which Jackson derives the property name
	 * statisticsManualLoad.
	 */
	public Boolean getStatisticsManualLoad() {
		return statisticsManualLoad;
	}
	public void setStatisticsManualLoad(Boolean statisticsManualLoad) {
		this.statisticsManualLoad = statisticsManualLoad;
	}
	public Integer getDataRangeType() {
		return dataRangeType;
	}
	public void setDataRangeType(Integer dataRangeType) {
		this.dataRangeType = dataRangeType;
	}
	public Integer getThirdPartyFlag() {
		return thirdPartyFlag;
	}
	public void setThirdPartyFlag(Integer thirdPartyFlag) {
		this.thirdPartyFlag = thirdPartyFlag;
	}
	public Integer getEnablePrefixColumn() {
		return enablePrefixColumn;
	}
	public void setEnablePrefixColumn(Integer enablePrefixColumn) {
		this.enablePrefixColumn = enablePrefixColumn;
	}
	public Integer getEnableSpreadTop() {
		return enableSpreadTop;
	}
	/**
	 * Maps null to 0 and keeps any other value, so after a call the field is never null. Trace:
	 * for JSON "enableSpreadTop": null Jackson calls this with null, the field becomes 0 and is
	 * written back as 0; when the property is absent the setter is not called, the field stays
	 * null and NON_NULL leaves it out.
	 */
	public void setEnableSpreadTop(Integer enableSpreadTop) {
		if(enableSpreadTop == null){
			this.enableSpreadTop = 0;
		}else{
			this.enableSpreadTop = enableSpreadTop;
		}
	}
	public String getGridHeightType() {
		return gridHeightType;
	}
	public void setGridHeightType(String gridHeightType) {
		this.gridHeightType = gridHeightType;
	}
	public Integer getSearchRelationEnable() {
		return searchRelationEnable;
	}
	public void setSearchRelationEnable(Integer searchRelationEnable) {
		this.searchRelationEnable = searchRelationEnable;
	}
	public String getFixedCol() {
		return fixedCol;
	}

	public void setFixedCol(String fixedCol) {
		this.fixedCol = fixedCol;
	}

	public Integer getFixedColCount() {
		return fixedColCount;
	}

	public void setFixedColCount(Integer fixedColCount) {
		this.fixedColCount = fixedColCount;
	}

	public Integer getDefaultDisplayEditModal() {
		return defaultDisplayEditModal;
	}

	public void setDefaultDisplayEditModal(Integer defaultDisplayEditModal) {
		this.defaultDisplayEditModal = defaultDisplayEditModal;
	}

	public Integer getHideSwitchButton() {
		return hideSwitchButton;
	}

	public void setHideSwitchButton(Integer hideSwitchButton) {
		this.hideSwitchButton = hideSwitchButton;
	}

	public Integer getFieldChooseWidthFixation() {
		return fieldChooseWidthFixation;
	}

	public void setFieldChooseWidthFixation(Integer fieldChooseWidthFixation) {
		this.fieldChooseWidthFixation = fieldChooseWidthFixation;
	}

	public Long getNameLabelId() {
		return nameLabelId;
	}

	public void setNameLabelId(Long nameLabelId) {
		this.nameLabelId = nameLabelId;
	}

	public Long getViewDescribeLabelId() {
		return viewDescribeLabelId;
	}

	public void setViewDescribeLabelId(Long viewDescribeLabelId) {
		this.viewDescribeLabelId = viewDescribeLabelId;
	}

	public String getMultiTables() {
		return multiTables;
	}

	public void setMultiTables(String multiTables) {
		this.multiTables = multiTables;
	}

	public EBListType getViewType() {
		return viewType;
	}

	public void setViewType(EBListType viewType) {
		this.viewType = viewType;
	}

	public Integer getNeedOtherCustom() {
		return needOtherCustom;
	}

	public void setNeedOtherCustom(Integer needOtherCustom) {
		this.needOtherCustom = needOtherCustom;
	}

	public String getHiddenFieldsForOther() {
		return hiddenFieldsForOther;
	}

	public void setHiddenFieldsForOther(String hiddenFieldsForOther) {
		this.hiddenFieldsForOther = hiddenFieldsForOther;
	}

	public String getExpandPageType() {
		return expandPageType;
	}

	public void setExpandPageType(String expandPageType) {
		this.expandPageType = expandPageType;
	}

	public Integer getGroupEnableCount() {
		return groupEnableCount;
	}

	public void setGroupEnableCount(Integer groupEnableCount) {
		this.groupEnableCount = groupEnableCount;
	}

	public Long getSubformId() {
		return subformId;
	}

	public void setSubformId(Long subformId) {
		this.subformId = subformId;
	}

	public Integer getNeedHidden() {
		return needHidden;
	}

	public void setNeedHidden(Integer needHidden) {
		this.needHidden = needHidden;
	}
}
