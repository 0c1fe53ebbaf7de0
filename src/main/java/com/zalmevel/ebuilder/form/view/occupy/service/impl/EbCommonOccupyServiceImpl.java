/*
 * Creates, reads, edits, renames, deletes and copies resource-occupancy views, and serves their
 * designer preview and bottom data list. Each view is a ResourceUsage row plus a ViewDesigner row
 * with the same id. The designer row's compStr JSON names the page-layout components ("pc",
 * "mobile") that hold the view's configMap, which is read and written through the layout RPC
 * service. Every mutating method ends with writeOccupyLog, grouped as "Occupy_tpa" when the
 * third-party flag is 1 and "Occupy" otherwise. getListDatas builds columns and a select list,
 * narrows rows with getResourceSqlWhere and the right-SQL wrapper, and in day view filters and
 * pages in memory through filterDayDatas.
 */
package com.zalmevel.ebuilder.form.view.occupy.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.zalmevel.basic.common.enums.EteamsIdClientTypeEnum;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.table.type.WeaTableTypeEnum;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewRequestDto;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.browser.CustomBrowserDubboService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.advancedview.occupy.ResourceUsage;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonAdvancedViewLogsUtil;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonViewConditionUtil;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonViewDesignerUtil;
import com.zalmevel.ebuilder.form.view.grid.service.EbCommonGridService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;
import com.zalmevel.ebuilder.form.view.occupy.cmd.physicaltable.EbCommonPhysicalTableGetOccupyListDatasCmd;
import com.zalmevel.ebuilder.form.view.occupy.dao.EbCommonResourceUsageDao;
import com.zalmevel.ebuilder.form.view.occupy.entity.EbCommonResourceUsageInfoVo;
import com.zalmevel.ebuilder.form.view.occupy.entity.EbCommonResourceUsageViewVo;
import com.zalmevel.ebuilder.form.view.occupy.request.EbCommonResourceUsageRequest;
import com.zalmevel.ebuilder.form.view.occupy.service.EbCommonOccupyService;
import com.zalmevel.ebuilder.form.view.occupy.util.EbCommonOccupyViewUtil;
import com.zalmevel.ebuilder.form.view.occupy.util.EbCommonResourceUsageDataUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonOccupyServiceImpl")
public class EbCommonOccupyServiceImpl implements EbCommonOccupyService, MultilangSetService {
    private static final Logger log = LoggerFactory.getLogger(EbCommonOccupyServiceImpl.class);
 
    /**
     * Reads and writes the ResourceUsage rows (name, label, creator, tenant, delete state) that
     * back each occupy view.
     */
    @Autowired
    private EbCommonResourceUsageDao ebCommonresourceUsageDao;
    /**
     * Runs the list, page, count and sum queries that getListDatas builds, for the object being
     * listed.
     */
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    /**
     * Looks up the ViewDesigner row whose id equals the occupy view id; its pageId and compStr
     * locate the layout components that store the view configuration.
     */
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewdesignerDao;
    @Autowired
    private FieldService fieldService;
    /**
     * Remote layout service; getComponentById, updateConfig, copyByPage and getLayoutByPageId are
     * how this class reaches a view's configMap and page layout.
     */
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    /**
     * Removes the designer rows of a view when the view is deleted.
     */
    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    @Autowired
    private EbCommonViewDesignerService ebCommonviewDesignerService;
    /**
     * Wraps the list select with data-permission conditions and returns the final SQL and its bind
     * parameters.
     */
    @Autowired
    private RightSqlUtil rightSqlUtil;
    /**
     * Turns raw query rows into display rows for getListDatas.
     */
    @Autowired
    private EbCommonResourceUsageDataUtil ebCommonresourceUsageDataUtil;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
	private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    /**
     * Supplies database-specific SQL pieces: the character cast type and the string concatenation
     * used for date plus time columns.
     */
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    /**
     * Turns search filters and quick conditions into the SQL where fragment for getListDatas.
     */
    @Autowired
    private EbCommonViewConditionUtil ebCommonviewConditionUtil;
    /**
     * Handles ComboSelect-style complex fields: config lookup, child fields, column grouping and
     * display regrouping.
     */
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
	/**
	 * Encryption and desensitization configuration, plus decryption of list display rows.
	 */
	@Autowired
	private EbdfEncryptHelper encryptHelper;
	/**
	 * Data classification: whether it is on for an object and which levels a user may see.
	 */
	@Autowired
	private ClassficationHelper classficationHelper;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCommonListCommonUtil ebCommonlistCommonUtil;
    /**
     * Multilingual label helper for view names, button texts and filter names.
     */
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    /**
     * Adds image data and builds the final data and displayData lists in setDataForGridList.
     */
    @Qualifier("ebuilderform_EbCommonGridServiceImpl")
    @Autowired
    private EbCommonGridService ebCommongridService;
    /**
     * Supplies custom browser fields for an object; getResourceUsageInfo keeps the single-select
     * ones as resource candidates.
     */
    @Autowired
    @Qualifier("ebuilderform_CustomRemoteBrowserServiceImpl")
    private CustomBrowserDubboService customRemoteBrowserService;
    /**
     * Stores and copies the free-text descriptions attached to views.
     */
    @Autowired
    private ViewDescribeService viewDescribeService;
    /**
     * Maps field ids to their translated labels for the current user.
     */
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    /**
     * Localizes field lists found inside configMap, such as prompt, detail and quick-search
     * entries.
     */
    @Autowired
    private EbCommonOccupyViewUtil ebCommonoccupyViewUtil;
    /**
     * Applies the shared filter localization to the resourceFilter and filter maps.
     */
    @Autowired
    private EbCommonViewDesignerUtil ebCommonviewDesignerUtil;
    
    /**
     * Logs under the default "Occupy" group by delegating to the seven-argument overload.
     */
    private void writeOccupyLog(String operateType, String operateTypeName, Long id, String name, Object oldValue, Object newValue) {
		this.writeOccupyLog(operateType,operateTypeName,id,name,oldValue,newValue,"Occupy");
    }
    /**
     * Builds an audit-log context for the form module's advancedview function and writes it
     * through the logger template. The target id is rendered by string concatenation, so a null id
     * becomes the text "null". Operate types used by the callers here are "1" create, "2" update
     * or rename, "3" delete and "4" copy.
     */
    private void writeOccupyLog(String operateType, String operateTypeName, Long id, String name, Object oldValue, Object newValue,String groupId) {
        EbCommonAdvancedViewLogsUtil.addColObjId();
        LoggerContext loggerContext = new LoggerContext();
        loggerContext.setModuleName("form");
        loggerContext.setOperateType(operateType);
        loggerContext.setOperateTypeName(operateTypeName);
        loggerContext.setFunctionName("advancedview");
        loggerContext.setTargetId(id + "");
        loggerContext.setTargetName(name);
        // Null old or new values are left unset, so a create entry carries only the new config and
        // a delete entry carries neither.
        if(Objects.nonNull(oldValue)) {
            loggerContext.setOldValues(oldValue);
        }
        if(Objects.nonNull(newValue)) {
            loggerContext.setNewValues(newValue);
        }
        // Write failures are caught and logged here, so an audit problem never propagates to the
        // operation that called this.
        try {
            loggerContext.setGroupId(groupId);
            loggerContext.setGroupNameLabel("OccupyMode");
            ebuilderLoggerTemplate.write(loggerContext);
        } catch (Exception e) {
        	log.error("error",e);
        }
    }
    /**
     * Persists a new occupy view record and logs it together with the configuration of its pc
     * component. Multilingual name handling is split around the insert: the alias replaces the
     * name before saving, and the label rows are stored only after the record exists.
     */
    @Override
    public ResourceUsage insert(ResourceUsage resourceUsage, SimpleEmployee user) {
    	
        if (Objects.nonNull(resourceUsage)) {
            // An id supplied by the caller is kept, which lets a designer row created beforehand
            // share it; otherwise a distributed id is generated.
            if (Objects.isNull(resourceUsage.getId())) {
                resourceUsage.setId(IdGenerator.generate());
            }

            // The returned map carries "nameAlias", the plain name to store, and
            // "nameAliasLabelId", the label to link; an empty map leaves the submitted name and
            // label untouched.
            Map<String, Object> nameMap = mutilangSetUtil.getMultilangNameMap(resourceUsage.getName(), user);
            if (Util.isNotEmpty(nameMap)) {
                String name = Util.null2String(nameMap.get("nameAlias"));
                resourceUsage.setName(name);
                resourceUsage.setNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                syncMultilangsetValue(nameMap);
            }

            // Creation time, creator, tenant and deleteType 0 are stamped here, overwriting
            // whatever the caller set.
            resourceUsage.setCreateTime(DateUtils.getCurrentTimestamp());
            resourceUsage.setCreator(user.getEmployeeId());
            resourceUsage.setTenantKey(user.getTenantKey());
            resourceUsage.setDeleteType(0);
            ebCommonresourceUsageDao.insert(resourceUsage);

            // Saved against "ebdf_resource_usage.name" with the row id, so the labels attach to
            // this record.
            if (Util.isNotEmpty(nameMap)) {
                String tableField = "ebdf_resource_usage.name";
                handleMultilingSet(resourceUsage.getId(), nameMap, user, tableField);
            }
        }
        // A description travels in thread-local request data rather than in ResourceUsage; it is
        // stored only when the "describe" entry is present.
        Map<String, Object> paramMap = DescribeThreadLocalUtil.getParamData();
        if(paramMap != null && paramMap.get("describe") != null){
        	viewDescribeService.addViewDescribe(resourceUsage.getId(), paramMap.get("describe"), user);
        }
        
    	// The designer row shares the view's id and its pageId is read without a null check, so
    	// that row must exist before insert is called.
    	ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(resourceUsage.getId(), user.getTenantKey());
    	Long pageId = viewdesigner.getPageId();
	    String compId = "";
        String compStr = viewdesigner.getCompStr();
	    // compStr is a JSON object mapping terminal keys to component ids; only the "pc" entry
	    // feeds the log. An empty string leaves compId blank.
	    if(!"".equals(compStr)) {
	    	Map map = JSONUtil.parse(compStr, Map.class);
	    	compId = Util.null2String(map.get("pc"));
        }
	    WeaResult<LayoutComponentEntity> component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
	    LayoutComponentEntity componentData = component.getData();
	    // A missing component yields an empty map, so the log entry is still written, just without
	    // config.
	    Map<String, Object> configMap = Objects.isNull(componentData) ? new HashMap<>() : componentData.getConfigMap();
        
	    // Third-party flag 1 routes the log to the "Occupy_tpa" group; null or any other value
	    // uses "Occupy". The same rule appears in each mutating method.
	    String groupId = resourceUsage.getThirdPartyFlag() != null && resourceUsage.getThirdPartyFlag()==1 ? "Occupy_tpa" : "Occupy";
	    writeOccupyLog("1", SystemEnv.getHtmlLabelName(190296L, "新增占用视图"), resourceUsage.getId(), resourceUsage.getName(),  null, configMap,groupId);
        
        return resourceUsage;
    }

    /**
     * Uses the default third-party search config.
     */
    @Override
    public EbCommonResourceUsageInfoVo getResourceUsageInfo(Long objId, Long resourceUsageId, SimpleEmployee user) {
		return this.getResourceUsageInfo(objId,resourceUsageId,user,TPSearchDto.thirdPartyConfig);
    }

