/*
 * Repoints references in freshly imported low-code form, workflow, view and action rows so they
 * use the ids the rows were given on import. It reads the per-table id maps from a
 * PostProcessContext, in which keys are the ids the loaded rows still hold and values are the ids
 * they are rewritten to. postHandle loads each table's rows by the mapped ids through
 * EbuilderFormDataMapper, rewrites parent ids, action and node ids, select option values, page,
 * view and app ids, and JSON urls, then writes each row back. It also starts default list
 * permissions and encryption detail updates. dealDataCreatorPermission is a separate entry point
 * that turns creator-permission rules into share records for each data row's creator and hands
 * them to PermissionShareService.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.common.installer.dao.EbuilderFormDataMapper;
import com.zalmevel.ebuilder.common.installer.dao.ImportPermissionMapper;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.service.PostHandleService;
import com.zalmevel.ebuilder.common.installer.utils.ImportPermissionUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.ListPermissionUtil;
import com.zalmevel.ebuilder.common.installer.utils.SimpleEmployeeUtil;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import static com.zalmevel.ebuilder.common.installer.utils.Util.getLongValue;
import static com.zalmevel.ebuilder.common.installer.utils.Util.null2String;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean named formPostHandleService. Apart from its injected collaborators it keeps no state
 * between calls, so each call works only from the context it is given.
 */
@Deprecated
@Service("formPostHandleService")
public class FormPostHandleServiceImpl implements PostHandleService {
	/**
	 * Logs progress and failures. Most blocks catch and log exceptions instead of rethrowing, so a
	 * failed rewrite shows up only here.
	 */
	private final Log logger = LogFactory.getLog(getClass());
    /**
     * Every row load and every row update in postHandle goes through this mapper.
     * dealDataCreatorPermission also uses it to read permission rules and data rows.
     */
    @Autowired
	private EbuilderFormDataMapper ebuilderFormDataMapper;

    @Autowired
	private ImportPermissionMapper importPermissionMapper;

	/**
	 * Supplies the null2String, getIntValue and permission-key lookups used by the
	 * creator-permission code.
	 */
	@Autowired
	private ImportPermissionUtil importPermissionUtil;

    /**
     * Resolves a creator's company, department or position id when a rule targets one of those
     * instead of the creator.
     */
    @Autowired
	private SimpleEmployeeUtil simpleEmployeeUtil;

	/**
	 * Receives the whole batch of share beans built for one object in a single add call.
	 */
	@Autowired
	private PermissionShareService permissionShareService;

	/**
	 * Initializes default permissions for the imported list ids collected near the end of
	 * postHandle.
	 */
	@Autowired
	private ListPermissionUtil listPermissionUtil;

