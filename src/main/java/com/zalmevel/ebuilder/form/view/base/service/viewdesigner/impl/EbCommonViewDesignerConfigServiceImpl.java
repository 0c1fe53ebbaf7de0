/*
 * Builds the default designer configuration for calendar, resource-usage, mind-map, kanban and
 * Gantt views as nested maps that are ready to serialize. Each generate*Comps method reads the
 * object's name and app id through ObjDao and puts them into a dataset descriptor. It then adds
 * defaults specific to that view and finally merges in the shared entries from
 * getDefaultConfigMap: layout, styles, flow and package. Those shared entries are added last, so
 * they would overwrite any view key with the same name. Every generate*Config method returns the
 * same small JSON string, chosen only by isPC.
 */
package com.zalmevel.ebuilder.form.view.base.service.viewdesigner.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.common.CommonDataSet;
import com.zalmevel.ebuilder.form.client.entity.gantt.GanttOccupy;
import com.zalmevel.ebuilder.form.client.entity.gantt.GanttSetting;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanConfig;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanDataSet;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroupConfig;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerConfigService;
import com.zalmevel.ebuilder.form.view.kanban.utils.EbCommonKanbanHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 获取默认配置
 * 
 */
@Service("ebuilderform_EbCommonViewDesignerConfigServiceImpl")
public class EbCommonViewDesignerConfigServiceImpl implements EbCommonViewDesignerConfigService {
	/**
	 * Source of the object's name, app id, table type and vform source fields, which every Comps
	 * builder copies into its dataset.
	 */
	@Autowired
	private ObjDao objDao;
	/**
	 * Builds the kanban group configuration from the current user.
	 */
	@Autowired
	private EbCommonKanbanHelper ebCommonkanbanHelper;

	/**
	 * The calendar defaults use fixed codes for the default view, week start and calendar type. A
	 * 9 to 18 time range is stored inside baseInfo, and the title, time and color field bindings
	 * are left empty for the designer to fill in.
	 */
	@Override
	public Map<String, Object> generateCalendarComps(Long objId, String config, String tenantKey, boolean isPC,
			String relViewType) {
		Map<String, Object> map = new HashMap<>();
		Map<String, Object> baseInfo = new HashMap<>();
		map.put("defaultView", "3");
		baseInfo.put("startTimeRange", "9");
		baseInfo.put("endTimeRange", "18");
		baseInfo.put("titlefieldid", "");
		baseInfo.put("startTimeField", "");
		baseInfo.put("endTimeField", "");
		baseInfo.put("colorField", "");
		baseInfo.put("detailInfo", "");
		map.put("weekStart", "-7");
		map.put("isShowLunar", false);
		map.put("name", SystemEnv.getHtmlLabelName(190283L, "日历"));
		map.put("filter", "");
		map.put("condition", "");
		map.put("showTitle", false);
		map.put("baseInfo", baseInfo);

		Map<String, Object> dataset = new HashMap<>();
		String groupId = "";
		String objName = "";
		// 获取主表信息
		Obj obj = objDao.selectObjByPrimaryKey(objId);
		if (obj != null) {
			groupId = StringUtils.toString(obj.getAppId());
			objName = StringUtils.toString(obj.getObjName());
		}
		String id = Util.null2String(objId);
		String type = "FORM";
		// A vform dataset points at the vform's source instead of the object itself, so groupId,
		// type and id are replaced by the vform fields. Only this branch sets isPhysical, which it
		// sets to false.
		if (obj != null && "vform".equals(obj.getTableType())) {
			groupId = obj.getVformGroupId();
			type = obj.getVformSourceType();
			dataset.put("isPhysical", false);
			id = obj.getVformSourceId();
		}
		dataset.put("id", id);
		dataset.put("text", objName);
		dataset.put("type", type);
		dataset.put("groupId", groupId);
		// String.valueOf turns a null app id into the text "null" rather than "".
		dataset.put("appId", obj != null ? String.valueOf(obj.getAppId()) : "");
		map.put("dataset", dataset);

		map.put("datasetType", "dataset");
		String calendarType = "2";
		map.put("calendarType", calendarType);
		map.put("interData", "calendar");
		// The shared layout, styles, flow and package entries come last and sit beside the
		// calendar keys; for example, showLunar here is separate from isShowLunar.
		map.putAll(this.getDefaultConfigMap(isPC, relViewType));
		return map;
	}