    /**
     * Assembles what the designer needs to edit a view: grouped field options for the pickers, and
     * the pc component's configMap with multilingual texts resolved for the user. Throws
     * AppException when no designer row exists for resourceUsageId. Field maps from
     * getTargetFields are mutated in place (config, objName, dateField, parentId, type), so the
     * same map objects can appear in several option lists.
     */
    @Override
    public EbCommonResourceUsageInfoVo getResourceUsageInfo(Long objId, Long resourceUsageId, SimpleEmployee user,TPSearchDto tpSearchDto) {
        EbCommonResourceUsageInfoVo resourceUsageInfoVo = new EbCommonResourceUsageInfoVo();
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(resourceUsageId,user.getTenantKey());
        if (Objects.isNull(viewdesigner)) {
            throw new AppException("视图页面不存在！");
        }
        
        // The result is keyed by group: "allFields", "dateFields", "timeFields", "dateTimeFields"
        // and "singleSelectFields"; each missing group is replaced by an empty list below.
        Map<String, List<Map<String, Object>>> fields = this.fieldService.getTargetFields(objId, user,tpSearchDto);

        List<Map<String, Object>> allFields = Objects.nonNull(fields.get("allFields")) ? fields.get("allFields") : new ArrayList<>();
        
        // A null result from the remote browser service becomes an empty list.
        List<CustomBrowserEntity>  customBrowserEntities  = Optional.ofNullable(customRemoteBrowserService.packageEBCustomBrowserForObjId(objId,user.getTenantKey())).orElse(new ArrayList<>(1));
        
        // Only custom browsers whose field is explicitly single-select survive; a null multiSelect
        // flag is dropped, just as true is.
        customBrowserEntities = customBrowserEntities.stream().filter(customBrowserEntity -> {
        	ModuleField customBrowserField = customBrowserEntity.getModuleField();
        	return  Objects.nonNull(customBrowserField) && Objects.nonNull(customBrowserField.getMultiSelect()) && ! customBrowserField.getMultiSelect();
        }).collect(Collectors.toList());
        
        // Indexed by field id; when two browsers share a field id, the first one wins.
        Map<Long, CustomBrowserEntity> customBrowserMaps = customBrowserEntities.stream().collect(Collectors.toMap(customBrowserEntity ->{return Util.getLongValue(customBrowserEntity.getModuleField().getFieldId());}, customBrowserEntity->customBrowserEntity, (k1, k2) -> k1));
        
        // Fields whose componentKey equals "Ebuilder" in any letter case are the native resource
        // candidates.
        List<Map<String, Object>> resourceFields = allFields.stream().filter(field -> {
                return Objects.nonNull(field.get("componentKey")) && "Ebuilder".equalsIgnoreCase(Util.null2String(field.get("componentKey")));
            }).collect(Collectors.toList());
        
        // Custom-browser fields get a synthetic config {"sformId": browser objId} and join the
        // candidates, so the lookup below treats both kinds alike. The put changes the shared map,
        // so the same config is visible through allFields.
        for(Map<String,Object> allField:allFields) {
        	Long fieldId = Util.getLongValue(Util.null2String(allField.get("fieldId")));
        	if(customBrowserMaps.containsKey(fieldId)) {
        		JSONObject configObject = new JSONObject();
        		configObject.put("sformId", customBrowserMaps.get(fieldId).getObjId());
        		allField.put("config", configObject.toJSONString());
        		resourceFields.add(allField);
        	}
        }
        
        // Each candidate's config JSON yields the referenced form id in sformId. A parsed but
        // empty config falls back to "0", and a config that fails to parse is logged and skipped.
        List<String> objIds = new ArrayList<>();
        for (Map<String, Object> resourceField : resourceFields) {
            if (resourceField.containsKey("config")) {
                try {
                    Map map = JSONUtil.parse(Util.null2String(resourceField.get("config")), Map.class);
                    String sformId =  Util.isNotEmpty(map) ? Util.null2String(map.get("sformId")) : "0";
                    if (Util.isNotEmpty(sformId)) {
                        objIds.add(sformId);
                    }
                } catch (Exception e) {
                    log.error("OccupyServiceImpl>>>>getObjIds>>error:", e);
                }
            }
        }

        // Maps object id to object name. Collectors.toMap has no merge function here, so it
        // expects each object once in the result of getByIds. objIdToMap stays null when no ids
        // were collected, and the isNotEmpty check below then skips naming.
        Map<Long, String> objIdToMap = null;
        if (Util.isNotEmptyList(objIds)) {
            List<Obj> byIds = objDao.getByIds(objIds, user.getTenantKey(),TPSearchDto.thirdPartyConfig);
            objIdToMap = byIds.stream().collect(Collectors.toMap(BaseEntity::getId, Obj::getObjName));
        }

        if (Util.isNotEmpty(objIdToMap)) {
            for (Map<String, Object> resourceField : resourceFields) {
                String objName = "";
                if (resourceField.containsKey("config")) {
                    Map config = JSONUtil.parse(Util.null2String(resourceField.get("config")), Map.class);
                    String sformId = Util.isNotEmpty(config) ? Util.null2String(config.get("sformId")) : "";
                    // An sformId not found among the fetched objects gives a null objName;
                    // candidates without config get the empty string.
                    objName = objIdToMap.get(Util.getLongValue(sformId));
                }
                resourceField.put("objName", objName);
            }
        }
        // Date-only fields are flagged before being merged into dateTimeFields, so the client can
        // still tell them apart from date-time fields.
        List<Map<String, Object>> dateFields = Objects.nonNull(fields.get("dateFields")) ? fields.get("dateFields") : new ArrayList<>();
        dateFields.forEach(dateField -> {
            dateField.put("dateField", true);
        });
        List<Map<String, Object>> timeFields = Objects.nonNull(fields.get("timeFields")) ? fields.get("timeFields") : new ArrayList<>();

        List<Map<String, Object>> dateTimeFields = Objects.nonNull(fields.get("dateTimeFields")) ? fields.get("dateTimeFields") : new ArrayList<>();

        // addAll appends to the list taken from the fields map itself, not to a copy.
        dateTimeFields.addAll(dateFields);

        // Groups field ids by parentId, so that sub-fields sharing a parent form one start/end
        // pair. Fields without a parent are skipped here.
        Map<String,List<Long>> p_map = new HashMap<>();
        List<Long>list = null;
        for(int i = 0; i < dateTimeFields.size(); i++) {
        	Map<String, Object> map = dateTimeFields.get(i);
        	String parentId = Util.null2String(map.get("parentId"));
            if("".equals(parentId)) {
            	continue;
            }else {
            	Long fieldId = Util.getLongValue(Util.null2String(map.get("fieldId")));
            	if(p_map.containsKey(parentId)) {
            		list = p_map.get(parentId);
            		list.add(fieldId);
            	}else {
            		list = new ArrayList<>();
            		list.add(fieldId);
            		p_map.put(parentId, list);
            	}
            }
        }
        
        // The second pass labels each field. No parent gives parentId "-1". A field with a parent
        // is "start" when its id is the smallest in its group, otherwise "end". For example,
        // parent P with ids 205 and 201 sorts to [201, 205], so 201 is start and 205 is end.
        for(int i = 0; i < dateTimeFields.size(); i++) {
        	Map<String, Object> map = dateTimeFields.get(i);
        	String parentId = Util.null2String(map.get("parentId"));
        	if("".equals(parentId)) {
        		map.put("parentId", "-1");
        	}else {
        		Long fieldId = Util.getLongValue(Util.null2String(map.get("fieldId")));
        		List<Long> fieldIdOrder = p_map.get(parentId);
        		// Sorting happens in place on the group list and is repeated for each member;
        		// every repetition gives the same order.
        		Collections.sort(fieldIdOrder);
        		map.put("type", fieldId.longValue() == fieldIdOrder.get(0).longValue() ? "start":"end");
        	}
        }

        // Single-select fields double as color sources in the options.
        List<Map<String, Object>> colorFields = Objects.nonNull(fields.get("singleSelectFields")) ? fields.get("singleSelectFields") : new ArrayList<>();

        // Same pc-component lookup as in insert; the configuration shown in the editor is the pc
        // one.
        String compId = "";
        String compStr = viewdesigner.getCompStr();
	    Long pageId = viewdesigner.getPageId();
	    if(!"".equals(compStr)) {
	    	Map map = JSONUtil.parse(compStr, Map.class);
	    	compId = Util.null2String(map.get("pc"));
        }
	    WeaResult<LayoutComponentEntity> component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
	    LayoutComponentEntity componentData = component.getData();
	    Map<String, Object> configMap = Objects.isNull(componentData) ? new HashMap<>() : componentData.getConfigMap();
        try {
            // 处理保存按钮的多语言
            Map<String, Object> nameOfSaveButtonMap = (Map) configMap.get("nameOfSaveButton");
            // When "nameOfSaveButton" is absent, the put throws on null, the exception is logged,
            // and configMap keeps its original entries.
            nameOfSaveButtonMap.put("nameAlias", mutilangSetUtil.getMultilangSetName(nameOfSaveButtonMap, user.getEmployeeId(), user.getTenantKey()));
            configMap.put("nameOfSaveButton", nameOfSaveButtonMap);
        } catch (Exception e) {
            log.error(" nameOfSaveButton mul exception :{}", e);
        }
        // All the following localization steps share one try block, so an exception in one step
        // skips every later step while keeping what earlier steps changed.
        try {
            // 处理展示信息的字段多语言
            Map<String, Object> promptInfo = (Map) configMap.get("promptInfo");
            if (Util.isNotEmpty(promptInfo)) {
                List<Map<String, Object>> tableField = (List) promptInfo.get("tableField");
                ebCommonoccupyViewUtil.fieldInternationalized(tableField, user);
                List<Map<String, Object>> promptField = (List) promptInfo.get("field");
                ebCommonoccupyViewUtil.fieldInternationalized(promptField, user);
            }
            // 处理详细信息的字段多语言
            Map<String, Object> detailedInfo = (Map) configMap.get("detailedInfo");
            if (Util.isNotEmpty(detailedInfo)) {
                List<Map<String, Object>> tableField = (List) detailedInfo.get("tableField");
                ebCommonoccupyViewUtil.fieldInternationalized(tableField, user);
                List<Map<String, Object>> promptField = (List) detailedInfo.get("field");
                ebCommonoccupyViewUtil.fieldInternationalized(promptField,  user);
            }
            // 列表显示字段多语言
            String listShowFields = ebCommonlistCommonUtil.getFieldI18n(JSONObject.parseArray(Util.null2String(configMap.get("listShowFields"))), user,"id","text");
            configMap.put("listShowFields",listShowFields);
            
            // The instanceof checks leave entries of unexpected shape untouched instead of failing
            // a cast.
            if(configMap.containsKey("condition") && configMap.get("condition") instanceof Map) {
            	Map<String, Object> condition = (Map<String, Object>) configMap.get("condition");
            	if(condition.containsKey("datas") && condition.get("datas") instanceof List) {
            		List<Map<String,Object>> datas = (List<Map<String, Object>>) condition.get("datas");
                    if (Util.isNotEmpty(datas)) {
                        ebCommonoccupyViewUtil.fieldInternationalized(datas,  user);
                    }
            	}
            }
            
            // Both filter maps pass through the shared designer filter handler.
            if (configMap.containsKey("resourceFilter") && configMap.get("resourceFilter") instanceof Map) {
                Map<String, Object> resourceFilter = (Map) configMap.get("resourceFilter");
                ebCommonviewDesignerUtil.handleFilterMap(resourceFilter, user);
            }
            if (configMap.containsKey("filter") && configMap.get("filter") instanceof Map) {
                Map<String, Object> filter = (Map) configMap.get("filter");
                ebCommonviewDesignerUtil.handleFilterMap(filter, user);
            }
        } catch (Exception e) {
            log.error(" fieldI18nUtils.getFieldId2LabelValue exception :{}", e);
        }

        // Option groups handed to the editor; the keys are the names the client looks up.
        Map<String, List<Map<String, Object>>> changeSelectOptions = new HashMap<>();
        changeSelectOptions.put("resourceFields", resourceFields);
        changeSelectOptions.put("dateTimeFields", dateTimeFields);
        changeSelectOptions.put("timeFields", timeFields);
        changeSelectOptions.put("colorFields", colorFields);
        changeSelectOptions.put("allFields", allFields);
        resourceUsageInfoVo.setChangeSelectOptions(changeSelectOptions);
        resourceUsageInfoVo.setResourceUsageInfo(configMap);
        // checkedTypes tells the editor which sections are filled: "resourcesSet" when a resource
        // field or prompt info is configured, "configInfo" always, and "condition" when a
        // condition entry exists other than the literal string "[]".
        String resourceField = Util.null2String(configMap.get("resourceField"));
        String promptInfo = Util.null2String(configMap.get("promptInfo"));
        Object condition = this.getConfigMapByKey(configMap, "condition");
        List<String> checkedTypes = new ArrayList<>();
        if(!Util.isEmpty(resourceField) || !Util.isEmpty(promptInfo)){
            checkedTypes.add("resourcesSet");
        }
        checkedTypes.add("configInfo");

        if(!Util.isEmpty(condition) && !"[]".equals(condition)){
            checkedTypes.add("condition");
        }
        resourceUsageInfoVo.setCheckedTypes(checkedTypes);
        return resourceUsageInfoVo;
    }