	/**
	 * Each block below is guarded by a non-empty check on its own id map, so tables absent from
	 * the import are skipped. Blocks run in source order, and several read maps that other blocks
	 * also use. An exception escaping a block that has no try, such as the view designer loop,
	 * ends the whole method.
	 */
	@Override
	public void postHandle(PostProcessContext context) {
		// Each context map is keyed by table name, and each inner map links an id found in stored
		// rows to its replacement id.
		final Map<String, Map<Object, Object>>  originFormIdMap = context.getFormIdMap();
		
		final Map<String, Map<Object, Object>> originPageIdMap = context.getPageIdMap();
		final Map<String, Map<Object, Object>> originreportIdMap = context.getReportIdMap();
		final Map<String, Map<Object, Object>> originesbIdMap = context.getEsbIdMap();
		// Only the formatted copies are read from here on; the raw context maps are not consulted
		// again.
		final Map<String, Map<Object, Object>>  formIdMap = ImportUtils.format(originFormIdMap);
		final Map<String, Map<Object, Object>>  designerMap = ImportUtils.format(originPageIdMap);
		final Map<String, Map<Object, Object>>  reportMap = ImportUtils.format(originreportIdMap);
		final Map<String, Map<Object, Object>> esbIdMap = ImportUtils.format(originesbIdMap);
		
		// A missing table falls back to an empty map, so its block is skipped and lookups into it
		// return null instead of throwing.
		Map<Object, Object> ebdfViewDesignerMap = Optional.ofNullable(formIdMap.get("ebdf_view_designer")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> pageIdMap = Optional.ofNullable(designerMap.get("ebdp_page")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> appIdMap = Optional.ofNullable(designerMap.get("ebda_app")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> reportIdMap = Optional.ofNullable(reportMap.get("edc_report_dev")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> calendarResourceMap = Optional.ofNullable(formIdMap.get("ebdf_calendar_resource")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> kanbanMap = Optional.ofNullable(formIdMap.get("ebdf_kanban")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> mindMapMap = Optional.ofNullable(formIdMap.get("ebdf_mindmap")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> occupyMap = Optional.ofNullable(formIdMap.get("ebdf_resource_usage")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> objIdMap = Optional.ofNullable(formIdMap.get("ebdf_obj")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> listIdMap = Optional.ofNullable(formIdMap.get("ebdf_list")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> componentIdMap = Optional.ofNullable(designerMap.get("ebdd_layout_component")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> ebdfDataAssociationMap = Optional.ofNullable(formIdMap.get("ebdf_data_association")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> ebdfListFieldActionMap = Optional.ofNullable(formIdMap.get("ebdf_list_field_action")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> ebdf_view_designer_page = Optional.ofNullable(formIdMap.get("ebdf_view_designer_page")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> encryptExportDetailIdMap = Optional.ofNullable(formIdMap.get("ebdf_encrypt_export_detail")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> encryptShareDetailIdMap = Optional.ofNullable(formIdMap.get("ebdf_encrypt_share_detail")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> ebdfButtonActionIdMap = Optional.ofNullable(formIdMap.get("ebdf_button_action")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> esbApplicationIdMap = Optional.ofNullable(esbIdMap.get("esb_application")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> wfpAddActionIdMap = Optional.ofNullable(formIdMap.get("wfp_add_action")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> wfpLinkIdMap = Optional.ofNullable(formIdMap.get("wfp_link")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> wfpNodeIdMap = Optional.ofNullable(formIdMap.get("wfp_node")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> wfpFieldMappingIdMap = Optional.ofNullable(formIdMap.get("wfp_field_mapping")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> fieldOptionIdMap = Optional.ofNullable(formIdMap.get("field_option")).orElse(new HashMap<Object,Object>());
		Map<Object, Object> formFieldIdMap = Optional.ofNullable(formIdMap.get("form_field")).orElse(new HashMap<Object,Object>());
		
		
		// Rows are loaded by the replacement ids (the map values), and each parent_id is then
		// looked up by its stored value. Example: a row with parent_id "12" and the map entry
		// 12→512 gets parent 512 written.
		if(MapUtils.isNotEmpty(formFieldIdMap)) {
			Collection<Object> values = formFieldIdMap.values();
			List<Object> formFieldIds = new ArrayList<>(values);

			List<CaseInsensitiveMap<String, Object>> formFieldList = ebuilderFormDataMapper.getFormFieldMap(formFieldIds);
			if (CollectionUtils.isNotEmpty(formFieldList)) {
				for(Map map : formFieldList) {
					// The try is per row, so one bad form field is logged and the loop continues
					// with the next row.
					try {
					Long id = getLongValue(null2String(map.get("id")), -1L);
					String parentId = null2String(map.get("parent_id"));
					logger.info("formFieldIdMap>>>>id:"+id+",parentId:"+parentId);
                    if(Util.isNotEmpty(parentId)) {
                    	String newParentId = null2String(formFieldIdMap.get(getLongValue(parentId)));
                    	logger.info("formFieldIdMap>>>>newParentId:"+newParentId);
                    	ebuilderFormDataMapper.updateFormFieldParentIdById(id,newParentId);
                    }
					}catch (Exception e) {
						logger.error("formFieldIdMap err:"+e.getMessage()+"<<msg:"+ExceptionUtils.getStackTrace(e));
					}
				}
			}
		}
		
		// Action type "2" resolves action_id through the esb application map, and any other type
		// uses the field mapping map. Trigger type "link" resolves obj_id through the link map,
		// and anything else uses the node map. Example: type "2", action_id "40", map 40→940 gives
		// 940.
		if(MapUtils.isNotEmpty(wfpAddActionIdMap)) {
			Collection<Object> values = wfpAddActionIdMap.values();
			List<Object> wfpAddActionIds = new ArrayList<>(values);

			List<CaseInsensitiveMap<String, Object>> wfpAddActionList = ebuilderFormDataMapper.getWfpAddActionMap(wfpAddActionIds);
			if (CollectionUtils.isNotEmpty(wfpAddActionList)) {
				
				// These two dumps only trace the maps the loop is about to consult; they do not
				// affect the update.
				if(MapUtils.isNotEmpty(esbApplicationIdMap)) {
					logger.info("esbApplicationIdMap>>104>>"+JSONUtil.stringify(esbApplicationIdMap));
				}
				if(MapUtils.isNotEmpty(wfpFieldMappingIdMap)) {
					logger.info("wfpFieldMappingIdMap>>108>>"+JSONUtil.stringify(wfpFieldMappingIdMap));
				}
				for(Map map : wfpAddActionList) {
					try {
					Long id = getLongValue(null2String(map.get("id")), -1L);
					String actionId = null2String(map.get("action_id"));
					String actionType = null2String(map.get("action_type"));
					String triggerType = null2String(map.get("trigger_type"));
					logger.info("wfpAddActionIdMap=110=id:"+id+"===actionId:"+actionId+"===actionType:"+actionType);
                    String newActionId = "";
  
                    if("2".equalsIgnoreCase(actionType)) {
                    	// An empty or unparsable action_id becomes -1, which then finds a mapping
                    	// only if the map happens to hold -1.
                    	Long oldActionId = getLongValue(actionId, -1L);
                    	newActionId = null2String(esbApplicationIdMap.get(oldActionId));
                    	logger.info("wfpAddActionIdMap=120=oldActionId:"+oldActionId+"===newActionId:"+newActionId+"===id:"+id);
                    }else {
                    	Long oldActionId = getLongValue(actionId, -1L);
                    	newActionId = null2String(wfpFieldMappingIdMap.get(oldActionId));
                    	logger.info("wfpAddActionIdMap=126=oldActionId:"+oldActionId+"===newActionId:"+newActionId+"===id:"+id);
                    }
                    Long objId = getLongValue(null2String(map.get("obj_id")), -1L);
                    // This starting value never reaches the update, because both branches below
                    // overwrite it.
                    String newObjId = null2String(objId);
  
                    if("link".equalsIgnoreCase(triggerType)) {
                    	newObjId = null2String(wfpLinkIdMap.get(objId));
                    }else {
                    	newObjId = null2String(wfpNodeIdMap.get(objId));
                    }
                    logger.info("wfpAddActionIdMap=127=newActionId:"+newActionId+" ===newObjId:"+newObjId+"===id:"+id);
                    // Object id and action id are written together in one update, once per row.
                    ebuilderFormDataMapper.updateWfpAddActionById(id,newObjId,newActionId);
					}catch (Exception e) {
						logger.error("wfpAddActionIdMap err:"+e.getMessage()+"<<msg:"+ExceptionUtils.getStackTrace(e));
					}
				}
			}
		}
		// foreignKey is the row's own id as a string. Values are remapped only when both
		// custom_value and actual_value are non-empty and the target field's type is Select in any
		// case. Every other row is still updated, with both values as empty strings.
		if(MapUtils.isNotEmpty(wfpFieldMappingIdMap)) {
			Collection<Object> values = wfpFieldMappingIdMap.values();
			List<Object> wfpFieldMappingIds = new ArrayList<>(values);

			List<CaseInsensitiveMap<String, Object>> wfpFieldMappingList = ebuilderFormDataMapper
					.getWfpFieldMappingList(wfpFieldMappingIds);
			if (CollectionUtils.isNotEmpty(wfpFieldMappingList)) {
				for (Map map : wfpFieldMappingList) {
					try {
						logger.info("wfpFieldMappingIdMap>>>map:" + JSONUtil.stringify(map));
						Long id = getLongValue(null2String(map.get("id")), -1L);
						String foreignKey = null2String(id);
						logger.info("wfpFieldMappingIdMap>166>>id=" + id + "  foreignKey=" + foreignKey);
						Long targetField = getLongValue(null2String(map.get("target_field")),-1L);
						String customValue = null2String(map.get("custom_value"));
						String actualValue = null2String(map.get("actual_value"));
						String newCustomValue = "";
						String newActualValue = "";
						logger.info("wfpFieldMappingIdMap>174>>targetField=" + targetField + "  customValue=" + customValue + "  actualValue=" + actualValue);
						if (Util.isNotEmpty(customValue) && Util.isNotEmpty(actualValue)) {
							// If the target field is not found, an empty map stands in, so its
							// type reads empty and no remapping happens.
							CaseInsensitiveMap<String, Object> ebdfFieldInfo = ebuilderFormDataMapper.getEbdfFieldInfo(targetField);
							if (Objects.isNull(ebdfFieldInfo)) {
								ebdfFieldInfo = new CaseInsensitiveMap<>();
							}
							String type = null2String(ebdfFieldInfo.get("type"));// Select
							// Boolean.parseBoolean accepts only "true", ignoring case; any other
							// text, including empty, means single select.
							Boolean multiSelect = Boolean.parseBoolean(null2String(ebdfFieldInfo.get("multi_select")));// true false
							logger.info("wfpFieldMappingIdMap>174>>targetField=" + targetField + "  customValue=" + customValue + "  actualValue=" + actualValue);
							if ("Select".equalsIgnoreCase(type)) {
								// Each comma-separated option id is mapped on its own. Example:
								// actual_value "3,4" with 3→103 and 4→104 gives custom value
								// ["103","104"] as a JSON array and actual value "103,104".
								if (multiSelect) {
									List list = new ArrayList<>();
									String[] actualValueArr = actualValue.split(",");
									for (int i = 0; i < actualValueArr.length; i++) {
										String f = actualValueArr[i];
										String newF = null2String(fieldOptionIdMap.get(getLongValue(f)));
										logger.info("wfpFieldMappingIdMap>191>>f=" + f + "  newF=" + newF);
										list.add(newF);
									}
									newCustomValue = JSON.toJSONString(list);
									newActualValue = StringUtils.join(list, ",");
									logger.info("wfpFieldMappingIdMap>196>>newCustomValue=" + newCustomValue + "  newActualValue=" + newActualValue);
								} else {
									// For a single select the option id is taken from
									// custom_value, and the actual value is set to the same
									// result.
									newCustomValue = null2String(fieldOptionIdMap.get(getLongValue(customValue)));
									newActualValue = newCustomValue;	
									logger.info("wfpFieldMappingIdMap>200>>newCustomValue=" + newCustomValue + "  newActualValue=" + newActualValue);
								}
							}
						}
						ebuilderFormDataMapper.updateWfpFieldMappingById(id,newCustomValue,newActualValue,foreignKey);
						
					}catch (Exception e) {
						logger.error("wfpFieldMappingIdMap>>206 err:"+e.getMessage()+"<<msg:"+ExceptionUtils.getStackTrace(e));
					}
				
				}
			}
		}
		// page_id is remapped through the page map, and view_id through one of four maps chosen by
		// view_type. The component ids inside comp_str are remapped as well.
		if(MapUtils.isNotEmpty(ebdfViewDesignerMap)) {
			Collection<Object> values = ebdfViewDesignerMap.values();
			List<Object> evdIds = new ArrayList<>(values);
			List<CaseInsensitiveMap<String, Object>> ebvdList =  ebuilderFormDataMapper.getEbuilderViewDesignerByIds(evdIds);
			if(CollectionUtils.isNotEmpty(ebvdList)) {
				for(Map map : ebvdList) {
					Long oldPageId = getLongValue(null2String(map.get("page_id")), -1L);
					Long newPageId = getLongValue(null2String(pageIdMap.get(oldPageId)));
					String viewType = null2String(map.get("view_type"));
					Long oldViewid = getLongValue(null2String(map.get("view_id")), -1L);
                    // View types other than the four listed keep -1 as their new view id.
                    Long newViewId = -1L; 
                    String oldCompStr = null2String(map.get("comp_str"));
                    String newCompStr = oldCompStr;
                    Long id = getLongValue(null2String(map.get("id")), -1L);
					switch (viewType) {
						case "calendarView":
							newViewId = getLongValue(null2String(calendarResourceMap.get(oldViewid)));
							break;
						case "kanbanView":
							newViewId = getLongValue(null2String(kanbanMap.get(oldViewid)));
							break;
						case "mindMapView":
							newViewId = getLongValue(null2String(mindMapMap.get(oldViewid)));
							break;
						case "occupyView":
							newViewId = getLongValue(null2String(occupyMap.get(oldViewid)));
							break;
					}
                    try {
                    	// comp_str is parsed as a JSON object whose "pc" and "mobile" values are
                    	// looked up in the component map by their string form. If parsing fails,
                    	// the error is logged and the original comp_str is written unchanged.
                    	Map<String,String> oldComs = (Map<String,String>)JSONUtil.parse(oldCompStr, Map.class);
                    	String newPc = null2String(componentIdMap.get(null2String(oldComs.get("pc"))));
                    	String newMobile = null2String(componentIdMap.get(null2String(oldComs.get("mobile"))));
                    	oldComs.put("pc", newPc);
                    	oldComs.put("mobile", newMobile);
                    	newCompStr = JSON.toJSONString(oldComs);
                    }catch (Exception e) {
						logger.error("Exception", e);
					}
                    // The update runs for every loaded row, including rows whose comp_str could
                    // not be rewritten.
                    ebuilderFormDataMapper.updateEbuilderViewDesigner(id,newPageId,newViewId,newCompStr);
				}
			}
		}
		
		if(MapUtils.isNotEmpty(ebdfDataAssociationMap)) {
			Collection<Object> values = ebdfDataAssociationMap.values();
			List<Object> associationids = new ArrayList<>(values);
			List<CaseInsensitiveMap<String, Object>> associationList = ebuilderFormDataMapper.getDataAssociationMap(associationids);
			
			if(CollectionUtils.isNotEmpty(associationList)) {
				try {
					// This loop only logs the page map entries; it changes nothing.
					Set<Entry<Object,Object>> entries = pageIdMap.entrySet();
                    Iterator iterator = entries.iterator();
                    while(iterator.hasNext()) {
                    	 Entry me = (Entry)iterator.next();
                    	 String key = null2String(me.getKey());
                    	 String value = null2String(me.getValue());
                    	 logger.info("ebdfDataAssociation==144=start:key"+key+"===value:"+value);
                    }
                    
				for(Map map : associationList) {
					try {
					String assId = null2String(map.get("id"));
					String pageType = null2String(map.get("page_type"));
					logger.info("ebdfDataAssociation==141=start:id"+assId+"===pageType:"+pageType);
					// VIEWPORT associations take their page id from the view-designer-page map,
					// and PAGE associations from the page map. Any other page type is left
					// untouched.
					if("VIEWPORT".equalsIgnoreCase(pageType)) {
						Long oldPageId = getLongValue(null2String(map.get("page_id")), -1L);
				    	String newPageId = null2String(ebdf_view_designer_page.get(oldPageId));
				    	Long id = getLongValue(assId,-1L);
			        	logger.info("ebdfDataAssociation=146=oldPageId:"+oldPageId+"===newPageId:"+newPageId+"===id:"+id);
						ebuilderFormDataMapper.updateDataAssociationById(id,newPageId);
					}else if("PAGE".equalsIgnoreCase(pageType)) {
						Long oldPageId = getLongValue(null2String(map.get("page_id")), -1L);
				    	String newPageId = null2String(pageIdMap.get(oldPageId));
				    	Long id = getLongValue(assId,-1L);
				    	logger.info("ebdfDataAssociation=152=oldPageId:"+oldPageId+"===newPageId:"+newPageId+"===id:"+id);
						ebuilderFormDataMapper.updateDataAssociationById(id,newPageId);
					}
					}catch (Exception e) {
						logger.error("ebdfDataAssociation165 err:"+e.getMessage()+"<<msg:"+ExceptionUtils.getStackTrace(e));
					}
				}
				}catch (Exception e) {
					logger.error("ebdfDataAssociation err:"+e.getMessage()+"<<msg:"+ExceptionUtils.getStackTrace(e));
				}
			}
		}
		
		// The url column holds JSON with a "page" object. In it, appid is remapped through the app
		// map, and pageId through the page map for PAGE or the report map for REPORT, both
		// compared case-sensitively. Rows with an empty url are not updated.
		if(MapUtils.isNotEmpty(ebdfListFieldActionMap)) {
			Collection<Object> values = ebdfListFieldActionMap.values();
			List<Object> listFieldActionIds = new ArrayList<>(values);
			List<CaseInsensitiveMap<String, Object>> listFieldActionList = ebuilderFormDataMapper.getListFieldActionMap(listFieldActionIds);
			if(CollectionUtils.isNotEmpty(listFieldActionList)) {
				// A single try wraps the whole loop, so an exception in one row stops the
				// remaining rows of this block.
				try {
				for(Map map : listFieldActionList) {
					String url = ImportUtils.getStringValue(map.get("url"));
                    JSONObject urlObject = null;
                    if(Util.isNotEmpty(url)) {
                    	urlObject = JSON.parseObject(url);
                    	JSONObject page = urlObject.getJSONObject("page");
                    	if(Util.isNotEmpty(page)) {
                    	String oldAppid = page.getString("appid");
                    	String newAppid = null2String(appIdMap.get(getLongValue(oldAppid)));
                    	page.put("appid", newAppid);
                    	String pageType = null2String(page.get("pageType"));
                    	String pageId = null2String(page.get("pageId"));
                    	if(Util.isNotEmpty(pageId)) {
                    		if("PAGE".equals(pageType)) {
								// String.valueOf turns a missing mapping into the text "null"
								// rather than an empty value.
								page.put("pageId", String.valueOf(pageIdMap.get(getLongValue(pageId))));
							}else if("REPORT".equals(pageType)) {
								page.put("pageId", String.valueOf(reportIdMap.get(getLongValue(pageId))));
							}
                    	}
	                	urlObject.put("page", page);
                    	}
                    	logger.info("ebdfListFieldActionMap===oldurl:"+url);
                    	url = JSON.toJSONString(urlObject);
                    	logger.info("ebdfListFieldActionMap===newurl:"+url);
	                	Long id = getLongValue(null2String(map.get("id")), -1L);
	                	ebuilderFormDataMapper.updateListFieldActionById(id,url);
                    }
				}
				}catch (Exception e) {
					logger.error("ebdfListFieldActionMap err:"+e.getMessage()+"<<msg:"+ExceptionUtils.getStackTrace(e));
				}
			}
		}
		
		
		//ebdf_list
		List newLists = new ArrayList<>(listIdMap.values());
		logger.info("newLists===newLists.size:"+newLists.size());
		List<Long> newLisIds = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(newLists)) {
			newLists.forEach(listId -> {
				if (listId instanceof Long) {
					newLisIds.add(getLongValue(listId));
				}
			});
		}
		//初始化列表的默认权限
		if (CollectionUtils.isNotEmpty(newLisIds)) {
			listPermissionUtil.initListDefaultPermission(newLisIds);
		}


		//处理加密相关的导入
		if(Util.isNotEmpty(objIdMap)){
			// Null values are dropped before conversion, so each remaining id goes through
			// Util.getLongValue.
			List<Long> newObjIds = objIdMap.values().stream().filter(Objects::nonNull).map(Util::getLongValue).collect(Collectors.toList());
			if(Util.isNotEmpty(newObjIds)){
				//处理加密导出
				if(Util.isNotEmpty(encryptExportDetailIdMap)){
					ebuilderFormDataMapper.batchUpdateEncryptExportDetail(newObjIds);
				}

				//处理加密共享
				if(Util.isNotEmpty(encryptShareDetailIdMap)){
					ebuilderFormDataMapper.batchUpdateEncryptShareDetail(newObjIds);
				}
			}
		}
		
		
		// Only page.appid is rewritten, and only when the page has that key and the mapped value
		// is non-empty. Otherwise the url is written back as the same JSON re-serialized.
		if(MapUtils.isNotEmpty(ebdfButtonActionIdMap)) {
			Collection<Object> values = ebdfButtonActionIdMap.values();
			List<Object> buttonActionids = new ArrayList<>(values);
			List<CaseInsensitiveMap<String, Object>> buttonActionList = ebuilderFormDataMapper.getButtonActionMap(buttonActionids);
			if(CollectionUtils.isNotEmpty(buttonActionList)) {
				try {
				for(Map map : buttonActionList) {
					// The per-row try logs a failing button action and moves on. The outer try
					// catches anything the loop itself throws.
					try {
					String btnActionId = null2String(map.get("id"));
					String url = null2String( map.get("url"));
					if(Util.isNotEmpty(url)) {
						JSONObject urlObject = JSONObject.parseObject(url);
						JSONObject page = urlObject.getJSONObject("page");
						if (Util.isNotEmpty(page) && page.containsKey("appid")) {
		                    Long oldAppid = getLongValue(page.get("appid"));
		                    String newAppid = null2String(appIdMap.get(oldAppid));
		                    if (Util.isNotEmpty(newAppid)) {
		                        page.put("appid", newAppid);
		                    }
                		}
	                    urlObject.put("page", page);
	                    url = urlObject.toJSONString();
	                    url = null2String(url);
	                    ebuilderFormDataMapper.updateButtonActionById(getLongValue(btnActionId), url);
					}
					}catch (Exception e) {
						logger.error("ebdfButtonAction err:"+e.getMessage()+"<<msg:"+ExceptionUtils.getStackTrace(e));
					}
				}
				}catch (Exception e) {
					logger.error("ebdfButtonAction err:"+e.getMessage()+"<<msg:"+ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}

	/**
	 * Runs separately from postHandle. It loads the creator-permission rules for the mapped
	 * ebdf_permission ids and groups them by obj_id. Then, for each object with a resolvable
	 * permission id, it loads the object's data rows and builds share records for them. Each
	 * object is handled inside its own try, so one failure skips only that object.
	 */
	public void dealDataCreatorPermission(PostProcessContext context) {
		final Map<String, Map<Object, Object>> originFormIdMap = context.getFormIdMap();
		final Map<String, Map<Object, Object>> formIdMap = ImportUtils.format(originFormIdMap);
		Map<Object, Object> permissionIdMap = Optional.ofNullable(formIdMap.get("ebdf_permission")).orElse(new HashMap<Object, Object>());

		if (MapUtils.isNotEmpty(permissionIdMap)) {
			Collection<Object> values = permissionIdMap.values();
			List<Object> permissionIds = new ArrayList<>(values);
			// 加载数据创建者权限，根据对象id,按照对象分组
			List<CaseInsensitiveMap<String, Object>> creatorPermissions = ebuilderFormDataMapper.getCreatorPermissions(permissionIds);

			// 记录对象id的集合
			Set<String> objIds = new HashSet<>();
			// 将数据创建者权限,分对象进行map转化
			Map<String, List<Map<String,Object>>> objTocreatorPermissions = new HashMap<>();
			if (CollectionUtils.isNotEmpty(creatorPermissions)) {
				// Duplicate object ids collapse in the set while the rules gather per object.
				// Example: rules with obj_id 9, 9 and 10 give objIds {9, 10}, with 9 mapped to two
				// rules and 10 to one.
				creatorPermissions.forEach(creatorPermission -> {
					String objId = importPermissionUtil.null2String(creatorPermission.get("obj_id"));
					objIds.add(objId);
					List<Map<String,Object>> objCreatorPermissions =Optional.ofNullable(objTocreatorPermissions.get(objId)).orElse(new ArrayList<Map<String,Object>>());
					objCreatorPermissions.add(creatorPermission);
					objTocreatorPermissions.put(objId, objCreatorPermissions);
				});
			}
			if (CollectionUtils.isNotEmpty(objIds)) {
				for (String objId : objIds) {
					try {
						// The object's stored permission key is converted to a permission id. An
						// empty result means no share records are created for that object.
						String permissionKey = ebuilderFormDataMapper.getPermissionKey(objId);
						String permissionId = importPermissionUtil.null2String(importPermissionUtil.getPermissionKey(permissionKey));
						if (!permissionId.equals("")) {
							// 加载对应对象id的数据创建人列表
							List<CaseInsensitiveMap<String, Object>> datas = ebuilderFormDataMapper.getObjDatas(objId);
							// 获取当前要处理的对象id的数据创建者权限
							List<Map<String,Object>> objcreatorPermissions = Optional.ofNullable(objTocreatorPermissions.get(objId)).orElse(new ArrayList<Map<String,Object>>());
							// 对当前objId下的数据创建者数据的，根据创建者权限记录处理
							creatorPermissionForObj(datas, objcreatorPermissions, permissionId);
						}
					} catch (Exception e) {
						logger.error("creatorPermission err:" + e.getMessage() + "<<msg:" + ExceptionUtils.getStackTrace(e));
					}
				}
			}
		}
	}

	/**
	 * Produces one bean per rule, per data row with a positive creator, and per entry in the
	 * rule's comma-separated right_type. Example: 2 rules, 3 rows with creators and right_type
	 * "1,2" give 12 beans. All the beans are added in one call at the end, so an exception
	 * anywhere, such as a non-numeric id, adds nothing for this object.
	 */
	public void creatorPermissionForObj(List<CaseInsensitiveMap<String, Object>> datas, List<Map<String,Object>> objTocreatorPermissions, String permissionId) {
		List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
		objTocreatorPermissions.forEach(objectMap -> {
			Long rightId = Long.parseLong(importPermissionUtil.null2String(objectMap.get("id")));
			String  tenantKey = importPermissionUtil.null2String(objectMap.get("tenant_key"));
			String rightType = importPermissionUtil.null2String(objectMap.get("right_type"));
			// Both show levels default to 9999 here, so a missing min_showlevel reaches the bean
			// as 9999.
			Integer maxShowLevel = importPermissionUtil.getIntValue(importPermissionUtil.null2String(objectMap.get("max_showlevel")), 9999);
			Integer minShowLevel = importPermissionUtil.getIntValue(importPermissionUtil.null2String(objectMap.get("min_showlevel")), 9999);
			Integer containsSup = importPermissionUtil.getIntValue(importPermissionUtil.null2String(objectMap.get("contains_sup")), 0);
			Integer containsLow = importPermissionUtil.getIntValue(importPermissionUtil.null2String(objectMap.get("contains_low")), 0);
			Integer roleLevel = importPermissionUtil.getIntValue(importPermissionUtil.null2String(objectMap.get("role_level")), 0);
			Integer jobLevel = importPermissionUtil.getIntValue(importPermissionUtil.null2String(objectMap.get("job_level")), 0);
			String jobLevelText = importPermissionUtil.null2String(objectMap.get("job_level_text"));
			Integer creatorRelated = importPermissionUtil.getIntValue(importPermissionUtil.null2String(objectMap.get("creator_related")), 0);

			datas.forEach(data -> {
				// A missing creator leaves -1, and any creator id not above zero skips the row.
				long creatorId = -1;
				if (Objects.nonNull(data.get("creator"))) {
					creatorId = Long.parseLong(importPermissionUtil.null2String(data.get("creator")));
				}
				Long dataId = Long.parseLong(importPermissionUtil.null2String(data.get("id")));
				if (creatorId > 0) {
					// creator_related picks the target. 1 and 4 keep the creator as target with
					// types 18 and 19. 2, 3 and 5 resolve the creator's company, department or
					// position with types 21, 20 and 22. Any other value, including the default 0,
					// uses type 17 and the creator.
					int targetType = 17;
					Long targetId = creatorId;
					if (creatorRelated == 1) {
						targetType = 18;
					} else if (creatorRelated == 4) {
						targetType = 19;
					} else if (creatorRelated == 2) {
						targetType = 21;
						targetId = simpleEmployeeUtil.getCompanyIdByEmployeeId(tenantKey,creatorId);
					} else if (creatorRelated == 3) {
						targetType = 20;
						targetId = simpleEmployeeUtil.getDepartmentIdByEmployeeId(tenantKey,creatorId);
					} else if(creatorRelated == 5) {
						targetType = 22;
						targetId = simpleEmployeeUtil.getPositionIdByEmployeeId(tenantKey, creatorId);
					}
					// Each right type part is parsed with a fallback of 1, so an unparsable part
					// still yields a bean with permission type 1.
					String [] rightTypes = rightType.split(",");
					for (String type : rightTypes) {
						// The source is always type 1 with the data row id, recorded against table
						// ebdf_data together with the rule id as the config id.
						PermissionShareBean permissionShareBean = this.getPermissionShareBean(1, dataId, targetType, targetId,
								Util.getIntValue(type, 1), rightId, "ebdf_data", permissionId,
								maxShowLevel,minShowLevel,containsSup,containsLow,roleLevel,jobLevel,jobLevelText,tenantKey);
						permissionShareBeans.add(permissionShareBean);
					}
				}
			});

		});

		if (CollectionUtils.isNotEmpty(permissionShareBeans)) {
			permissionShareService.add(permissionShareBeans);
		}
	}

	/**
	 * @param maxShowLevel 安全级别
	 * @param containsSup 包含上级
	 * @param jobLevel 岗位
	 */
	private PermissionShareBean getPermissionShareBean(int sourceType, Long sourceId, int targetType, Long targetId,
			int permissionType, Long permissionConfigId, String tableName, String permissionId, Integer maxShowLevel, Integer minShowLevel, Integer containsSup, Integer containsLow, Integer roleLevel, Integer jobLevel, String jobLevelText,String tenantKey) {

		// Module id is fixed to "0". A null target id, as an employee lookup may return, is stored
		// as 0.
		PermissionShareBean permissionShareBean = new PermissionShareBean();
		permissionShareBean.setModuleId("0");
		permissionShareBean.setSourceType(sourceType);
		permissionShareBean.setSourceId(sourceId);
		permissionShareBean.setTargetType(targetType);
		permissionShareBean.setTenantKey(tenantKey);
		if (targetId == null)
			targetId = 0L;
		permissionShareBean.setTargetId(targetId);
		permissionShareBean.setPermissionId(permissionId);
		permissionShareBean.setTableName(tableName);
		permissionShareBean.setPermissionType(permissionType);
		permissionShareBean.setPermissionConfigId(permissionConfigId);

		// The levels pass through getIntValue again with fallbacks of 9999, -9999 and 0. The
		// superior and subordinate flags are true only for exactly 1, and the station business id
		// is jobLevelText parsed as a long, falling back to 0.
		permissionShareBean.setTargetMaxSecLevel(Util.getIntValue(importPermissionUtil.null2String(maxShowLevel),9999));
		permissionShareBean.setTargetMinSecLevel(Util.getIntValue(importPermissionUtil.null2String(minShowLevel),-9999));
		permissionShareBean.setTargetSupBordinateInclude(Util.getIntValue(importPermissionUtil.null2String(containsSup),0)==1);
		permissionShareBean.setTargetSubBordinateInclude(Util.getIntValue(importPermissionUtil.null2String(containsLow),0)==1);
		permissionShareBean.setTargetRoleLevel(Util.getIntValue(importPermissionUtil.null2String(roleLevel),0));
		permissionShareBean.setTargetStationLevel(Util.getIntValue(importPermissionUtil.null2String(jobLevel),0));
		permissionShareBean.setTargetStationBsId(Util.getLongValue(jobLevelText,0L));

		return permissionShareBean;
	}

}