	/**
	 * On PC this returns pretty-printed JSON with an empty dataset array, and on mobile it returns
	 * "{}". The resource-usage, mind-map, kanban and Gantt config methods all reuse this result.
	 */
	@Override
	public String generateCalendarConfig(boolean isPC) {
		String config = "";
		if (isPC) {
			config = "{\n" + "        \"dataset\": []\n" + "      }";
		} else {
			config = "{}";
		}
		return config;
	}

	/**
	 * The object must exist and have an app id, because both obj and appId are dereferenced
	 * without checks. The time range matches the calendar's 9 to 18, but the week start and
	 * default view codes differ.
	 */
	@Override
	public Map<String, Object> generateResourceUsageComps(Long objId, String config, String tenantKey, boolean isPC,
			String relViewType) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", SystemEnv.getHtmlLabelName(190284L, "资源占用视图"));
		map.put("showTitle", false);
		map.put("filter", "");
		map.put("condition", "");
		Map<String, Object> dataset = new HashMap<>();
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		String objName = Util.null2String(obj.getObjName());
		Long appId = obj.getAppId();
		dataset.put("id", Util.null2String(objId));
		dataset.put("text", objName);
		dataset.put("type", "FORM");
		dataset.put("groupId", appId.toString());
		// isPhysical is true only when the table type is exactly "physical"; vform and other types
		// give false.
		dataset.put("isPhysical", Util.equals(obj.getTableType(), "physical"));
		dataset.put("appId", appId.toString());
		map.put("dataset", dataset);
		map.put("datasetType", "dataset");
		map.put("startTimeRange", "9");
		map.put("endTimeRange", "18");
		map.put("showBottomList", true);
		map.put("weekCustom", false);
		map.put("shrinkage", false);
		// 按钮
		List<Map<String, Object>> actionsOfSaveButton = getDefaultAddButtonAction(dataset, objName);
		map.put("actionsOfSaveButton", actionsOfSaveButton);

		map.put("defaultView", "4");
		map.put("weekStart", "1");
		map.put("conflictColor", "#ff9c9d");
		map.put("usageColor", "#c6ddff");