    /**
     * Merges the submitted configMap into the configuration of each component named in compStr (pc
     * first, then mobile) and saves each one through the layout service. Keys in the request
     * replace top-level keys; keys absent from the request survive. A null request only returns
     * {"res": true}, without touching storage or writing a log.
     */
    @Override
    public Map<String, Object> updateResourceUsage(EbCommonResourceUsageRequest resourceUsageRequest, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        if (Objects.nonNull(resourceUsageRequest)) {
            // A missing id becomes 0, and with no designer row for it the method throws
            // AppException.
            Long id = Optional.ofNullable(resourceUsageRequest.getId()).orElse(0L);
            Map<String, Object> configMap = Optional.ofNullable(resourceUsageRequest.getConfigMap()).orElse(new HashMap<>());
            ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(id, user.getTenantKey());
            if (Objects.isNull(viewdesigner)) {
                throw new AppException("视图页面不存在！");
            }
            String compStr = viewdesigner.getCompStr();
            Long pageId = viewdesigner.getPageId();
            List<String> compIds = new ArrayList<>();
            // Order matters: pc is added first, so index 0 below is the pc component. An empty
            // compStr means no component is updated, but the log is still written.
            if (!"".equals(compStr)) {
                Map map = JSONUtil.parse(compStr, Map.class);
                compIds.add(Util.null2String(map.get("pc")));
                compIds.add(Util.null2String(map.get("mobile")));
            }
            Map<String,Object> oldConfigMap = new HashMap<>();
            Map<String,Object> newConfigMap = new HashMap<>();
            
            for (int i = 0; i < compIds.size(); i++) {
                String compId = compIds.get(i);
                WeaResult<LayoutComponentEntity> component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
                LayoutComponentEntity componentData = component.getData();
                Map<String, Object> componentConfigMap = Objects.isNull(componentData) ? new HashMap<>() : componentData.getConfigMap();
                // Before and after snapshots are taken only for the pc component. putAll copies
                // top-level entries, so the later merge does not alter oldConfigMap.
                if (i == 0) {
                	oldConfigMap.putAll(componentConfigMap);
                }

                componentConfigMap.putAll(configMap);
                if (i == 0) {
                	newConfigMap.putAll(componentConfigMap);
                }
                // The merged map is sent to the layout service as a fastjson string for that
                // component.
                formPageLayoutRestRPCService.updateConfig(viewdesigner.getPageId(), compId, JSON.toJSONString(componentConfigMap));
            }
            String groupId = resourceUsageRequest.getThirdPartyFlag() != null && resourceUsageRequest.getThirdPartyFlag()==1 ? "Occupy_tpa" : "Occupy";
            // Logged under the request id, with the designer's view name as the target name.
            writeOccupyLog("2", SystemEnv.getHtmlLabelName(190297L, "更新占用视图"), resourceUsageRequest.getId(), viewdesigner.getViewName(),  oldConfigMap, newConfigMap,groupId);
        }
        result.put("res", true);
        return result;
    }

    /**
     * Rename without the third-party flag.
     */
    @Override
    public void rename(Long id, String name, User user) {
        this.rename(id, name, user, 0);
    }

    /**
     * Wraps the arguments in a ViewRequestDto; the last constructor argument is passed as null.
     */
    @Override
    public void rename(Long id, String name, User user, int thirdPartyFLag) {
    	ViewRequestDto viewRequestDto = new ViewRequestDto(id,name,thirdPartyFLag,user,null);
    	this.rename(viewRequestDto);
    }
    

    /**
     * Renames through updateNameVersion2 and logs the old and new names. The current record is
     * read first only to capture the old name, and the tenant key is copied from the user into the
     * DTO before the update. The log target name is the new name.
     */
    @Override
    public void rename(ViewRequestDto viewRequestDto) {
    	Long id = viewRequestDto.getId();
    	String name = viewRequestDto.getViewName();
    	User user = viewRequestDto.getUser();
    	int thirdPartyFLag = viewRequestDto.getThirdPartyFlag();
    	ResourceUsage resourceUsage = ebCommonresourceUsageDao.getById(id, user.getTenantKey());
    	String oldName = resourceUsage.getName();
    	
    	viewRequestDto.setTenantKey(user.getTenantKey());
        ebCommonresourceUsageDao.updateNameVersion2(viewRequestDto);
        
        Map<String, Object> oldValue = new HashMap<>();
        Map<String, Object> newValue = new HashMap<>();
        oldValue.put("name", oldName);
        newValue.put("name", name);
        String groupId = thirdPartyFLag==1 ? "Occupy_tpa" : "Occupy";
        writeOccupyLog("2", SystemEnv.getHtmlLabelName(190299L, "重命名占用视图"), id, name, oldValue, newValue,groupId);
        
    }

    /**
     * Delete without the third-party flag.
     */
    @Override
    public void deleteById(Long id, User user) {
        this.deleteById(id, user, 0);
    }

    /**
     * Passes the current timestamp and tenant to the DAO delete, then deletes the designer rows
     * for this single view id through the designer service, then logs with an empty name and no
     * values.
     */
    @Override
    public void deleteById(Long id, User user, int thirdPartyFLag) {
        ebCommonresourceUsageDao.deleteById(id, DateUtils.getCurrentTimestamp(), user.getTenantKey());
        List<Long> viewIdList = new ArrayList<>();
        viewIdList.add(id);
        ebCommonviewDesignerService.deleteViewDesignerByType(user, viewIdList);
        String groupId = thirdPartyFLag==1 ? "Occupy_tpa" : "Occupy";
        writeOccupyLog("3", SystemEnv.getHtmlLabelName(190300L, "删除占用视图"), id, "", null, null,groupId);

    }

    /**
     * Copy without the third-party flag.
     */
    @Override
    public Map<String, Object> copyResourceUsage(Long id, String name, SimpleEmployee user) {
        return this.copyResourceUsage(id,name,user,0);
    }

