/*
 * Spring component that resolves association names and computes default field values for a record
 * created from a tree action or a mind-map node action. getCreateDefaultValue reads a tree action
 * config through TreeUtil. getMindMapCreateDefaultValue finds a node action through
 * getMindMapActionCfg and passes its "record" and "url" parts to processParams. Both paths walk
 * the action's params list and keep only FORMFIELDS entries whose left field exists. For each,
 * they ask FieldsUtil.getDataMap for a value and collect maps holding "data" and "fieldId".
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssociationUtil {
    @Autowired
	private TreeUtil treeUtil;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private DataAssociationService dataAssociationService;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    @Autowired
    private DataAssociationDao dataAssociationDao;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private IncludeSubTreeUtil includeSubTreeUtil;
    @Autowired
    private VformUtil vformUtil;

	@Autowired
    private DataDao dataDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

	/**
	 * Only the "Association" group queries names, scoped to the current user's tenant key; any
	 * other group strips an empty list.
	 */
	public String getNames(String ids, String group) {
		User user = UserContext.getCurrentUser(); 
		String names = "";
		List list = new ArrayList();
		if("Association".equals(group)){
			list = this.dataAssociationDao.getAssociationNamesByIds(ids,user.getTenantKey());
		}
		names = StringUtils.strip(list, ",");
		return names;
	}

	/**
	 * Returns one map per FORMFIELDS parameter whose left field exists and whose data map is
	 * non-empty. The result is empty when the action opens a page that is not of type "LAYOUT" or
	 * whose view type is not "1".
	 */
	public List<Map> getCreateDefaultValue(String openSourceId,String targetConditionId, SimpleEmployee user){
		//记录要赋值的信息
		//对象数组，每一个对象数组包含字段id和字段值
		//要覆盖赋值的字段id，只能单选现在，所以放外面
		ArrayList<Map> result = new ArrayList<>();
		//根据动作配置信息和数据id得到数据
		//得到组件配置信息
		Map<String, Object> treeActionConfig = this.treeUtil.getTreeActionConfig(targetConditionId);
		//动作参数
		Object params = ((Map) treeActionConfig.get("record")).get("params");
		//动作参数
		Object pageTemp = ((Map) treeActionConfig.get("record")).get("page");
		// objId stays 0 when the page is not a Map or its pageId has no slash.
		List paramsList = null;
		Map page = null;
		Long objId = 0l;
		if (pageTemp instanceof  Map) {
			page = (Map) pageTemp;
			//页面类型
			String pageType = Util.null2String(page.get("pageType"));
			//页面查看类型
			String pageViewType = Util.null2String(page.get("pageViewType"));
			if (!"LAYOUT".equals(pageType) || !"1".equals(pageViewType)) {
				return result;
			}

			String pageId = Util.null2String(page.get("pageId"));
			// The object id is taken from the second segment only when there are exactly two. For
			// example, "layout/123" gives objId 123, "a/b/c" leaves it at 0, and a non-numeric
			// second segment falls back to -1.
			if(pageId.contains("/")){
				String[] s = pageId.split("/");
				if (s.length == 2) {
					objId = Util.getLongValue(s[1],-1L);
				}
			}
		}
		// Only a List-typed params value is walked.
		if (params instanceof List) {
			paramsList = (List) params;
		}
		if (!(Util.isEmpty(paramsList))) {
			for (int i = 0; i < paramsList.size(); i++) {
				Map tempMap = (Map) paramsList.get(i);
				Map<String, Object> fieldMap = new HashMap<>();
				String nameType = (String)tempMap.get("nameType");
				//只关注改被关联数据动作中关联数据字段类型的参数
				if ("FORMFIELDS".equals(nameType)) {
					//记录左侧字段
					String name = "";
					if (tempMap.get("name") instanceof Map) {
						Map nameMap = (Map)tempMap.get("name");
						name = (String) nameMap.get("id");
					}
					//得到动作参数类型
					String valueType = (String)tempMap.get("type");
					//记录右侧字段
					String value = "";
					// The right side may be a map carrying an id or the raw value itself.
					if (tempMap.get("value") instanceof Map) {
						Map valueMap = (Map) tempMap.get("value");
						value = (String)valueMap.get("id");
					} else {
						value = (String)tempMap.get("value");
					}
					// As in processParams, a parameter whose left field cannot be found is skipped.
					Field leftFieldInfo = this.fieldPublicDao.getFieldById(Util.getLongValue(name), user);
					if (Util.isEmpty(leftFieldInfo)) {
						continue;
					}
					//得到左侧字段的objId
					leftFieldInfo.getObjId();
					String leftComponentKey = leftFieldInfo.getComponentKey();
					this.fieldsUtil.getFieldName(name, user);
					String targetFieldName = "";
					// A field-to-field mapping resolves the right side to a field name. Any other
					// type runs the value through SystemVariableParser and leaves targetFieldName
					// empty.
					if ("FORMFIELDS".equals(valueType)) {
                        targetFieldName = this.fieldsUtil.getFieldName(value, user);
					} else {
						value = SystemVariableParser.parse(value);
					}
					Object fieldValue = "";
					// openSourceId is parsed to a long and passed with the left field id, the page
					// objId, the left component key and the parameter type.
					Map dataMap = this.fieldsUtil.getDataMap(value, Util.getLongValue(openSourceId), targetFieldName, user, name, objId, leftComponentKey,valueType);
					// Empty maps are dropped, so fields with nothing to assign stay out of the
					// result.
					if(!dataMap.isEmpty()){
                        fieldMap.put("data", dataMap);
                        fieldMap.put("fieldId",name);
                        result.add(fieldMap);
                    }
				}
			}
		}
		return result;
	}


	/**
	 * targetConditionId is the underscore-joined locator that getMindMapActionCfg splits. The
	 * record part is processed before the url part and both append to the same list. Url entries
	 * therefore follow record entries, and nothing removes a field id that appears in both.
	 */
	public List<Map> getMindMapCreateDefaultValue(String openSourceId,String targetConditionId, SimpleEmployee user){
		//记录要赋值的信息
		//对象数组，每一个对象数组包含字段id和字段值
		//要覆盖赋值的字段id，只能单选现在，所以放外面
		List<Map> result = new ArrayList<>();
		//根据动作配置信息和数据id得到数据
		// 得到脑图节点动作配置信息
		Map<String, Object> actionConfig = this.getMindMapActionCfg(targetConditionId);

		// 动作内行内编辑
		Map<String,Object> record = (Map) actionConfig.get("record");
		// Without a record part, processing continues with the url part.
		if(Util.isNotEmpty(record)){
			processParams(openSourceId, result, record,user);
		}

		// 动作URL更新字段
		Object url = actionConfig.get("url");
		if(StringUtils.isEmpty(url)){
			return result;
		}
		// The url part may arrive as a JSON string or as a structured object. Non-strings are
		// stringified and re-parsed, so both end up as a Map.
		Map<String, Object> urlAction = JSONUtil.parse(url instanceof String ? (String) url : JSONUtil.stringify(url), Map.class);
		if(Util.isEmpty(urlAction)){
			return result;
		}
		processParams(openSourceId, result, urlAction,user);

		return result;
	}

	/**
	 * The argument has the form pageId_compId_nodeId_actionId. For example, "12_c3_n5_a7" looks up
	 * page 12, component c3, node n5 and action a7. With fewer than four parts all ids stay empty,
	 * and parts beyond the fourth are ignored.
	 */
	public Map<String, Object> getMindMapActionCfg(String openSourceId) {
		Map<String,Object> map = new HashMap<>();
		// 格式: pageId_compId_nodeId_actionId
		String[] params = openSourceId.split("_");
		String pageId = "";
		String compId = "";
		String nodeId = "";
		String actionId = "";
		if (params.length > 3) {
			pageId = params[0];
			compId = params[1];
			nodeId = params[2];
			actionId = params[3];
		}
		LayoutComponentEntity component = new LayoutComponentEntity();
		// An exception from the layout RPC is swallowed and a null response is replaced by an
		// empty entity. Either way, the config read below comes from a default
		// LayoutComponentEntity.
		try {
			WeaResult<LayoutComponentEntity> componentById = this.formPageLayoutRestRPCService.getComponentById(Util.getLongValue(pageId), compId);

			component = Objects.isNull(componentById) ? new LayoutComponentEntity() : componentById.getData();
		} catch (Exception e) {
		}
		String config =  component.getConfig();
		Map<String, Object> mindMapCfg = JSONObject.parseObject(config);
		// nodeTreeInfo may be stored as a JSON string or as an object, so it is normalised to a
		// Map keyed by node id.
		Map<String, Object> nodes = JSONUtil.parse(mindMapCfg.get("nodeTreeInfo") instanceof String ? (String) mindMapCfg.get("nodeTreeInfo") : JSONUtil.stringify(mindMapCfg.get("nodeTreeInfo")), Map.class);
		// Every node is scanned. Every action whose id matches is merged with putAll, so a later
		// match overwrites keys of an earlier one. With no match an empty map is returned.
		for (Map.Entry<String, Object> node : nodes.entrySet()) {
			String id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.getKey());
			if(nodeId.equals(id)){
				Map<String, Object> nodeCfg = JSONUtil.parse(node.getValue() instanceof String ? (String) node.getValue() : JSONUtil.stringify(node.getValue()), Map.class);
				List<Map<String, Object>> actions = (List<Map<String, Object>>) nodeCfg.get("actions");
				for (Map<String, Object> action : actions) {
					String id1 = com.zalmevel.ebuilder.form.common.utils.Util.null2String(action.get("id"));
					if(actionId.equals(id1)){
						map.putAll(action);
					}
				}
			}
		}
		return map;
	}

	/**
	 * Same parameter walk as getCreateDefaultValue, but it appends to the caller's list and
	 * returns nothing. It also skips left fields that carry a subform id.
	 */
	private void processParams(String openSourceId, List<Map> result, Map<String,Object> action,SimpleEmployee user) {
		Object params = action.get("params");
		Object pageTemp = action.get("page");
		List paramsList = null;
		Map page = null;
		Long objId = 0l;
		if (pageTemp instanceof  Map) {
			page = (Map) pageTemp;
			//页面类型
			String pageType = Util.null2String(page.get("pageType"));
			//页面查看类型
			String pageViewType = Util.null2String(page.get("pageViewType"));
			// Leaving here adds nothing for this action part, but entries already in the list from
			// an earlier part are kept.
			if (!"LAYOUT".equals(pageType) || !"1".equals(pageViewType)) {
				return ;
			}

			String pageId = Util.null2String(page.get("pageId"));
			if(pageId.contains("/")){
				String[] s = pageId.split("/");
				if (s.length == 2) {
					objId = Util.getLongValue(s[1],-1L);
				}
			}
		}
		if (params instanceof List) {
			paramsList = (List) params;
		}
		if (!(Util.isEmpty(paramsList))) {
			for (int i = 0; i < paramsList.size(); i++) {
				Map tempMap = (Map) paramsList.get(i);
				Map<String, Object> fieldMap = new HashMap<>();
				String nameType = (String)tempMap.get("nameType");
				//只关注改被关联数据动作中关联数据字段类型的参数
				if ("FORMFIELDS".equals(nameType)) {
					//记录左侧字段
					String name = "";
					if (tempMap.get("name") instanceof Map) {
						Map nameMap = (Map)tempMap.get("name");
						name = (String) nameMap.get("id");
					}
					//得到动作参数类型
					String valueType = (String)tempMap.get("type");
					//记录右侧字段
					String value = "";
					if (tempMap.get("value") instanceof Map) {
						Map valueMap = (Map) tempMap.get("value");
						value = (String)valueMap.get("id");
					} else {
						value = (String)tempMap.get("value");
					}
					Field leftFieldInfo = this.fieldPublicDao.getFieldById(Util.getLongValue(name), user);
					// A parameter whose left field cannot be found contributes nothing.
					if(!Util.isEmpty(leftFieldInfo)){
						if(Util.isNotEmpty(leftFieldInfo) && Util.isNotEmpty(leftFieldInfo.getSubFormId())) {
							// 多行文本的获取与其他类型不一样，此处跳过
						} else {
							String leftComponentKey = leftFieldInfo.getComponentKey();
							String targetFieldName = "";
							if ("FORMFIELDS".equals(valueType)) {
								targetFieldName = this.fieldsUtil.getFieldName(value, user);
							} else {
								value = SystemVariableParser.parse(value);
							}
							Object fieldValue = "";
							Map dataMap = this.fieldsUtil.getDataMap(value, Util.getLongValue(openSourceId), targetFieldName, user, name, objId, leftComponentKey,valueType);
							if(!dataMap.isEmpty()){
		                        fieldMap.put("data", dataMap);
		                        fieldMap.put("fieldId",name);
		                        result.add(fieldMap);
		                    }

						}
					}
				}
			}
		}
	}
}