		map.putAll(this.getDefaultConfigMap(isPC, relViewType));
		return map;
	}

	/**
	 * Builds a one-element immutable list describing an "openpage" action. Each call gets a fresh
	 * action id from IdGenerator, so two views never share one. The target is a LAYOUT page whose
	 * id is "1/" followed by the dataset id, so dataset id "123" gives "1/123". Its appid is the
	 * dataset's groupId, which means the dataset map must already be filled in before this method
	 * is called.
	 */
	private List<Map<String, Object>> getDefaultAddButtonAction(Map<String, Object> dataset, String objName) {
		Map<String, Object> action = new HashMap<>();
		action.put("name", "");
		action.put("conditionTxt", "");
		action.put("id", StringUtils.toString(IdGenerator.generate()));
		action.put("enable", 1);
		action.put("actionType", "openpage");
		action.put("buttonId", "");
		action.put("windowSize", 60);
		Map<String, Object> url = new HashMap<>();
		url.put("openMode", "1");
		// The page name is the localized new-layout label followed by the object name in
		// parentheses, for example label plus "(Orders)".
		url.put("name", SystemEnv.getHtmlLabelName(55781L, "新建布局") + "(" + objName + ")");
		url.put("isRelationCustomPage", false);
		url.put("isNew", true);

		Map<String, Object> page = new HashMap<>();
		page.put("pageId", "1/" + dataset.get("id"));
		page.put("openMode", "0");
		page.put("pageName", SystemEnv.getHtmlLabelName(55781L, "新建布局") + "(" + objName + ")");
		page.put("pageType", "LAYOUT");
		page.put("appid", dataset.get("groupId"));
		page.put("pageViewType", "1");

		url.put("page", page);
		url.put("params", Collections.emptyList());
		// The url entry is stored as a fastjson string, not a nested map, so readers must parse it
		// again.
		action.put("url", JSONObject.toJSONString(url));
		action.put("openType", "1");
		action.put("index", 0);
		action.put("interfacePath", "");
		action.put("desc", "");
		action.put("urlType", "0");
		action.put("urlFieldId", "");
		return Collections.singletonList(action);
	}

	/**
	 * Resource-usage views share the calendar's PC and mobile config strings.
	 */
	@Override
	public String generateResourceUsageConfig(boolean isPC) {
		return this.generateCalendarConfig(isPC);
	}

	/**
	 * Builds a two-level tree: a fixed root "root_" and one child with a generated id whose pid is
	 * "root_". The same two nodes are described twice. nodeTreeInfo is keyed by id and holds the
	 * details and the child's dataset, while nodeTreeList keeps the display order with floors 1
	 * and 2. The ids in the two structures must match.
	 */
	@Override
	public Map<String, Object> generateMindMapComps(Long objId, String config, String tenantKey, boolean isPC,
			String relViewType) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", SystemEnv.getHtmlLabelName(190286L, "思维导图"));
		map.put("interData", "mindMap");
		HashMap<String, Object> nodeTreeInfo = new HashMap<>();
		HashMap<String, Object> rootInfoMap = new HashMap<>();
		HashMap<String, Object> node1InfoMap = new HashMap<>();
		rootInfoMap.put("id", "root_");
		rootInfoMap.put("pid", "");
		rootInfoMap.put("name", SystemEnv.getHtmlLabelName(190287L, "根节点"));
		rootInfoMap.put("isShowRoot", true);
		rootInfoMap.put("defaultExpendDepth", "2");
		nodeTreeInfo.put("root_", rootInfoMap);
		// The generated id is used both as the nodeTreeInfo key and as the list entry's id, so
		// both must take it from this one variable.
		String node1Id = Util.null2String(IdGenerator.generate());
		node1InfoMap.put("id", node1Id);
		node1InfoMap.put("pid", "root_");
		// The integer 1 is appended to the localized label as text, giving something like
		// "label1".
		node1InfoMap.put("name", SystemEnv.getHtmlLabelName(190288L, "二级节点") + 1);
		Map<String, Object> dataset = new HashMap<>();
		String objName = objDao.getObjName(objId,tenantKey);
		// appId must be non-null because toString is called on it below.
		Long appId = objDao.getappIdById(tenantKey, objId);
		dataset.put("id", Util.null2String(objId));
		dataset.put("text", objName);
		dataset.put("type", "FORM");
		dataset.put("groupId", appId.toString());
		dataset.put("appId", appId.toString());
		node1InfoMap.put("dataset", dataset);
		node1InfoMap.put("datasetType", "dataset");
		node1InfoMap.put("showFields", new HashMap<>());
		node1InfoMap.put("dataFilter", new HashMap<>());
		node1InfoMap.put("dataSort", new ArrayList<>());
		// An empty supField leaves the child unlinked to any parent field.
		node1InfoMap.put("supField", "");
		nodeTreeInfo.put(node1Id, node1InfoMap);

		map.put("nodeTreeInfo", nodeTreeInfo);
		List<Map<String, Object>> nodeTreeList = new LinkedList<>();
		HashMap<String, Object> rootNodeTree = new HashMap<>();
		rootNodeTree.put("id", "root_");
		rootNodeTree.put("pid", "");
		rootNodeTree.put("name", SystemEnv.getHtmlLabelName(190287L, "根节点"));
		rootNodeTree.put("floor", 1);
		rootNodeTree.put("canDelete", false);
		HashMap<String, Object> node1NodeTree = new HashMap<>();
		node1NodeTree.put("id", node1Id);
		node1NodeTree.put("pid", "root_");
		node1NodeTree.put("name", SystemEnv.getHtmlLabelName(190288L, "二级节点") + 1);
		node1NodeTree.put("floor", 2);
		node1NodeTree.put("canDelete", false);

		nodeTreeList.add(rootNodeTree);
		nodeTreeList.add(node1NodeTree);
		map.put("nodeTreeList", nodeTreeList);

		map.putAll(this.getDefaultConfigMap(isPC, relViewType));
		return map;
	}

	@Override
	public String generateMindMapConfig(boolean isPC) {
		return this.generateCalendarConfig(isPC);
	}

	/**
	 * The dataset is typed here, and a missing app id fails at toString.
	 */
	@Override
	public Map<String, Object> generateKanbanComps(Long objId, String config, String tenantKey, boolean isPC,
			String relViewType, SimpleEmployee user) {
		KanbanConfig kanbanConfig = new KanbanConfig();
		KanbanDataSet dataset = new KanbanDataSet();
		String objName = objDao.getObjName(objId,tenantKey);
		Long appId = objDao.getappIdById(tenantKey, objId);
		dataset.setId(objId);
		dataset.setType("FORM");
		dataset.setGroupId(appId.toString());
		dataset.setText(objName);
		dataset.setAppId(appId.toString());
		kanbanConfig.setDataset(dataset);
		// initializeGroupConfig is called first with 0, then again with 100 and the first result;
		// only the second result is stored on the config.
		KanbanGroupConfig groupConfig = ebCommonkanbanHelper.initializeGroupConfig(user, 0);
		groupConfig = ebCommonkanbanHelper.initializeGroupConfig(user, 100, groupConfig);
		kanbanConfig.setGroup(groupConfig);

		// The bean is turned into a map so that the empty condition, card, filter and orders
		// entries and the shared defaults can be added next to its properties.
		Map<String, Object> map = JSONUtil.convertBeanToMap(kanbanConfig);
		map.put("condition", new HashMap<>());
		map.put("card", new HashMap<>());
		map.put("filter", new HashMap<>());
		map.put("orders", new ArrayList<>());
		map.putAll(this.getDefaultConfigMap(isPC, relViewType));
		return map;
	}

	@Override
	public String generateKanbanConfig(boolean isPC) {
		return this.generateCalendarConfig(isPC);
	}

	/**
	 * The name parameter becomes the Gantt setting's name.
	 */
	@Override
	public Map<String, Object> generateGanttComps(Long objId, String config, String tenantKey, boolean isPC,
			String relViewType, String name, SimpleEmployee user) {
		CommonDataSet dataSet = new CommonDataSet();
		String objName = objDao.getObjName(objId,tenantKey);
		Long appId = objDao.getappIdById(tenantKey, objId);
		dataSet.setId(objId);
		dataSet.setType("FORM");
		dataSet.setGroupId(appId.toString());
		dataSet.setText(objName);
		dataSet.setAppId(appId.toString());
		Map<String, Object> map = new HashMap<>();
		// The dataset goes in as a CommonDataSet bean, while the setting is converted to a map, so
		// the result mixes beans and maps.
		map.put("dataset", dataSet);
		GanttSetting setting = constructDefaultGanttSetting();
		setting.setName(name);
		map.put("setting", JSONUtil.convertBeanToMap(setting));
		map.put("field", new ArrayList<>());
		map.put("filter", new HashMap<>());
		map.put("order", new ArrayList<>());
		map.put("searchConditions", new HashMap<>());
		map.put("buttons", new HashMap<>());
		map.put("convert", new HashMap<>());
		map.putAll(this.getDefaultConfigMap(isPC, relViewType));
		return map;
	}

	/**
	 * Sets time unit "0" and two system occupy entries. Category "1" is the grey plan bar and
	 * category "2" is the green actual bar, each with a localized label. Each entry gets a fresh
	 * id on every call. Arrays.asList gives a fixed-size list.
	 */
	private GanttSetting constructDefaultGanttSetting() {
		GanttSetting setting = new GanttSetting();
		setting.setTimeUnit("0");

		GanttOccupy defaultSchedule = new GanttOccupy();
		defaultSchedule.setCategory("1");
		defaultSchedule.setId(Util.null2String(IdGenerator.generate()));
		defaultSchedule.setColor("#cbcbcc");
		defaultSchedule.setSystem(true);
		defaultSchedule.setIconName(SystemEnv.getHtmlLabelName(190289L, "计划"));

		GanttOccupy actualOccupy = new GanttOccupy();
		actualOccupy.setCategory("2");
		actualOccupy.setId(Util.null2String(IdGenerator.generate()));
		actualOccupy.setColor("#3BBF67");
		actualOccupy.setSystem(true);
		actualOccupy.setIconName(SystemEnv.getHtmlLabelName(190290L, "实际"));

		setting.setGanttOccupyList(Arrays.asList(defaultSchedule, actualOccupy));
		return setting;
	}

	@Override
	public String generateGanttConfig(boolean isPC) {
		return this.generateCalendarConfig(isPC);
	}

	
	
	/**
	 * The layout JSON is the same for PC and mobile: visible, not wrapped, selected.
	 */
	private String getDefaultComsConfigLayout(boolean isPC) {
		String comsConfigLayout = "{\n" + 
				"\"hidden\": false,\n"
				+ "\"wrapped\": false,\n"
				+ "\"selected\": true\n"
				+ "}";

		return comsConfigLayout;
	}

	/**
	 * relViewType must not be null, since equals is called on it. For "Occupy" both PC and mobile
	 * keep padding of 16px on the right, bottom and left. Other types get right-only 16px padding
	 * on PC and no padding on mobile. "NList" removes all padding, adds 100% height and a bold
	 * 12px title font, switches the backgrounds, and appends a third table style entry.
	 */
	private String getDefaultConfigStyles(boolean isPC, String relViewType) {

		String paddingStyle = "          \"padding\": \"0px 16px 16px 16px\",\n";
		String paddingStyleM = paddingStyle;
		// The padding fragments end with a comma because a background line always follows them in
		// the container object.
		if (!relViewType.equals("Occupy")) {
			paddingStyle = "          \"padding\": \"0px 16px 0px 0px\",\n";
			paddingStyleM = "          \"padding\": \"0px 0px 0px 0px\",\n";
		}
		String heightStyle = "";
		String titleFont = "";
		String backgroundColor = "          \"backgroundColor\": \"#f6f6f6\"\n";
		String mBackgroundColor = "          \"backgroundColor\": \"#f6f6f6\"\n";
		// 统一视图全部风格
		String headStyle = "";
		if (relViewType.equals("NList")) {
			paddingStyle = "          \"padding\": \"0px 0px 0px 0px\",\n";
			paddingStyleM = "          \"padding\": \"0px 0px 0px 0px\",\n";
			heightStyle = "             \"height\" : \"100%\",\n";
			// The fragment starts with a comma so it can follow the title's background object;
			// when it is empty, the JSON stays valid.
			titleFont=",\"font\": {\"fontSize\":\"12px\",\"fontWeight\":\"bold\"}";
			backgroundColor = "          \"backgroundColor\": \"#f0f1f4\"\n";
			mBackgroundColor = "          \"backgroundColor\": \"#ffffff\"\n";
			// The leading comma lets this fragment join the styles array as a third element after
			// the title entry.
			headStyle=",{\n"
					+ "  \"category\": \"920166188898271271\",\n"
					+ "  \"useCustom\": true,\n"
					+ "  \"styleVersion\": \"1\",\n"
					+ "  \"customStyle\": {\n"
					+ "    \"920166188898271271_table\": {\n"
					+ "      \"listBackgroundColor\": \"#ffffff\",\n"
					+ "      \"baseBorder\": {\n"
					+ "        \"type\": \"unity\",\n"
					+ "        \"border\": {\n"
					+ "          \"borderTop\": \"0px solid transparent\",\n"
					+ "          \"borderRight\": \"0px solid transparent\",\n"
					+ "          \"borderBottom\": \"0px solid transparent\",\n"
					+ "          \"borderLeft\": \"0px solid transparent\"\n"
					+ "        },\n"
					+ "        \"notShowSetting\": true,\n"
					+ "        \"isFrameLine\": true\n"
					+ "      }\n"
					+ "    },\n"
					+ "    \"920166188898271271_head\": {\n"
					+ "      \"listBackgroundColor\": \"#fbfbfb\",\n"
					+ "      \"font\": {\n"
					+ "        \"fontSize\": \"\"\n"
					+ "      },\n"
					+ "      \"baseBorder\": {\n"
					+ "        \"type\": \"unity\",\n"
					+ "        \"border\": {},\n"
					+ "        \"notShowSetting\": true,\n "
					+ "       \"isFrameLine\": true\n"
					+ "      }\n"
					+ "    },\n"
					+ "    \"920166188898271271_content\": {\n"
					+ "      \"font\": {\n"
					+ "        \"fontSize\": -1\n"
					+ "      },\n"
					+ "      \"baseBorder\": {\n"
					+ "        \"type\": \"unity\",\n"
					+ "        \"border\": {},\n"
					+ "        \"notShowSetting\": true,\n"
					+ "        \"isFrameLine\": true\n"
					+ "      },\n"
					+ "      \"listHoverBgColor\": \"transparent\",\n"
					+ "      \"fontColor\": \"#666666\"\n"
					+ "    },\n"   
					+ "    \"920166188898271271_foot\": {\n"
					+ "      \"font\": {\n"
					+ "        \"fontSize\": -1\n"
					+ "      },\n"
					+ "      \"baseBorder\": {\n"
					+ "        \"type\": \"unity\",\n"
					+ "        \"border\": {},\n"
					+ "        \"notShowSetting\": true,\n"
					+ "        \"isFrameLine\": true\n"
					+ "      },\n"
					+ "      \"fontColor\": \"#666666\"\n"
					+ "    }\n"   
					+ "  },\n"
					+ "  \"themeId\": \"\",\n"
					+ "  \"useComStyle\": false,\n"
					+ "  \"id\": \"\"\n"
					+ "}";
		}
		// The PC array holds a category 7 container entry, built from the chosen padding, height
		// and background fragments, then a category 1 title entry with a transparent background,
		// then the optional head style.
		String comsConfigstyles = "[\n" + "       {\n" + "        \"id\": \"7\",\n" + "        \"category\": \"7\",\n"
				+ "        \"customStyle\": {\n" + "         \"container\": {\n"
				+ "          \"margin\": \"0px 0px 0px 0px\",\n" + paddingStyle + heightStyle + backgroundColor
				+ "         }\n" + "        },\n" + "        \"useCustom\": true\n" + "       },\n" + "       {\n"
				+ "        \"category\": \"1\",\n" + "        \"id\": \"\",\n"
				+ "        \"customStyle\": {\n" + "         \"title\": {\n" + "          \"background\": {\n"
				+ "           \"backgroundColor\": \"transparent\",\n" + "           \"backgroundImage\": \"\",\n"
				+ "           \"backgroundPosition\": \"center center\",\n"
				+ "           \"backgroundRepeat\": \"no-repeat\",\n" + "           \"backgroundSize\": \"auto\",\n"
				+ "           \"positionType\": \"grid\",\n" + "           \"imgUrl\": \"\"\n" + "          }\n"
				+titleFont+ "         }\n"
				+ "        },\n" + "        \"useCustom\": true\n"
				+ "       }\n"+
				headStyle
		         +"      ]";

		// The mobile array replaces the PC string entirely. It uses only the mobile padding and
		// background and drops the height, title font and head style, so an NList view on mobile
		// gets just the two basic entries.
		if (!isPC) {
			comsConfigstyles = "[\n" + "       {\n" + "        \"id\": \"7\",\n" + "        \"category\": \"7\",\n"
					+ "        \"customStyle\": {\n" + "         \"container\": {\n"
					+ "          \"margin\": \"0px 0px 0px 0px\",\n" + paddingStyleM + mBackgroundColor
					+ "         }\n" + "        },\n" + "        \"useCustom\": true\n" + "       },\n" + "       {\n"
					+ "        \"category\": \"1\",\n" + "        \"id\": \"\",\n"
					+ "        \"customStyle\": {\n" + "         \"title\": {\n" + "          \"background\": {\n"
					+ "           \"backgroundColor\": \"transparent\",\n"
					+ "           \"backgroundImage\": \"\",\n"
					+ "           \"backgroundPosition\": \"center center\",\n"
					+ "           \"backgroundRepeat\": \"no-repeat\",\n" + "           \"backgroundSize\": \"auto\",\n"
					+ "           \"positionType\": \"grid\",\n" + "           \"imgUrl\": \"\"\n" + "          }\n"
					+ "         }\n" + "        },\n" + "        \"useCustom\": true\n" + "       }\n"

					+ "      ]";
		}
		return comsConfigstyles;

	}

	/**
	 * A fixed flow node under ROOT with no children and a constant node id.
	 */
	private String getDefaultFlowConfig(boolean isPC) {
		return "{\n" + 
				"              \"parent\": \"ROOT\",\n" + 
				"              \"nodes\": [],\n" + 
				"              \"isCanvas\": false,\n" + 
				"              \"linkedNodes\": {},\n" + 
				"              \"nodeId\": \"9RYRgNhBhi\"\n" + 
				"            }";
	}

	@Override
	public Map<String, Object> getDefaultConfigMap(boolean isPC, String relViewType) {
		return getDefaultConfigMap(isPC, relViewType, "@weapp/ebdfpage");
	}

	/**
	 * The layout, styles and flow strings are parsed into a Map, a JSONArray and a Map, so callers
	 * receive structured values rather than JSON text. NList views take their flow from
	 * EBListCompentInit; every other type uses the local fixed flow. The style step runs first and
	 * requires a non-null relViewType, even though Util.equals is used for the flow choice.
	 */
	@Override
	public Map<String, Object> getDefaultConfigMap(boolean isPC, String relViewType, String packageString) {
		Map<String, Object> map = new HashMap<>();
		String comsConfigLayout = getDefaultComsConfigLayout(isPC);
		String comsConfigstyles = getDefaultConfigStyles(isPC, relViewType);
		String flowConfig = Util.equals(relViewType, "NList") ? EBListCompentInit.getDefaultFlowConfig(isPC) : getDefaultFlowConfig(isPC);
		map.put("titleEnabled", false);
		map.put("footerEnabled", false);
		// showLunar is always true in the shared entries, next to each view's own keys.
		map.put("showLunar", true);
		map.put("layout", JSONUtil.parse(comsConfigLayout, Map.class));
		map.put("styles", JSONArray.parseArray(comsConfigstyles));
		map.put("flow", JSONUtil.parse(flowConfig, Map.class));
		map.put("package", packageString);
		return map;
	}

}