    /**
     * Duplicates a view: a new ResourceUsage id, a copied multilingual label, a copied page
     * layout, and a new occupyView designer row pointing at the copied page. The fetched
     * ResourceUsage object is mutated into the copy rather than cloned. Returns "res", whether the
     * layout copy succeeded, and "pageId", the new page id.
     */
    @Override
    public Map<String, Object> copyResourceUsage(Long id, String name, SimpleEmployee user,int thirdPartyFlag) {

        Map<String, Object> result = new HashMap<>();
        ResourceUsage resourceUsage = ebCommonresourceUsageDao.getById(id,user.getTenantKey());

        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String copyStr = SystemEnv.getHtmlLabelName(54010L, languageId, user.getTenantKey(), "复制");

        // Without a name, the copy is called "<old name>-<localized copy word>"; either name is
        // cut to 100 characters. For example, a 98-character name plus "-" and a two-character
        // word gives 101 characters, trimmed to 100.
        String resourceName = StringUtils.isEmpty(name) ? resourceUsage.getName() + "-" + copyStr : name;
        Long newId = IdGenerator.generate();
        resourceUsage.setId(newId);
        if (resourceName.length() > 100) {
            resourceName = resourceName.substring(0, 100);
        }
        resourceUsage.setName(resourceName);
        resourceUsage.setCreateTime(new Timestamp(System.currentTimeMillis()));
        resourceUsage.setCreator(user.getEmployeeId());
        // The name label is duplicated so the copy can be translated independently of the source.
        resourceUsage.setNameLabelId(mutilangSetUtil.copyMultilangeSetV2(resourceUsage.getNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
        boolean flag = false;
        Long pageId = 0l;
        Long newPageId = 0l;
        Map<String,Object> comMap = new HashMap<>();
        // Any exception while reading the source designer or copying the page clears
        // resourceUsage, sets newPageId to -1 and leaves flag false, so no rows are inserted
        // below.
        try {
            newPageId = IdGenerator.generate();
            ViewDesigner view = ebCommonviewdesignerDao.selectByPrimaryKey(id, user.getTenantKey());
            pageId = view.getPageId();
            flag = Optional.ofNullable(formPageLayoutRestRPCService.copyByPage(pageId,newPageId)).map(copyResult -> copyResult.getData()).orElse(false);
        } catch (Exception e) {
            resourceUsage = null;
            newPageId = -1l;
        }
        // Rows are written only when the layout copy reported true; copyViewDescribe and the log
        // below run either way.
        if(flag){
            ebCommonresourceUsageDao.insert(resourceUsage);
            try {
                // Builds the new compStr from the copied page: each layout's terminal type name,
                // lower-cased, maps to the id of its first component. A failure here is logged and
                // leaves comMap with whatever was collected, so the designer row can carry a
                // partial compStr.
                List<PageLayoutEntity> newPage = Util.isEmpty(formPageLayoutRestRPCService.getLayoutByPageId(newPageId)) ? new ArrayList<>() : formPageLayoutRestRPCService.getLayoutByPageId(newPageId).getData();
                for(PageLayoutEntity pageLayoutEntity : newPage){
                    TerminalType terminalType = pageLayoutEntity.getTerminalType();
                    List<LayoutComponentEntity> comps = pageLayoutEntity.getComps();
                    String compId = comps.get(0).getId();
                    comMap.put(terminalType.name().toLowerCase(),compId);
                }
            } catch (Exception e) {
                log.error("copyResourceUsage remote getLayoutByPage ex：", e);
            }
            // The new designer row gets its own id; viewId links it to the new ResourceUsage id
            // and pageId links it to the copied page.
            ViewDesigner viewDesigner = new ViewDesigner();
            viewDesigner.setId(IdGenerator.generate());
            viewDesigner.setCreateTime(DateUtils.getCurrentTimestamp());
            viewDesigner.setCreator(user.getEmployeeId());
            viewDesigner.setViewId(newId);
            viewDesigner.setViewType("occupyView");
            viewDesigner.setPageId(newPageId);
            viewDesigner.setCompStr(JSON.toJSONString(comMap));
            viewDesigner.setObjId(resourceUsage.getObjId());
            viewDesigner.setViewName(resourceUsage.getName());
            viewDesigner.setTenantKey(user.getTenantKey());
            viewDesigner.setDeleteType(0);
            ebCommonviewdesignerDao.insertSelective(viewDesigner);
        }
        
		viewDescribeService.copyViewDescribe(id, newId, user);

        result.put("res", flag);
        // pageId is the generated id even when copyByPage returned false, and "-1" only after an
        // exception.
        result.put("pageId",Util.null2String(newPageId));
        
        String groupId = thirdPartyFlag==1 ? "Occupy_tpa" : "Occupy";
        // The log target is the new id and name even when nothing was inserted.
        writeOccupyLog("4", SystemEnv.getHtmlLabelName(190301L, "复制占用视图"), newId, resourceName, null, null,groupId);
        return result;
    }

    /**
     * Returns a fresh Object when the key is missing, so the caller never receives null.
     */
    private Object getConfigMapByKey(Map<String, Object> configMap, String key) {
        return Objects.isNull(configMap.get(key)) ? new Object() : configMap.get(key);
    }


    /**
     * Builds the designer preview. It returns the pc configMap with button and filter texts
     * localized, plus a resource panel. The panel's columns come from getResourcePanelColumns, and
     * its data is one header row naming the resource field followed by four empty rows. Throws
     * AppException when no designer row exists for "occupyId".
     */
    @Override
    public EbCommonResourceUsageViewVo getResourceUsageSeting(Map<String, Object> params, SimpleEmployee user) {
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")));
        Long resourceUsageId = Util.getLongValue(Util.null2String(params.get("occupyId")));
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(resourceUsageId,user.getTenantKey());
        if (Objects.isNull(viewdesigner)) {
            throw new AppException("视图页面不存在！");
        }
        // The id list "0,<objId>" loads fields registered under 0 along with the object's own;
        // getListDatas uses the same list.
        List<Field> objFields = fieldDao.getObjFieldsByIds("0,"+objId,user.getTenantKey());
        
        List<Long> fieldIds = objFields.stream().map(BaseEntity::getId).collect(Collectors.toList());
        Map<String, String> fieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        // System fields take their name from SystemFieldEnum; other fields take the translated
        // label when one exists and otherwise keep their stored show name.
        for (Field field : objFields) {
        	String fieldId = StringUtils.toString(field.getId());
        	boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
        	if(isSystemField){
        		field.setShowName(SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
        	}else if (fieldId2LabelValue.containsKey(fieldId)) {
        		field.setShowName(fieldId2LabelValue.get(fieldId));
            }
        }
        Map<String, Field> objFieldsMap = new HashMap<>();
        for(Field field:objFields) {
        	objFieldsMap.put(field.getId().toString(), field);
        }
        Map<String, Object> extParamMap = new HashMap<>();
        // Malformed extParam JSON falls back to an empty map, so the defaults below apply.
        try {
            String extParam = Util.null2String(params.get("extParam"));
            extParamMap = Optional.ofNullable(JSONUtil.parse(extParam, Map.class)).orElse(new HashMap<>());
        }catch(Exception e){
            log.error("getResourceUsageSeting serialize ex：", e);
            extParamMap = new HashMap<>();
        }

        EbCommonResourceUsageViewVo resourceUsageViewVo = new EbCommonResourceUsageViewVo();

        // currentdate is read by position as yyyy-MM-dd: characters 0-4 give the year, 5-7 the
        // month and 8-10 the day. The month is reduced by one because Calendar months start at 0.
        // A non-empty value shorter than ten characters throws from substring. Without the value,
        // the panel uses the current day.
        String currentDate = StringUtils.toString(extParamMap.get("currentdate"));
        // -1 means not given; the configured defaultView, and then 4, apply at the later fallback.
        int defaultView = Util.getIntValue(StringUtils.toString(extParamMap.get("defaultView")),-1);
        Calendar today = Calendar.getInstance();
        if(!currentDate.equals("")) {
            int tempyear = Util.getIntValue(currentDate.substring(0,4));
            int tempmonth = Util.getIntValue(currentDate.substring(5,7))-1;
            int tempdate = Util.getIntValue(currentDate.substring(8,10));
            today.set(tempyear, tempmonth, tempdate);
        }
        String compId = "";
        String compStr = viewdesigner.getCompStr();
        Long pageId = viewdesigner.getPageId();
        if(!"".equals(compStr)) {
            Map map = JSONUtil.parse(compStr, Map.class);
            compId = Util.null2String(map.get("pc"));
        }
        WeaResult<LayoutComponentEntity> component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
        LayoutComponentEntity componentData = component.getData();
        Map<String, Object> configMap = Objects.isNull(componentData) ? new HashMap<>() : componentData.getConfigMap();
        // 处理保存按钮的多语言
        try {
            // As in getResourceUsageInfo, a missing nameOfSaveButton throws on the put and is only
            // logged.
            Map<String,Object> nameOfSaveButtonMap = (Map)configMap.get("nameOfSaveButton");
            nameOfSaveButtonMap.put("nameAlias", this.mutilangSetUtil.getMultilangSetName(nameOfSaveButtonMap, user.getEmployeeId(), user.getTenantKey()));
            configMap.put("nameOfSaveButton", nameOfSaveButtonMap);
        }catch(Exception e) {
            log.error(" nameOfSaveButton mul exception :{}",e);
        }
        // 处理筛选的多语言
        if(configMap.containsKey("resourceFilter") && configMap.get("resourceFilter") instanceof  Map ) {
        	// Each common filter's configNameJson is replaced by the name resolved for the user's
        	// language; a blank result keeps the stored JSON. The same step repeats for "filter"
        	// below, before both maps go through handleFilterMap.
        	Map<String, Object> resourceFilter = (Map<String, Object>) configMap.get("resourceFilter");
            if(resourceFilter.containsKey("commonFilters") && resourceFilter.get("commonFilters") instanceof List){
                List<Map<String,Object>> commonFilters = (List<Map<String, Object>>) resourceFilter.get("commonFilters");
                for(Map<String,Object> commonFilter:commonFilters){
                    if(commonFilter.containsKey("configNameJson")){
                        Object configNameJson = commonFilter.get("configNameJson");
                        String showNameStr = MutilangSetUtil.getMultilingSetByJson(StringUtils.toString(configNameJson), user.getEmployeeId(), user.getTenantKey());
                        if(StringUtils.isNotBlank(showNameStr)){
                        	commonFilter.put("configNameJson", showNameStr);
                        }
                    }
                }
            }
        }
        
        if(configMap.containsKey("filter") && configMap.get("filter") instanceof  Map ) {
        	Map<String, Object> filter = (Map<String, Object>) configMap.get("filter");
            if(filter.containsKey("commonFilters") && filter.get("commonFilters") instanceof List){
                List<Map<String,Object>> commonFilters = (List<Map<String, Object>>) filter.get("commonFilters");
                for(Map<String,Object> commonFilter:commonFilters){
                    if(commonFilter.containsKey("configNameJson")){
                        Object configNameJson = commonFilter.get("configNameJson");
                        String showNameStr = MutilangSetUtil.getMultilingSetByJson(StringUtils.toString(configNameJson), user.getEmployeeId(), user.getTenantKey());
                        if(StringUtils.isNotBlank(showNameStr)){
                        	commonFilter.put("configNameJson", showNameStr);
                        }
                    }
                }
            }
        }
        // 处理快捷搜索的多语言
        if(configMap.containsKey("condition") && configMap.get("condition") instanceof Map) {
        	Map<String, Object> condition = (Map<String, Object>) configMap.get("condition");
        	if(condition.containsKey("datas") && condition.get("datas") instanceof List) {
        		List<Map<String,Object>> datas = (List<Map<String, Object>>) condition.get("datas");
                if (Util.isNotEmpty(datas)) {
                    ebCommonoccupyViewUtil.fieldInternationalized(datas,  user);
                }
        	}
        }
        // 处理高级筛选字段的多语言
        if (configMap.containsKey("resourceFilter") && configMap.get("resourceFilter") instanceof Map) {
            // Runs after the configNameJson replacement above, so the handler sees the already
            // localized names.
            Map<String, Object> resourceFilter = (Map) configMap.get("resourceFilter");
            ebCommonviewDesignerUtil.handleFilterMap(resourceFilter, user);
        }
        if (configMap.containsKey("filter") && configMap.get("filter") instanceof Map) {
            Map<String, Object> filter = (Map) configMap.get("filter");
            ebCommonviewDesignerUtil.handleFilterMap(filter, user);
        }

        resourceUsageViewVo.setConfigMap(configMap);
        Map<String,Object> resourcePanelInfo = new HashMap<>();

        
        // The resource field id is matched against the object's fields as a string; an absent or
        // unknown id leaves resourceField null and the header name empty.
        Long resourceFieldId = Util.getLongValue(Util.null2String(configMap.get("resourceField")),0l);
        Field resourceField = objFieldsMap.get(resourceFieldId + "");

        // Precedence is a positive defaultView from extParam, then the configured value, then 4.
        // Values 4, 3 and 2 produce hour, week and day-of-month columns.
        defaultView = defaultView > 0 ? defaultView :  Util.getIntValue(Util.null2String(configMap.get("defaultView")),4);
        List<Map<String,Object>> resourcePanelColumns = getResourcePanelColumns(defaultView,configMap,today);
        resourcePanelInfo.put("columns",resourcePanelColumns);
        List<Map<String,Object>> resourcePanelDatas = new ArrayList<>();
        Map<String,Object> resourcePanelData = new HashMap<>();
        // The header name is wrapped in "$" on both sides, for example "$Room$" for a field shown
        // as Room.
        String name = Objects.isNull(resourceField) ? "" : "$" + resourceField.getShowName() + "$";
        resourcePanelData.put("name", name);
        resourcePanelData.put("title", name);
        resourcePanelData.put("selectable", true);
        resourcePanelDatas.add(resourcePanelData);
        // Four empty rows pad the preview below the header row.
        resourcePanelDatas.add(new HashMap());
        resourcePanelDatas.add(new HashMap());
        resourcePanelDatas.add(new HashMap());
        resourcePanelDatas.add(new HashMap());
        resourcePanelInfo.put("datas", resourcePanelDatas);
        resourceUsageViewVo.setResourcePanelInfo(resourcePanelInfo);

        return  resourceUsageViewVo;
    }

    /**
     * Turns a view code and a reference day into panel columns, each with a title, a dataIndex and
     * an inclusive startTime/endTime window formatted as yyyy-MM-dd HH:mm:ss. Any code other than
     * 4, 3 or 2 returns an empty list. The week branch shifts the caller's Calendar through
     * getFirstDayForWeek.
     */
    public List<Map<String,Object>>  getResourcePanelColumns(int defaultView,Map<String, Object> configInfoMap,Calendar today){

        List<Map<String,Object>> resourcePanelColumns = new ArrayList<>();

        // Missing config values default to 9 and 18 for the hour range. A missing weekStart
        // becomes 18, which matches no case in getFirstDayForWeek, so the week then begins on the
        // given day.
        int startTimeRange = Util.getIntValue(Util.null2String(configInfoMap.get("startTimeRange")),9);
        int endTimeRange = Util.getIntValue(Util.null2String(configInfoMap.get("endTimeRange")),18);
        int weekStart = Util.getIntValue(Util.null2String(configInfoMap.get("weekStart")),18);
        // Hour view: one column per hour, both ends included. With 9 and 18 there are ten columns;
        // the first has title "9:00", dataIndex "9" and a window from 09:00:00 to 09:59:59 on the
        // reference day. A start above the end gives no columns.
        if(defaultView==4){
            for(int i=startTimeRange;i<=endTimeRange;i++){
                Map<String,Object> column = new HashMap<>();
                column.put("title",i+":00");
                column.put("dataIndex",i+"");
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                String hour = i<10 ? "0"+i : i+"";
                column.put("startTime",formatter.format(today.getTime()) + " " + hour + ":00:00");
                column.put("endTime",formatter.format(today.getTime())+ " " + hour + ":59:59");
                resourcePanelColumns.add(column);
            }
        } else if(defaultView==3){
        	// Week view: seven consecutive days from the computed first day. A copy is stepped
        	// forward so the shifted start itself is not advanced. dataIndex is Calendar's
        	// DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, so it does not follow column
        	// position.
        	today = this.getFirstDayForWeek(weekStart, today);
        	Calendar todayTemp = Calendar.getInstance();
        	todayTemp.setTime(today.getTime());
            for(int i=0;i<=6;i++){
                Map<String,Object> column = new HashMap<>();
                int dayWeek = todayTemp.get(Calendar.DAY_OF_WEEK);
                String title = this.getWeekTitle(todayTemp);
                column.put("title",title );
                column.put("dataIndex",dayWeek+"");
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                column.put("startTime",formatter.format(todayTemp.getTime()) + " 00:00:00");
                column.put("endTime",formatter.format(todayTemp.getTime()) + " 23:59:59" );
                todayTemp.add(Calendar.DAY_OF_MONTH, 1);
                resourcePanelColumns.add(column);
            }
        } else if(defaultView==2){
            // Month view: one column per day of the reference month, from 1 to the month's actual
            // length. A 30-day month yields 30 columns, and day 5 spans "-05 00:00:00" to "-05
            // 23:59:59" after the yyyy-MM prefix.
            int daysOfMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH);
            for(int i=1;i<=daysOfMonth;i++){
                Map<String,Object> column = new HashMap<>();
                column.put("title",i+"");
                column.put("dataIndex",i+"");
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM");
                String day = i<10 ? "0" + i : i+"";
                column.put("startTime",formatter.format(today.getTime())+ "-" + day + " 00:00:00");
                column.put("endTime",formatter.format(today.getTime())+ "-" + day + " 23:59:59" );
                resourcePanelColumns.add(column);
            }
        }
        return resourcePanelColumns;
    }
    
    /**
     * Builds a column title from the localized month label, the day of month, a space and the
     * localized weekday. With the fallback texts this gives, for example, "3月5 " followed by the
     * weekday label. Language and tenant come from the current-user context, not from a parameter.
     * An unexpected DAY_OF_WEEK adds no weekday.
     */
    public String getWeekTitle(Calendar today) {
    	
    	int dayWeek = today.get(Calendar.DAY_OF_WEEK);
    	String tenantKey = UserUtils.getCurrentTenantKey();
    	Long employeeId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        int languageId = I18nLanguageUtil.getLangId(employeeId);
        Map<Integer,String> monthLanguage=new HashMap<Integer,String>();
        monthLanguage.put(1, SystemEnv.getHtmlLabelName(130130L, languageId, tenantKey, "1月"));
        monthLanguage.put(2, SystemEnv.getHtmlLabelName(130131L, languageId, tenantKey, "2月"));
        monthLanguage.put(3, SystemEnv.getHtmlLabelName(130132L, languageId, tenantKey, "3月"));
        monthLanguage.put(4, SystemEnv.getHtmlLabelName(130133L, languageId, tenantKey, "4月"));
        monthLanguage.put(5, SystemEnv.getHtmlLabelName(130134L, languageId, tenantKey, "5月"));
        monthLanguage.put(6, SystemEnv.getHtmlLabelName(130135L, languageId, tenantKey, "6月"));
        monthLanguage.put(7, SystemEnv.getHtmlLabelName(130136L, languageId, tenantKey, "7月"));
        monthLanguage.put(8, SystemEnv.getHtmlLabelName(130137L, languageId, tenantKey, "8月"));
        monthLanguage.put(9, SystemEnv.getHtmlLabelName(130138L, languageId, tenantKey, "9月"));
        monthLanguage.put(10, SystemEnv.getHtmlLabelName(130139L, languageId, tenantKey, "10月"));
        monthLanguage.put(11, SystemEnv.getHtmlLabelName(130140L, languageId, tenantKey, "11月"));
        monthLanguage.put(12, SystemEnv.getHtmlLabelName(130141L, languageId, tenantKey, "12月"));
    	// Calendar.MONTH is zero-based, hence the +1 to hit keys 1 to 12.
    	String title = monthLanguage.get(today.get(Calendar.MONTH) + 1) + today.get(Calendar.DAY_OF_MONTH) + " ";
    	switch (dayWeek) {
        case 1:
        	title +=  SystemEnv.getHtmlLabelName(56196L, languageId, tenantKey, "周日");
        	break;
        case 2:
        	title +=  SystemEnv.getHtmlLabelName(56190L, languageId, tenantKey, "周一");
        	break;
        case 3:
        	title +=  SystemEnv.getHtmlLabelName(56191L, languageId, tenantKey, "周二");
        	break;
        case 4:
        	title +=  SystemEnv.getHtmlLabelName(56192L, languageId, tenantKey, "周三");
        	break;
        case 5:
        	title +=  SystemEnv.getHtmlLabelName(56193L, languageId, tenantKey, "周四");
        	break;
        case 6:
        	title +=  SystemEnv.getHtmlLabelName(56194L, languageId, tenantKey, "周五");
        	break;
        case 7:
        	title +=  SystemEnv.getHtmlLabelName(56195L, languageId, tenantKey, "周六");
        	break;

		default:
			break;
        }
    	return title;
    }
    
    /**
     * Moves the given Calendar to the first day of its week and returns the same instance.
     * weekStart 3 keeps the day itself, 2 starts weeks on Monday, and 1 starts them on the
     * calendar's first day of week; any other value leaves the day unchanged.
     */
    private Calendar getFirstDayForWeek(int weekStart,Calendar today) {
    	if(weekStart==3) {
    		return today;
    	}else if(weekStart==2) {
    		// Sunday is first stepped back to Saturday, so it belongs to the week that began the
    		// Monday before. Then, for example, Wednesday (DAY_OF_WEEK 4) moves by 2 - 4 = -2 days
    		// to Monday, and a Sunday, now Saturday (7), moves by -5.
    		int dayWeek = today.get(Calendar.DAY_OF_WEEK);
        	if(1 == dayWeek) {
        		today.add(Calendar.DAY_OF_MONTH, -1);
        	}
        	// 以周一为一周的第一天，回退到本周周一
        	today.setFirstDayOfWeek(Calendar.MONDAY);
        	int day = today.get(Calendar.DAY_OF_WEEK);
        	today.add(Calendar.DATE, today.getFirstDayOfWeek() - day);
    	}else if(weekStart==1) {
    		// Steps back by firstDayOfWeek minus DAY_OF_WEEK; with a Sunday-first calendar, a
    		// Wednesday (4) moves 1 - 4 = -3 days. Calendar.getInstance takes its first day of
    		// week from the default locale, so the result depends on that locale.
    		int dayWeek = today.get(Calendar.DAY_OF_WEEK);
        	if(1 != dayWeek) {
        		today.add(Calendar.DAY_OF_MONTH, today.getFirstDayOfWeek() - dayWeek);
        	}
    	}
    	return today;
    }
    
    /**
     * Keeps rows whose occupancy overlaps one window; getListDatas uses it in day view after
     * display rendering. Each row's start and end come from its date field, optionally joined with
     * a time field, are normalized to yyyy-MM-dd HH:mm:ss, and are parsed. A row is dropped when
     * its values or the window cannot be parsed. Field arguments are display-row keys such as
     * "field_12".
     */
    public List<Map<String, Object>> filterDayDatas(List<Map<String, Object>> datas,String startDateField,String endDateField,String startTimeField,String endTimeField,String startTime,String endTime) {
    	datas = datas.stream().filter(data -> {
    		
    		String startFieldValue  = Util.null2String(data.get(startDateField));
    		// A time field replaces anything after the first ten characters of the date value.
    		// getListDatas passes "" rather than null for an absent time field, which reads an
    		// empty value and leaves the date unchanged.
    		if(Objects.nonNull(startTimeField) && Util.isNotEmpty(startFieldValue )) {
    			String startTimeString = Util.null2String(data.get(startTimeField));
    			if(Util.isNotEmpty(startTimeString)) {
    				startFieldValue =  ((startFieldValue.length()>10)?startFieldValue.substring(0,10):startFieldValue ) + " "+startTimeString;
    			}
    		}
    		String endFieldValue  = Util.null2String(data.get(endDateField));
    		if(Objects.nonNull(endTimeField) && Util.isNotEmpty(endFieldValue )) {
    			String endTimeString = Util.null2String(data.get(endTimeField));
    			if(Util.isNotEmpty(endTimeString)) {
    				endFieldValue =  ((endFieldValue.length()>10)?endFieldValue.substring(0,10):endFieldValue ) + " "+endTimeString;
    			}
    		}
    		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    		Date startDate = null;
    		Date endDate = null;
    		try {
    			// Completes partial values: a bare date becomes the whole day (start 00:00:00, end
    			// 23:59:59), and a 16-character value precise to the minute gets ":00" appended.
    			if(startFieldValue.length()==10) {
    				startFieldValue += " 00:00:00";
    			}
    			if(endFieldValue.length()==10) {
    				endFieldValue += " 23:59:59";
    			}
    			if(startFieldValue.length()==16) {
    				startFieldValue += ":00";
    			}
    			if(endFieldValue.length()==16) {
    				endFieldValue += ":00";
    			}
    			startDate = formatter.parse(startFieldValue);
    			endDate = formatter.parse(endFieldValue);
            } catch (Exception e) {
            	log.error("===转换错误",e);
            }
    		if(Objects.isNull(startDate) || Objects.isNull(endDate)) {
    			return false;
    		}else {
        		Date columnStartDate = null;
        		Date columnEndDate = null;
        		try {
        			columnStartDate = formatter.parse(startTime);
        			columnEndDate = formatter.parse(endTime);
                } catch (Exception e) {
                	log.error("===转换错误",e);
                	return false;
                }
        		// A row is kept when it starts at or before the window start and ends after it, or
        		// when it starts inside the window and ends after the window start. For a window
        		// from 09:00:00 to 10:00:00, a row from 08:30 to 09:15 is kept, 10:30 to 11:00 is
        		// dropped, and a row ending exactly at 09:00:00 is dropped.
        		int startCompare = startDate.compareTo(columnStartDate);
        		int startEndCompare = startDate.compareTo(columnEndDate);
        		int endStartCompare = endDate.compareTo(columnStartDate);
        		if((startCompare<=0 && endStartCompare>0) || (startCompare>=0 && startEndCompare<0 && endStartCompare>0)) {
        			return true;
        		}else {
        			return false;
        		}
    			
    		}
		}).collect(Collectors.toList());
    	return datas;
    }
    
    /**
     * Appends the time-overlap and resource conditions to sqlWhere; both refer to the ebdf_data
     * alias. Empty time bounds or field expressions add 1=2, which matches no rows, and the
     * resource condition is still appended afterwards. resourceField must be non-null whenever
     * numeric resource ids are given, because its id goes into the subquery.
     */
    public String getResourceSqlWhere(String sqlWhere,String startTime,String endTime,String startDateTimeFieldName,String endDateTimeFieldName
    		,Field resourceField,List<String> resourceDataIds,boolean isDay,SimpleEmployee user) {
    	if(Util.isEmpty(startTime) || Util.isEmpty(endTime) || Util.isEmpty(startDateTimeFieldName) || Util.isEmpty(endDateTimeFieldName)) {
    		sqlWhere += " and 1=2 ";
    	}else {
    		if(isDay) {
                // Day mode widens the window to whole days: each bound is cut to its first ten
                // characters and the end gets 23:59:59. The query therefore fetches everything
                // touching those days, and filterDayDatas narrows the result later.
                if(startTime.length()>10) {
                	startTime = startTime.substring(0,10);
                }
                if(endTime.length()>10) {
                	endTime = endTime.substring(0,10);
                }
                endTime += " 23:59:59";
            }
    		// 时间参数拼接进SQL前转义单引号
    		startTime = startTime.replace("'", "''");
    		endTime = endTime.replace("'", "''");
    	    // A row matches when its start lies in [start, end), its end lies in (start, end), or
    	    // it spans the whole window; in every case its end must not be before its start.
    	    sqlWhere += " and (((" + startDateTimeFieldName + ">='"+startTime+"' and " + startDateTimeFieldName + "<'"+endTime+"') or ("+endDateTimeFieldName+"<'"+endTime+"' and "+endDateTimeFieldName+">'"+startTime+"')";
    	    sqlWhere += " or ("+startDateTimeFieldName+"<='"+startTime+"' and "+endDateTimeFieldName+">='"+endTime+"'))";
    	    sqlWhere += " and "+endDateTimeFieldName+">="+startDateTimeFieldName+")";
    	}

        String tenantKey=user.getTenantKey();
        List<String> optionIds = new ArrayList<>();
        // Only trimmed values matching -?\d+ are kept, so the input "12, abc ,-7" yields 12 and
        // -7. When none remain, 1=2 is appended and the query returns nothing.
        if(Util.isNotEmpty(resourceDataIds)) {
            for(String resourceDataId : resourceDataIds) {
                String optionId = Util.null2String(resourceDataId).trim();
                if(optionId.matches("-?\\d+")) {
                    optionIds.add(optionId);
                }
            }
        }
        if(!optionIds.isEmpty()) {
            // The EXISTS subquery requires an option row for this data record, on the resource
            // field, with one of the requested option ids, filtered by the user's tenant on both
            // tables.
            sqlWhere += String.format(" and (exists(select 1 from formdata_option o inner join formdata_detail d on d.id=o.data_details where d.form_data=ebdf_data.form_data_id and d.tenant_key='%s' and o.tenant_key='%s' ",tenantKey,tenantKey);
            sqlWhere += " and o.option_id in (" + EbuilderDBUtil.strJoin(",", optionIds) + ") and d.field_id= "+resourceField.getId() +")) ";
        }else {
        	sqlWhere += " and 1=2 ";
        }
    	
    	return sqlWhere;
    }
    
    /**
     * Produces the bottom list of an occupy view: columns from the configured show fields,
     * ebdf_data rows filtered by the search condition, the time window and the selected resources,
     * and per-field sums in customParameters. Setting mode returns columns without querying. Day
     * view (4) fetches unpaged, filters rows in memory and pages by slicing; other views page in
     * the database and count separately.
     */
    @Override
    public WeaTable getListDatas(Map<String, Object> params, SimpleEmployee user) {
        WeaTable weaTable = new WeaTable();
        Map<String, Object> extParamMap = new HashMap<>();
        // extParam is parsed and then normalized by SearchParamUtil; any failure gives an empty
        // map, so the defaults apply.
        try {
            String extParam = Util.null2String(params.get("extParam"));
            extParamMap = Optional.ofNullable(JSONUtil.parse(extParam, Map.class)).orElse(new HashMap<>());
            extParamMap = SearchParamUtil.getSearchParams(extParamMap);
        } catch (Exception e) {
            log.error("getListDatas serialize ex：", e);
            extParamMap = new HashMap<>();
        }
        String searchType = Util.null2String(extParamMap.get("searchType"));
        String advanceType = Util.null2String(extParamMap.get("type"));
        String clientType = Util.null2String(extParamMap.get("clientType"));
        String pageUid = "e-builder_occupy__"+user.getEmployeeId();
        weaTable.setPageUid(pageUid);
        weaTable.setTableType(WeaTableTypeEnum.NONE);
        // isSeting "1" is the designer preview: columns are built, but no query runs and the data
        // stays empty.
        boolean isSeting = Util.null2String(params.get("isSeting")).equals("1") ;
        
        // objId falls back to dataset.id when params lack a valid one; if both are missing it is
        // -1.
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")),-1l);
        if(objId < 0) {
        	Map<String,Object> dataset = params.containsKey("dataset") ? (Map<String, Object>) params.get("dataset") : new HashMap<>();
        	objId = Util.getLongValue(Util.null2String(dataset.get("id")),-1l);
        }

		// The form id is used later for special-column handling and for rebuilding privacy fields.
		Long formId = objDao.getFormIdById(objId, user.getTenantKey());

        // Keyed by id as a string, matching the string ids in the show-field config.
        List<Field> objFields = fieldDao.getObjFieldsByIds("0,"+objId,user.getTenantKey());
        Map<String, Field> objFieldsMap = new HashMap<>();
        for(Field field:objFields) {
        	objFieldsMap.put(field.getId().toString(), field);
        }
        
        List<String> showFieldIds = new ArrayList<>();
        JSONArray listShowFiledArray = new JSONArray();
        String listShowFields = Util.null2String(params.get("listShowFields"));
        // App clients take their show fields from cardLayout.field instead; a missing or malformed
        // card layout throws AppException.
        if(EteamsIdClientTypeEnum.APP.name().equalsIgnoreCase(clientType)) {
            try {
                listShowFields = JSONObject.parseObject(JSONObject.toJSONString(params.get("cardLayout"))).getString("field");
            } catch (Exception e) {
                throw new AppException("未设置底部列表显示字段", 212478L);
            }
        }
        Map<String, Map<String,String>> sumFields = new HashMap<>();
        JSONObject idToShowFiled = new JSONObject();
        // Each configured show field contributes column ids. A valid ComboSelect-style field
        // (checked on fieldConfig, falling back to config) contributes its child field ids and its
        // number format. Any other field contributes its own id. A complex field whose config map
        // comes back empty contributes nothing.
        if(!Util.isEmpty(listShowFields)) {
	        try {
	        	listShowFiledArray = JSON.parseArray(listShowFields);
	            List<ModuleField> moduleFields = this.fieldDao.getFields(user.getTenantKey(),"0,"+objId,null,false);
				List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(objId,user.getTenantKey());
	        	for(int i=0;i<listShowFiledArray.size();i++) {
	        		String pointSize = "2"; 
					String numberTypeString = "";

	        		JSONObject listShowFiled = listShowFiledArray.getJSONObject(i);
					JSONObject fieldConfig = listShowFiled.getJSONObject("fieldConfig");
					JSONObject config = listShowFiled.getJSONObject("config");
					if(complexFieldHelper.checkValidComboSelect(Util.emptyOr(fieldConfig, config))) {
						Map<String, Object> fieldConfigMap = complexFieldHelper.getFieldConfig(JSONUtil.convertBeanToMap(listShowFiled),listShowFiled.getLong("id"),objId,moduleFields,allFields,user.getTenantKey());
						if (!fieldConfigMap.isEmpty()) {
							pointSize = fieldConfigMap.containsKey("pointSize") ? StringUtils.toString(fieldConfigMap.get("pointSize")) : "";
							String numberType = fieldConfigMap.containsKey("numberType") ? StringUtils.toString(fieldConfigMap.get("numberType")) : "";
							// The percentage and permil number types add a "%" or "‰" suffix to
							// the sum config.
							if ("percentage".equals(numberType)) {
								numberTypeString = "%";
							}else if ("permil".equals(numberType)) {
								numberTypeString = "‰";
							}
							List<Map<String,Object>> childrenFields = (List<Map<String,Object>>) fieldConfigMap.get("childrenFields");
							if (!childrenFields.isEmpty()) {
								for (Map<String, Object> childFieldMap : childrenFields) {
									showFieldIds.add(Util.null2String(childFieldMap.get("fieldId")));
								}
							}
						}
					}else {
						showFieldIds.add(listShowFiled.getString("id"));
					}
					// A pointSize of "sel" or empty falls back to two decimals.
					if ("sel".equals(pointSize) || Util.isEmpty(pointSize)) {
						pointSize = "2";
					}
					// A field is summed when sumField is "1" or statisticsField lists "sum".
					// sumFields is keyed by the show-field id and receives its dataIndex once the
					// column is built.
					boolean sumField = "1".equals(listShowFiled.getString("sumField")) || 
							(listShowFiled.containsKey("statisticsField") && listShowFiled.getJSONArray("statisticsField").contains("sum"));
					if(sumField) {
						Map<String, String> fieldConf = new HashMap<>();
						fieldConf.put("pointSize", pointSize);
						fieldConf.put("numberTypeString", numberTypeString);

						sumFields.put(listShowFiled.getString("id"), fieldConf);
					}


	        		// Kept by id so column width can be looked up later.
	        		idToShowFiled.put(listShowFiled.getString("id"), listShowFiled);
	        	}
	        }catch(Exception e) {
	        }
        }

        List<ListColumn> columns = new ArrayList<>();
        Map<String, Field> nameListField = new HashMap<>();
        // Base select list: id twice (as id and as rowKey) and form_data_id, each cast to the
        // database's character type, plus data_status and create_time; the order-by clause below
        // sorts on create_time and id.
        String backFields = "cast(ebdf_data.id as " + ebuilderDBUtil.castCharStr() + ") as id,"
                + "cast(ebdf_data.id as " + ebuilderDBUtil.castCharStr() + ") as rowKey," +
                "cast(ebdf_data.form_data_id as " + ebuilderDBUtil.castCharStr() + ") as form_data_id" +
                ",ebdf_data.data_status"+
                ",ebdf_data.create_time";
        // Field ids 3, 5 and 8 are pre-registered so they are never appended to the select list a
        // second time, and their Field objects are placed in nameListField for rendering.
        List<String> backFieldIds = new ArrayList<>();
        backFieldIds.add("3");
        backFieldIds.add("5");
        backFieldIds.add("8");
        EbCommonPhysicalTableGetOccupyListDatasCmd.addNameListFieldForSysField(objFieldsMap, nameListField, "3");
        EbCommonPhysicalTableGetOccupyListDatasCmd.addNameListFieldForSysField(objFieldsMap, nameListField, "5");
        EbCommonPhysicalTableGetOccupyListDatasCmd.addNameListFieldForSysField(objFieldsMap, nameListField, "8");
        // With classification on, the expiry column is selected and the user's permitted levels
        // are joined with commas into params.
        boolean openClassfication = classficationHelper.openClassfication(objId, user.getTenantKey());
        if (openClassfication) {
        	backFields = backFields + " ,ebdf_data.classification_expire ";
        	List<Integer> resourceSecLevels = classficationHelper.getUserResClassifications(user);
        	String classifications = Joiner.on(",").join(resourceSecLevels);
        	params.put("classifications", classifications);
        }

        // Long.valueOf throws on a non-numeric id, so every collected show-field id must be
        // numeric.
        List<Long> fieldIds = showFieldIds.stream().map(Long::valueOf).collect(Collectors.toList());
        Map<String, String> showFieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        for (String fieldId:showFieldIds) {
        	ListColumn column = new ListColumn();
        	// The pseudo-field -3 only switches the table to checkbox mode; it yields no column.
        	if(Util.null2String(fieldId).equals("-3")) {
        		weaTable.setTableType(WeaTableTypeEnum.CHECKBOX);
        		continue;
        	}
        	Field fieldObj = objFieldsMap.get(fieldId);
        	if(Objects.isNull(fieldObj)) {
        		continue;
        	}

			boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
			if(isSystemField){
				fieldObj.setShowName(SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
			}else if (showFieldId2LabelValue.containsKey(fieldId)) {
				fieldObj.setShowName(showFieldId2LabelValue.get(fieldId));
			}

        	column.setFieldId(Util.getLongValue(fieldId));
        	column.setCompile(true);
        	column.setNewLine(false);
        	if(Objects.isNull(fieldObj)) {
        		continue;
        	}
        	column.setComponentKey(fieldObj.getComponentKey());
        	column.setChildren(null);
        	// Width comes from the show entry when set; otherwise the column keeps its default.
        	JSONObject showField = idToShowFiled.getJSONObject(fieldId);
        	if (Objects.nonNull(showField) && !Util.isEmpty(showField.getString("width"))) {
            	column.setWidth(showField.getString("width"));
        	}
        	String dataIndex = "";
        	// A field numbered 0 reads its own column name and gets a system title. Other fields
        	// read field_<number>, so number 12 maps to field_12, and take the configured
        	// customText as their title when it is present.
        	if(fieldObj.getNumber() == 0) {
        		dataIndex = fieldObj.getName();
        		column.setTitle(SystemFieldEnum.getI18Name(fieldId, user.getId(), user.getTenantKey()));
			}else {
				dataIndex = ("field_"+fieldObj.getNumber());
				column.setTitle(this.getShowName(fieldObj.getShowName(),fieldId,listShowFiledArray));
			}
        	// Each field is appended to the select list only once, even when several show entries
        	// point at it.
        	if(!backFieldIds.contains(fieldId)) {
            	backFields += (",ebdf_data."+dataIndex);
            	backFieldIds.add(fieldId);
        	}

			// Completes the sum config with the column to sum.
			if (sumFields.containsKey(fieldId)) {
				sumFields.getOrDefault(fieldId, new HashMap<>(2)).put("dataIndex", dataIndex);
			}
			column.setDataIndex(dataIndex);
        	nameListField.put(dataIndex, fieldObj);
			// 多选字段及部分系统字段使用自定义标题
        	if((Objects.nonNull(fieldObj.getComponentKey()) &&   ComponentKeyUtil.isDoMultiSelect(fieldObj.getComponentKey())) || fieldId.equals("2") || fieldId.equals("102") || fieldId.equals("6") || fieldId.equals("106")) {
				column.setIsCustomTitle(true);
				column.setCustomTitle(true);
			}
        	columns.add(column);
        }
		// Runs after all visible columns exist but before the hidden time columns below are added.
		ebCommonlistCommonUtil.handleSpecialField(columns,formId);
        // Paging defaults to page 1 with 10 rows; hit counting is off and count-SQL optimization
        // is on.
        int current = Util.getIntValue(Util.null2String(extParamMap.get("current")),1);
        int pageSize = Util.getIntValue(Util.null2String(extParamMap.get("pageSize")),10);
        Page<Map<String, Object>> page = new Page<>(current, pageSize);
        page.setHitCount(false);
        page.setOptimizeCountSql(true);


        Map<String, String> sumResult = new HashMap<>();

        List<Map<String, Object>> displayData;
        if(isSeting) {
        	displayData = new ArrayList<>();
            weaTable.setData(displayData);
        }else {
        	String sqlWhere = "";
        	List<Map<String, Object>> paramsMap = new ArrayList<>();
        	try {
        		// A missing condition becomes an empty map, and a missing filter becomes a blank
        		// SearchFilterEntity. Any error is logged and leaves sqlWhere empty, so the query
        		// then runs without search conditions.
        		Map<String,Object> condition = StringUtils.isEmpty(params.get("condition"))?new HashMap<>(1):(Map<String,Object>)params.get("condition");
        		SearchFilterEntity searchConfig = new JSONObject(params).getObject("filter", SearchFilterEntity.class);
    	        if(searchConfig == null){
    	        	searchConfig = new SearchFilterEntity();
    	        }
    	        searchConfig.setObjId(objId);
    	        // paramsMap collects bind parameters produced with the condition and is later
    	        // passed to the right-SQL builder.
    	        sqlWhere += ebCommonviewConditionUtil.getSqlWhereForCommonView(searchConfig,user,searchType,advanceType,condition,extParamMap,paramsMap,null,false);
            }catch(Exception e){
                log.error("getListDatas getCondition ex：", e);
            }
            // Each configured field id resolves to its column name field_<number>, or to "" when
            // it is absent or unknown.
            Long resourceFieldId = Util.getLongValue(Util.null2String(params.get("resourceField")),0l);
            Field resourceField = objFieldsMap.get(resourceFieldId + "");
            String resourceFieldName = Objects.isNull(resourceField) ? "" : ("field_"+resourceField.getNumber());
            String startDateTimeField = Util.null2String(params.get("startDateTimeField"));
            Field startDateField = objFieldsMap.get(startDateTimeField);
            String startDateFieldName = Objects.isNull(startDateField) ? "" : ("field_"+startDateField.getNumber());
            String startTimeFieldId = Util.null2String(params.get("startTimeField"));
            Field startTimeField = objFieldsMap.get(startTimeFieldId);
            String startTimeFieldName = Objects.isNull(startTimeField) ? "" : ("field_"+startTimeField.getNumber());
            String endDateTimeField = Util.null2String(params.get("endDateTimeField"));
            Field endDateField = objFieldsMap.get(endDateTimeField);
            String endDateFieldName = Objects.isNull(endDateField) ? "" : ("field_"+endDateField.getNumber());
            String endTimeFieldId = Util.null2String(params.get("endTimeField"));
            Field endTimeField = objFieldsMap.get(endTimeFieldId);
            String endTimeFieldName = Objects.isNull(endTimeField) ? "" : ("field_"+endTimeField.getNumber());
            // && binds tighter than ||, so the list needs a resource field, a start date or start
            // time, and an end date or end time. Otherwise the table returns with no columns or
            // data set.
            if (Util.isEmpty(resourceField) 
            		 || Util.isEmpty(startDateField) && Util.isEmpty(startTimeField)
            	    || Util.isEmpty(endDateField) && Util.isEmpty(endTimeField)) 
            {
                return weaTable;
            }
        	// Each of the four time fields is selected and added as a hidden column when it is not
        	// already shown, so filterDayDatas and the display renderer can read its value.
        	if(!Util.isEmpty(startDateFieldName) && !backFieldIds.contains(Util.null2String(startDateField.getId()))) {
            	backFields += (",ebdf_data."+startDateFieldName);
            	backFieldIds.add(Util.null2String(startDateField.getId()));
        		ListColumn column = new ListColumn();
        		column.setDataIndex(startDateFieldName);
        		column.setFieldId(startDateField.getId());
        		column.setCompile(true);
            	column.setNewLine(false);
            	column.setComponentKey(startDateField.getComponentKey());
            	column.setChildren(null);
            	column.setHide(true);
            	columns.add(column);
        		nameListField.put(startDateFieldName, startDateField);
        	}
        	if(!Util.isEmpty(startTimeFieldName) && !backFieldIds.contains(Util.null2String(startTimeField.getId()))) {
            	backFields += (",ebdf_data."+startTimeFieldName);
            	backFieldIds.add(Util.null2String(startTimeField.getId()));
        		ListColumn column = new ListColumn();
        		column.setDataIndex(startTimeFieldName);
        		column.setFieldId(startTimeField.getId());
        		column.setCompile(true);
            	column.setNewLine(false);
            	column.setComponentKey(startTimeField.getComponentKey());
            	column.setChildren(null);
            	column.setHide(true);
            	columns.add(column);
        		nameListField.put(startTimeFieldName, startTimeField);
        	}
        	if(!Util.isEmpty(endDateFieldName) && !backFieldIds.contains(Util.null2String(endDateField.getId()))) {
            	backFields += (",ebdf_data."+endDateFieldName);
            	backFieldIds.add(Util.null2String(endDateField.getId()));
        		ListColumn column = new ListColumn();
        		column.setDataIndex(endDateFieldName);
        		column.setFieldId(endDateField.getId());
        		column.setCompile(true);
            	column.setNewLine(false);
            	column.setComponentKey(endDateField.getComponentKey());
            	column.setChildren(null);
            	column.setHide(true);
            	columns.add(column);
        		nameListField.put(endDateFieldName, endDateField);
        	}
        	if(!Util.isEmpty(endTimeFieldName) && !backFieldIds.contains(Util.null2String(endTimeField.getId()))) {
            	backFields += (",ebdf_data."+endTimeFieldName);
            	backFieldIds.add(Util.null2String(endTimeField.getId()));
        		ListColumn column = new ListColumn();
        		column.setDataIndex(endTimeFieldName);
        		column.setFieldId(endTimeField.getId());
        		column.setCompile(true);
            	column.setNewLine(false);
            	column.setComponentKey(endTimeField.getComponentKey());
            	column.setChildren(null);
            	column.setHide(true);
            	columns.add(column);
        		nameListField.put(endTimeFieldName, endTimeField);
        	}
        	
        	String startTime = Util.null2String(extParamMap.get("startTime"));
        	String endTime = Util.null2String(extParamMap.get("endTime"));
        	// Selected resources arrive as a comma-separated id string; getResourceSqlWhere
        	// discards entries that are not integers.
        	String resourceDataString = Util.null2String(extParamMap.get("resourceDataIds"));
        	List<String> resourceDataIds = Util.isEmpty(resourceDataString) ? new ArrayList<>(): Arrays.asList(resourceDataString.split(","));
        	// Same precedence as the preview: a positive extParam value, then the request's
        	// defaultView, then 4. Only 4, the hour view, uses day mode.
        	int defaultView = Util.getIntValue(StringUtils.toString(extParamMap.get("defaultView")),-1);
        	defaultView = defaultView>0?defaultView:Util.getIntValue(Util.null2String(params.get("defaultView")),4);
        	boolean isDay = defaultView == 4;


    		// With both a date field and a time field, the SQL compares the database-specific join
    		// of date, a space and time built by CharactersJoin; with only one of them, that
    		// column alone.
    		String startDateTimeFieldName = startDateFieldName;
    		if(Util.isNotEmpty(startDateFieldName) && Util.isNotEmpty(startTimeFieldName)) {
    			startDateTimeFieldName =  ebuilderDBUtil.CharactersJoin(Arrays.asList("ebdf_data."+startDateFieldName,"' '","ebdf_data."+startTimeFieldName));
    		}
    		String endDateTimeFieldName = endDateFieldName;
    		if(Util.isNotEmpty(endDateFieldName) && Util.isNotEmpty(endTimeFieldName)) {
    			endDateTimeFieldName =  ebuilderDBUtil.CharactersJoin(Arrays.asList("ebdf_data."+endDateFieldName,"' '","ebdf_data."+endTimeFieldName));
    		}
        	sqlWhere = getResourceSqlWhere(sqlWhere,startTime,endTime,startDateTimeFieldName,endDateTimeFieldName,resourceField,resourceDataIds,isDay,user);
        	// Newest first, with id as a tie-breaker for rows that share a creation time.
        	String orderBySql = " order by create_time desc,id desc ";
            // The right-SQL builder wraps the select in permission filtering and returns "sql",
            // "realParams" and optionally "innerSql", all read below.
            Map<String, Object> rightSqlResult = rightSqlUtil.getRightSql(objId, backFields, "ebdf_data", params, user, orderBySql, sqlWhere, paramsMap);
        	String realSql = Util.null2String(rightSqlResult.get("sql"));
        	List<Object> realParams = (List<Object>) rightSqlResult.get("realParams");
        	log.info("occupyBottomListDataSql:{}",realSql);

			// For encryption handling, desensitized columns turn off compile and use custom
			// titles, and encrypted columns lose their ordering.
			List<Long> queryFieldIds = showFieldIds.stream().map(Util::getLongValue).collect(Collectors.toList());
			List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(user.getTenantKey(), queryFieldIds);
			Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(user.getTenantKey(), queryFieldIds, columns, encryptFieldConfigs);
			List<Long> desenseFieldIds = encryptHelper.getDesenseFieldIds(encryptDataIndexMap);
			List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), queryFieldIds);
			if (Util.isNotEmpty(desenseFieldIds) || Util.isNotEmpty(encryptFieldIds)) {
				for (ListColumn column : columns) {
					boolean isDesenseField = desenseFieldIds.contains(column.getFieldId());
					boolean isEncryptField = encryptFieldIds.contains(column.getFieldId());
					column.setCompile(!isDesenseField);
					column.setIsCustomTitle(isDesenseField);
					if (isEncryptField) {
						column.setOrderType(null);
						column.setOrderType(null);
					}
				}
			}



        	String sumSqlWhere = "";
        	List<String> sumBackFields = new ArrayList<>();
        	String sumTempTable = "sum_temp";
        	Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        	// Day mode runs the query unpaged, renders every row, keeps the rows that overlap the
        	// requested window, and then pages by slicing. With 23 kept rows and pageSize 10, the
        	// slices hold 10, 10 and 3 rows; current 3 returns 3 rows and current 4 returns none.
        	// Totals are the kept count.
        	if(isDay) {
        		List<Map<String, Object>> dataResult = Optional.ofNullable(ebBaseSelectService.executeSelectSql(realSql, realParams,obj,user)).orElse(new ArrayList<>());
        		String isMobile = Util.emptyOr(StringUtils.toString(extParamMap.get("isMobile")), "0");
    			displayData = ebCommonresourceUsageDataUtil.getDisplayDatas(columns, dataResult, nameListField,"",user.getTenantKey(),isMobile,true,false,user,obj);
    			displayData = this.filterDayDatas(displayData,startDateFieldName,endDateFieldName,startTimeFieldName,endTimeFieldName,startTime,endTime);
    			List<Long> dataIds = displayData.stream().map(d -> {return Util.getLongValue(Util.null2String(d.get("id")),-1l);}).collect(Collectors.toList()); 
    			// Raw rows are matched to the kept display rows by id, so data and displayData
    			// stay aligned.
    			dataResult = dataResult.stream().filter(d -> {return dataIds.contains(Util.getLongValue(Util.null2String(d.get("id")),-1l));}).collect(Collectors.toList());
    			weaTable.setTotal(Util.getLongValue(Util.null2String(dataResult.size()), 0l));
    			page.setTotal(Util.getLongValue(Util.null2String(dataResult.size()), 0l));
    			List<List<Map<String, Object>>> dataResultPartition = Lists.partition(dataResult, pageSize);
    			List<List<Map<String, Object>>> displayDataPartition = Lists.partition(displayData, pageSize);
    			dataResult = dataResultPartition.size()>=current?dataResultPartition.get(current-1):new ArrayList<>();
        		displayData = displayDataPartition.size()>=current?displayDataPartition.get(current-1):new ArrayList<>();


				page.setRecords(dataResult);
    			weaTable.setPage(page);
    			weaTable.setData(dataResult);
				if (Util.isNotEmpty(encryptDataIndexMap)) {
					encryptHelper.decryptListData(user.getTenantKey(), displayData, encryptDataIndexMap, encryptFieldConfigs);
					encryptHelper.reconstructPrivacyFieldListData(formId, user, displayData, encryptDataIndexMap, encryptFieldConfigs);
				}
    			// Sums run over innerSql when the builder returned one, and otherwise over the
    			// full sql.
    			realSql = Util.null2String(rightSqlResult.get("innerSql"));
    			if(Util.isEmpty(realSql)) {
    				realSql = Util.null2String(rightSqlResult.get("sql"));
    			}
        		// Day-mode sums are limited to the ids kept by the in-memory filter; when none are
        		// kept, the clause is where 1=2.
        		if(CollectionUtils.isEmpty(dataIds)){
        			sumSqlWhere = " where 1=2" ;
        		}else {
        			sumSqlWhere = " where "+sumTempTable+".id in ("+org.apache.commons.lang3.StringUtils.join(dataIds, ",")+")";
        		}
        	}else {
        		// Other views page in the database. The total set from the page row count is then
        		// replaced by a count over the inner query.
        		ebBaseSelectService.executePageSelectSql(page, realSql, realParams,obj,user);
        		weaTable.setPage(page);
        		List<Map<String, Object>> dataResult = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());
        		weaTable.setTotal(Util.getLongValue(Util.null2String(dataResult.size()), 0l));
        		weaTable.setData(dataResult);
        		String isMobile = Util.emptyOr(StringUtils.toString(extParamMap.get("isMobile")), "0");
            	displayData = ebCommonresourceUsageDataUtil.getDisplayDatas(columns, dataResult, nameListField,"",user.getTenantKey(),isMobile,true,false,user,obj);
				if (Util.isNotEmpty(encryptDataIndexMap)) {
					encryptHelper.decryptListData(user.getTenantKey(), displayData, encryptDataIndexMap, encryptFieldConfigs);
					encryptHelper.reconstructPrivacyFieldListData(formId, user, displayData, encryptDataIndexMap, encryptFieldConfigs);
				}
        		realSql = Util.null2String(rightSqlResult.get("innerSql"));
        		if(Util.isEmpty(realSql)) {
            		realSql = Util.null2String(rightSqlResult.get("sql"));
    			}
        		String countSql = " select count(*) from ( " + realSql + ") count_temp";
            	weaTable.setTotal(Util.getIntValue(Util.null2String(ebBaseSelectService.executeCountSql(countSql, realParams,obj,user)), 0));
        	}
        	
        	// Each summed field becomes FORMAT(sum(sum_temp.<col>), pointSize) as <col>. Entries
        	// whose field never became a column have no dataIndex and are skipped.
        	for(Map<String, String> fieldConf:sumFields.values()) {
				String pointSize = fieldConf.get("pointSize");
				String dataIndex = fieldConf.get("dataIndex");
				if (Util.isEmpty(dataIndex)) {
					continue;
				}
				if (Util.isEmpty(pointSize)) {
					pointSize = "2";
				}
				sumBackFields.add("FORMAT(sum("+sumTempTable+"."+dataIndex+")," + pointSize + ") as "+dataIndex);
        	}
        	try {
	        	if(Util.isNotEmpty(sumBackFields)) {
	        		String sumBackFieldsStr = String.join(",", sumBackFields);
	        		// For example, one summed field_7 with two decimals in day mode gives select
	        		// FORMAT(sum(sum_temp.field_7),2) as field_7 from (<inner sql>) sum_temp where
	        		// sum_temp.id in (<kept ids>). Errors are logged and leave sumResult empty.
	        		String sumSql = " select "+sumBackFieldsStr+" from ( "+realSql+") "+sumTempTable+""+sumSqlWhere;
	        		Map<String, Object> sum = ebBaseSelectService.getStatisticalValue(sumSql, realParams,obj,user);
	        		sum.forEach((key,value)->{sumResult.put(key, Util.null2String(value));});
	        	}
        	}catch(Exception e) {
        		log.error("占用视图底部表格统计异常",e);
        	}
        	
        	
        }

		// Every summed field reports a value, "0" when no sum was computed; this includes setting
		// mode.
		for (Map<String, String> fieldConf:sumFields.values()) {
    		String dataIndex = fieldConf.get("dataIndex");
    		if (!sumResult.containsKey(dataIndex)) {
				sumResult.put(dataIndex,"0");
			}
		}

		Map<String,Object> customParameters = new HashMap<>();
		customParameters.put("sumResult", sumResult);
		weaTable.setCustomParameters(customParameters);
		Map<String, List<String>> dataIndexMap = new HashMap<>();
		// ComboSelect fields are grouped into parent columns with children. dataIndexMap collects
		// which child data indexes belong together and is then used to regroup the display rows.
		List<ListField> convertedListFields = convertToListField(listShowFiledArray,user.getTenantKey());
		List<ListField> mainComboSelectFields = convertedListFields.stream().filter(n -> "ComboSelect".equals(n.getComponentKey())).collect(Collectors.toList());
		columns = complexFieldHelper.packageColumn(columns, mainComboSelectFields,new ArrayList<>(),dataIndexMap,objId,user.getTenantKey());
		// 处理空children
		for (ListColumn column : columns) {
			if (column.getChildren() != null && column.getChildren().size() == 0) {
				column.setChildren(null);
			}
		}
		displayData = complexFieldHelper.packageDisplayData(displayData,dataIndexMap,"list");
		// Replaces data and displayData with image-enriched lists. Columns are set on the table
		// afterwards because app clients get their dataIndex rewritten inside this call.
		setDataForGridList(user,weaTable,objId,nameListField,displayData,columns,clientType);
		weaTable.setColumns(columns);
		weaTable.setCheckBoxPermission(new ArrayList<>());
		weaTable.setOperatesPermission(new ArrayList<>());
        return weaTable;
    }

	/**
	 * Converts the rendering field map to ListField form and lets the grid service fill fresh data
	 * and display lists, with image handling, from the table's current data. It then installs both
	 * lists on the table. For app clients, each column whose dataIndex names a known field is
	 * renamed to that field's id.
	 */
	public void setDataForGridList(SimpleEmployee user, WeaTable weaTable,Long objId, Map<String, Field> nameListField,  List<Map<String, Object>> displayData, List<ListColumn> columns,String clientType){
		List<Map<String, Object>> dataResult = weaTable.getData();
    	List<Map<String, Object>> displayDatas = new ArrayList<>();
    	List<Map<String, Object>> datas = new ArrayList<>();
    	JSONArray imgArray = new JSONArray();
    	
		Map<String, ListField> newNameListField = new HashMap<>();
		for(Map.Entry<String, Field> entry:nameListField.entrySet()) {
			Field field = entry.getValue();
			ListField listField = new ListField();

			listField.setFieldId(field.getId());
			listField.setFieldName(field.getShowName());
			listField.setFieldType(field.getType());
			listField.setComponentKey(field.getComponentKey());
			listField.setComplexId(field.getComplexId());
			listField.setObjId(objId);
			listField.setSubFormId(field.getSubFormId());

			newNameListField.put(entry.getKey(), listField);
		}
		ebCommongridService.setImageForData(newNameListField, user, dataResult, displayData, false, datas,  displayDatas, imgArray,Collections.emptyList(), null,true);
		
		if(EteamsIdClientTypeEnum.APP.name().equalsIgnoreCase(clientType)){
    		for(ListColumn column:columns) {
    			String dataIndex = column.getDataIndex();
    			if(nameListField.containsKey(dataIndex)) {
    				column.setDataIndex(StringUtils.toString(nameListField.get(dataIndex).getId()));
    			}
    		}
    	}
    	weaTable.setData(datas);
    	weaTable.setDisplayData(displayDatas);
	}
	
	/**
	 * Converts configured show-field JSON into ListField objects; field metadata for all
	 * referenced objects is loaded once up front. For ComboSelect entries, the childrenFields list
	 * in the config is replaced by ListFields that carry only their field id. An empty array
	 * returns an empty list.
	 */
	public List<ListField> convertToListField(JSONArray jsonCardFields,String tenantKey){
		List<ListField> list = new LinkedList<>();
		if (jsonCardFields.isEmpty()) {
			return list;
		}

		Set<Long> objIds = new HashSet<>();
		for (int i = 0; i < jsonCardFields.size(); i++) {
			JSONObject jsonObject = jsonCardFields.getJSONObject(i);
			Long innerObjId = jsonObject.getLong("objId");
			// Entries without an objId are left out of the metadata lookup.
			if (Util.isNotEmpty(innerObjId)) {
				objIds.add(innerObjId);
			}
		}
		List<ModuleField> moduleFields = fieldDao.getFields(tenantKey,complexFieldHelper.getObjIds(objIds),null,false);
		List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(objIds,tenantKey);
		for(int i=0;i<jsonCardFields.size();i++) {
			JSONObject jsonObject = jsonCardFields.getJSONObject(i);
			ListField field = new ListField();
			field.setId(Util.getLongValue(Util.null2String(jsonObject.get("id"))));
			field.setFieldId(Util.getLongValue(Util.null2String(jsonObject.get("id"))));
			field.setShowName(Util.null2String(jsonObject.get("text")));
			JSONObject fieldConfig = jsonObject.getJSONObject("fieldConfig");
			if (complexFieldHelper.checkValidComboSelect(fieldConfig)) {
				Map<String, Object> fieldConfigMap = complexFieldHelper.getFieldConfig(JSONUtil.convertBeanToMap(jsonObject),jsonObject.getLong("id"),jsonObject.getLong("objId"),moduleFields,allFields,tenantKey);
				List<Map<String,Object>> childrenFields = (List<Map<String,Object>>) fieldConfigMap.get("childrenFields");
				List<ListField> childrenListFields = new ArrayList<>();
				for (Map<String, Object> childFieldMap : childrenFields) {
					ListField listField = new ListField();
					listField.setFieldId(Util.getLongValue(Util.null2String(childFieldMap.get("fieldId"))));
					childrenListFields.add(listField);
				}
				fieldConfigMap.put("childrenFields",childrenListFields);
				field.setFieldConfig(fieldConfigMap);
			}
			field.setComponentKey(jsonObject.getString("compType"));
			field.setObjId(Util.getLongValue(Util.null2String(jsonObject.get("objId"))));
			list.add(field);
		}
		return list;
	}
	
	/**
	 * Map-based variant: objId is taken from every entry, the config comes from getFieldConfig
	 * with ListField.class, and, unlike the JSON variant, the resulting ListField gets no objId.
	 */
	public List<ListField> convertToListField(List<Map<String,Object>> cardFields,String tenantKey){
		List<ListField> list = new LinkedList<>();
		if (cardFields.isEmpty()) {
			return list;
		}
		Set<Long> objIds = new HashSet<>();
		for (Map<String, Object> cardField : cardFields) {
			objIds.add(Util.getLongValue(Util.null2String(cardField.get("objId"))));
		}
		List<ModuleField> moduleFields = fieldDao.getFields(tenantKey,complexFieldHelper.getObjIds(objIds),null,false);
		List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(objIds,tenantKey);
		for(Map<String, Object> cardField:cardFields) {
			ListField field = new ListField();
			field.setId(Util.getLongValue(Util.null2String(cardField.get("id"))));
			field.setFieldId(Util.getLongValue(Util.null2String(cardField.get("id"))));
			field.setShowName(Util.null2String(cardField.get("text")));
			if (complexFieldHelper.checkValidComboSelect(cardField.get("fieldConfig"))) {
				Map<String, Object> fieldConfig = complexFieldHelper.getFieldConfig(cardField,Util.getLongValue(Util.null2String(cardField.get("id"))),Util.getLongValue(Util.null2String(cardField.get("objId"))),ListField.class,moduleFields,allFields,tenantKey);
				field.setFieldConfig(fieldConfig);
			}

			field.setComponentKey(Util.null2String(cardField.get("compType")));
			list.add(field);
		}
		return list;
	}
	
	/**
	 * Returns the customText of the first show entry with this id when that text is non-empty, and
	 * otherwise the field's own show name.
	 */
	public String getShowName(String fieldShowName,String fieldId,JSONArray listShowFiledArray) {
		String showName = fieldShowName;
		for(int i=0;i<listShowFiledArray.size();i++) {
			JSONObject listShowFiled = listShowFiledArray.getJSONObject(i);
			if(Objects.nonNull(listShowFiled) && fieldId.equals(listShowFiled.getString("id"))) {
				showName = Util.isEmpty(listShowFiled.getString("customText"))?fieldShowName:listShowFiled.getString("customText");
				break;
            }
        }
    	return showName;
	}
	
	/**
	 * Lists the object's occupy views for the user's tenant, passing 0 as the DAO's third
	 * argument.
	 */
	@Override
	public List<ResourceUsage> getListByObjId(Long objId, User user) {
		return ebCommonresourceUsageDao.getListByObjId(objId,user.getTenantKey(),0);
	}

	/**
	 * Stores the multilingual name rows for the given record and table field, then syncs the
	 * default value; insert calls this after the record has been written.
	 */
	private void handleMultilingSet(Long tableDataId, Map<String, Object> nameMap, SimpleEmployee employee, String tableField) {
		// 保存多语言数据
		mutilangSetUtil.saveEBFormMultilingual(tableDataId, nameMap, tableField, employee.getEmployeeId(),employee.getTenantKey());
		// 同步多语言
		mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);

	}


}
