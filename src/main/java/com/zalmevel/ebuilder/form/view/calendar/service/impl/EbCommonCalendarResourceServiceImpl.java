/*
 * Serves the designer back end for calendar views: it reads and saves a calendar's settings, its
 * filters and filter sets, and renames, copies and deletes calendars. Calendar rows and filter
 * rows go through the calendar DAO. Layout settings live in a view-designer row keyed by calendar
 * id, which points to a layout page whose component config is fetched over RPC. Save, rename and
 * delete methods carry @Elog annotations whose infoMethod names public helpers in this class that
 * fill the log context. copyCalendar and its private writeCalendarLog build a log entry by hand
 * instead.
 */
package com.zalmevel.ebuilder.form.view.calendar.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarBaseInfo;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarFilter;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarFilterSet;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarResource;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonAdvancedViewLogsUtil;
import com.zalmevel.ebuilder.form.view.calendar.dao.EbCommonCalendarResourceDao;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterBsRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterSetBsRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterSetRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarResourceBsRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarResourceRequest;
import com.zalmevel.ebuilder.form.view.calendar.service.EbCommonCalendarResourceService;
import com.zalmevel.ebuilder.form.view.calendar.utils.EbCommonCalendarDataUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name; it implements both the calendar resource service and
 * MultilangSetService, whose syncMultilangsetValue the save path calls.
 */
@Service("ebuilderform_EbCommonCalendarResourceServiceImpl")
@AopClass
public class EbCommonCalendarResourceServiceImpl implements EbCommonCalendarResourceService, MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(EbCommonCalendarResourceServiceImpl.class);
    /**
     * DAO for calendar rows, their filters and each filter's filter sets; every call here passes
     * the caller's tenant key.
     */
    @Autowired
    private EbCommonCalendarResourceDao ebCommoncalendarResourceDao;
    @Autowired
    private FieldService fieldService;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    /**
     * Qualified by bean name, so this exact implementation is injected; it writes single keys of
     * the view config and deletes view-designer rows.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    private EbCommonViewDesignerService ebCommonviewDesignerService;
    /**
     * Reads and inserts view-designer rows, looked up by calendar id, which hold the layout pageId
     * and the compStr JSON that maps terminals to component ids.
     */
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewdesignerDao;
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private ViewDescribeService viewDescribeService;
    /**
     * Used only to resolve the calendar's display name for log entries.
     */
    @Autowired
    private EbCommonCalendarDataUtil calendarDataUtil;


    @Override
    public Map<String, Object> getResourceInfo(Long objId, @ElogPrimaryKey Long calendarId, SimpleEmployee user) {
        // Delegates with the default third-party search config, so both overloads build the same
        // result.
        return getResourceInfo(objId, calendarId, user, TPSearchDto.thirdPartyConfig);
    }

    /**
     * Builds the settings-screen payload in four steps: field option lists from fieldService, the
     * saved component config from the layout RPC, the stored calendar settings parsed from that
     * config, and a checkedTypes list that marks which sections already hold content.
     */
    @Override
    public Map<String, Object> getResourceInfo(Long objId, @ElogPrimaryKey Long calendarId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        String tenantKey = user.getTenantKey();
        // The language id only localizes the built-in field names added below.
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        Map<String, Object> result = new HashMap<>();
        // Without a view-designer row the result holds only hasExist=false; no other keys are set.
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(calendarId, user.getTenantKey());
        if (Objects.isNull(viewdesigner)) {
            result.put("hasExist", false);
            return result;
        }
        Map<String, Object> changeSelectOptions = new HashMap<>();
        List<Map<String, Object>> titleFields = null;
        List<Map<String, Object>> copytitleFields = null;
        List<Map<String, Object>> dateFields = null;
        List<Map<String, Object>> timeFields = null;
        List<Map<String, Object>> dateTimeFields = null;
        List<Map<String, Object>> colorFields = null;
        List<Map<String, Object>> detailInfo = null;
        List<Map<String, Object>> employeeFields = null;
        // fieldService groups fields by category key. A missing group is replaced by an empty list
        // so the stream, addAll and loop below never see null.
        Map<String, List<Map<String, Object>>> fields = fieldService.getTargetFields(objId, user, tpSearchDto);
        titleFields = Objects.nonNull(fields.get("allFields")) ? fields.get("allFields") : new ArrayList<>();
        colorFields = Objects.nonNull(fields.get("singleSelectFields")) ? fields.get("singleSelectFields") : new ArrayList<>();
        timeFields = Objects.nonNull(fields.get("timeFields")) ? fields.get("timeFields") : new ArrayList<>();
        dateFields = Objects.nonNull(fields.get("dateFields")) ? fields.get("dateFields") : new ArrayList<>();
        dateTimeFields = Objects.nonNull(fields.get("dateTimeFields")) ? fields.get("dateTimeFields") : new ArrayList<>();
        employeeFields = Objects.nonNull(fields.get("employeeFields")) ? fields.get("employeeFields") : new ArrayList<>();
        // Detail candidates are the fields that have a componentKey which ComponentKeyUtil does
        // not flag through unDealShowNameField; fields with no componentKey are dropped.
        detailInfo = titleFields.stream().filter(detailField -> Objects.nonNull(detailField.get("componentKey")) && !ComponentKeyUtil.unDealShowNameField(Util.null2String(detailField.get("componentKey")))).collect(Collectors.toList());

        /*处理时间设置*/
        dateTimeFields.addAll(dateFields);
        // The loop runs after date fields are appended to the date-time list, which is the list
        // object returned by fieldService. Top-level fields get parentId "-1". Child fields are
        // tagged "end" when their show name contains the localized "end" label, and "start"
        // otherwise.
        for (int i = 0; i < dateTimeFields.size(); i++) {
            Map<String, Object> map = dateTimeFields.get(i);
            String parentId = Util.null2String(map.get("parentId"));
            if ("".equals(parentId))
                map.put("parentId", "-1");
            else {
                String fieldShowName = Util.null2String(map.get("fieldShowName"));
                String startOrEndType = "start";
                if (Util.isNotEmpty(fieldShowName) && fieldShowName.indexOf(SystemEnv.getHtmlLabelName(190298L, "结束")) > -1)
                    startOrEndType = "end";
                map.put("type", startOrEndType);
            }
        }

        // Title candidates are String fields whose component is Text or SerialNumber, plus
        // Employee fields with an Employee component; both fieldType and componentKey must be
        // present.
        copytitleFields = titleFields.stream().filter(titlefiled -> Objects.nonNull(titlefiled.get("fieldType")) && Objects.nonNull(titlefiled.get("componentKey")) &&
                (("String".equalsIgnoreCase(Util.null2String(titlefiled.get("fieldType"))) && ("Text".equalsIgnoreCase(Util.null2String(titlefiled.get("componentKey"))) || "SerialNumber".equalsIgnoreCase(Util.null2String(titlefiled.get("componentKey"))))) ||
                        ("Employee".equalsIgnoreCase(Util.null2String(titlefiled.get("fieldType"))) && "Employee".equalsIgnoreCase(Util.null2String(titlefiled.get("componentKey")))))).collect(Collectors.toList());

        // Three built-in fields are appended after the form's own fields: title (field_0, fieldId
        // "1"), creator (field_2, "2") and last updater (field_6, "6"), with numbers 0, 1 and 2.
        copytitleFields.add(MapUtil.constructMap(
                "number", 0,
                "fieldName", "field_0",
                "fieldShowName", SystemEnv.getHtmlLabelName(189990L, languageId, tenantKey, "标题"),
                "fieldType", "String",
                "componentKey", "",
                "config", "",
                "fieldId", "1",
                "multiSelect", false
        ));
        copytitleFields.add(MapUtil.constructMap(
                "number", 1,
                "fieldName", "field_2",
                "fieldShowName", SystemEnv.getHtmlLabelName(189982L, languageId, tenantKey, "创建者"),
                "fieldType", "Employee",
                "componentKey", "Employee",
                "config", "",
                "fieldId", "2",
                "multiSelect", false
        ));
        copytitleFields.add(MapUtil.constructMap(
                "number", 2,
                "fieldName", "field_6",
                "fieldShowName", SystemEnv.getHtmlLabelName(190246L, languageId, tenantKey, "最后更新人"),
                "fieldType", "Employee",
                "componentKey", "Employee",
                "config", "",
                "fieldId", "6",
                "multiSelect", false
        ));

        // Only the built-in title field is added to the detail list; creator and last updater stay
        // title-only options.
        detailInfo.add(MapUtil.constructMap(
                "number", 0,
                "fieldName", "field_0",
                "fieldShowName", SystemEnv.getHtmlLabelName(189990L, languageId, tenantKey, "标题"),
                "fieldType", "String",
                "componentKey", "",
                "config", "",
                "fieldId", "1",
                "multiSelect", false
        ));

        // The security-classification field (field_15) is offered as a detail field only when
        // classification is switched on for this form object.
        boolean openClassfication = classficationHelper.openClassfication(objId, user.getTenantKey());
        if (openClassfication) {
            detailInfo.add(MapUtil.constructMap(
                    "number", 15,
                    "fieldName", "field_15",
                    "fieldShowName", SystemEnv.getHtmlLabelName(190250L, languageId, tenantKey, "密级"),
                    "fieldType", "Select",
                    "componentKey", "",
                    "config", "",
                    "fieldId", "15",
                    "multiSelect", false
            ));
        }

        // Sets the complexFieldName entry to parentId and the renameField entry to fieldShowName;
        // the same map then goes to both combo-select helper calls.
        Map<String, String> comboExtraMap = complexFieldHelper.getComboExtraMap();
        comboExtraMap.put("complexFieldName", "parentId");
        comboExtraMap.put("renameField", "fieldShowName");
        List<Long> allObjIds = Arrays.asList(objId);
        List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
        Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(detailInfo, comboExtraMap, user.getTenantKey());
        // detailInfo is replaced by the helper's packaged list, and that packaged list is what the
        // response returns.
        detailInfo = complexFieldHelper.packageComboSelect(detailInfo, objId, comboExtraMap, allFields, comboFieldInfoMap, user.getTenantKey());
        changeSelectOptions.put("titleFields", copytitleFields);
        changeSelectOptions.put("dateTimeFields", dateTimeFields);
        changeSelectOptions.put("colorFields", colorFields);
        changeSelectOptions.put("detailInfo", detailInfo);
        Long pageId = 0L;
        String compId = "";
        // compStr is JSON keyed by lowercase terminal name, the same shape copyCalendar writes, so
        // the "pc" entry gives the PC component id. An empty compStr leaves compId as "".
        String compStr = viewdesigner.getCompStr();
        pageId = viewdesigner.getPageId();
        if (!"".equals(compStr)) {
            Map map = (Map<String, String>) JSONUtil.parse(compStr, Map.class);
            compId = Util.null2String(map.get("pc"));
        }
        WeaResult<LayoutComponentEntity> component = null;
        // An RPC failure is logged and swallowed; component stays null and the code falls back to
        // an empty entity below.
        try {
            component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
        } catch (Exception e) {
            log.error("getComponentById==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
        }
        // A null component gives an empty entity, and a null payload gives an empty map, so a
        // failed lookup yields default settings instead of an exception.
        LayoutComponentEntity componentData = Objects.isNull(component) ? new LayoutComponentEntity() : component.getData();
        Map<String, Object> configMap = Objects.isNull(componentData) ? new HashMap<>() : componentData.getConfigMap();
        CalendarResource calendarResource = new CalendarResource();
        // baseInfo is serialized and parsed back into CalendarResource. defaultView and weekStart
        // come from top-level keys, the same keys updateCalendarResource writes when only style is
        // saved.
        if (MapUtils.isNotEmpty(configMap)) {
            String json = JSON.toJSONString(configMap.get("baseInfo"));
            calendarResource = JSONUtil.parse(json, CalendarResource.class);
            calendarResource.setDefaultView(Util.getIntValue(Util.null2String(configMap.get("defaultView"))));
            calendarResource.setWeekStart(Util.getIntValue(Util.null2String(configMap.get("weekStart"))));
        }
        List<String> checkedTypes = new ArrayList<>();
        // The casts to Map and List can fail on unexpected config shapes; any exception here is
        // logged, and the "filter" flag is simply left out.
        try {
            Map<String, Object> filterMap = StringUtils.isEmpty(configMap.get("filter")) ? new HashMap<>() : (Map) configMap.get("filter");
            if (!StringUtils.isEmpty(filterMap)) {
                List<String> commonFilters = (List<String>) filterMap.get("commonFilters");
                List<String> quickFilters = (List<String>) filterMap.get("quickFilters");
                // "filter" is marked when either list has at least one entry; for example, no
                // common filters plus one quick filter still marks it.
                if (!StringUtils.isEmpty(commonFilters) && commonFilters.size() > 0 || (!StringUtils.isEmpty(quickFilters) && quickFilters.size() > 0))
                    checkedTypes.add("filter");
            }
        } catch (Exception e) {
            log.error("error", e);
        }
        String condition = Util.null2String(configMap.get("condition"));
        // A condition counts only when it is non-empty and not the empty JSON array "[]" or object
        // "{}".
        if (!Util.isEmpty(condition) && !"[]".equals(condition) && !"{}".equals(condition)) {
            checkedTypes.add("condition");
        }
        String defaultView = Util.null2String(configMap.get("defaultView"));
        String weekStart = Util.null2String(configMap.get("weekStart"));
        // "styleSet" is marked when either style key holds a value.
        if (!Util.isEmpty(defaultView) || !Util.isEmpty(weekStart)) {
            checkedTypes.add("styleSet");
        }
        result.put("checkedTypes", checkedTypes);
        result.put("dataInfo", calendarResource);
        result.put("changeSelectOptions", changeSelectOptions);
        // pageId is returned as a string; it is 0 only if the view row holds 0.
        result.put("pageId", Util.null2String(pageId));
        return result;
    }

    @Override
    public List<CalendarFilter> getCalendarFilters(@ElogPrimaryKey Long calendarId, SimpleEmployee user) {
        // Returns the DAO result as is; no ordering or filtering is added here.
        List<CalendarFilter> list = ebCommoncalendarResourceDao.getCalendarFilters(calendarId, user.getTenantKey());
        return list;
    }

    @Override
    public Map<String, Object> getCalendarFilterSet(@ElogPrimaryKey Long filterId, SimpleEmployee user) {
        List<CalendarFilterSet> filterSets = ebCommoncalendarResourceDao.getCalendarFilterSet(filterId, user.getTenantKey());
        // A missing filter gives an empty CalendarFilter, so showName is then whatever that empty
        // object returns while the filter sets are still listed.
        CalendarFilter calendarFilter = ebCommoncalendarResourceDao.getCalendarFilterInfo(filterId, user.getTenantKey()) == null ? new CalendarFilter() : ebCommoncalendarResourceDao.getCalendarFilterInfo(filterId, user.getTenantKey());
        return MapUtil.constructMap("filterSets", filterSets, "showName", calendarFilter.getShowName());
    }

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "日历视图保存", infoMethod = "getResourceInfoLogDetailForUpdate", groupid = "Calendar", groupName = "CalendarMode")
    public Map<String, Object> saveOrUpdateCalendarResource(@ElogPrimaryBean EbCommonCalendarResourceRequest params, SimpleEmployee user, Long creatid) {
        // A third-party flag of exactly 1 moves the log entry to the "Calendar_tpa" group; any
        // other value, or null, keeps "Calendar". The other annotated save, rename and delete
        // methods use the same rule.
        if (params.getThirdPartyFlag() != null && params.getThirdPartyFlag() == 1) {
            ElogUtils.currentElogContext().setGroupId("Calendar_tpa");
        }
        Map<String, Object> res = new HashMap<>();
        EbCommonCalendarResourceRequest calendarResourceRequest = params;
        EbCommonCalendarResourceBsRequest calendarResourceBsRequest = calendarResourceRequest.getCalendarResourceBsRequest();
        // The flag goes through a string and parseBoolean, so only the text "true" selects the
        // style-only save; anything else, including null, means a full data save.
        boolean styleSet = Boolean.parseBoolean(Util.null2String(calendarResourceBsRequest.isStyleSet()));
        CalendarResource calendarResource = new CalendarResource();
        // Spring copies matching properties, so the entity takes the request's id, objId, field
        // choices and style values.
        BeanUtils.copyProperties(calendarResourceBsRequest, calendarResource);
        String name = calendarResourceBsRequest.getResourcename();
        // When the name resolves to a multilingual entry, the alias replaces the name on both the
        // request and the entity, its label id is stored, and the entry is synced.
        Map<String, Object> nameMap = mutilangSetUtil.getMultilangNameMap(name, user);
        if (Util.isNotEmpty(nameMap)) {
            name = Util.null2String(nameMap.get("nameAlias"));
            calendarResourceBsRequest.setResourcename(name);
            calendarResource.setResourcename(name);
            calendarResource.setResourcenameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }

        if (Util.isEmpty(calendarResource.getResourcename())) {
            // 前端未传新的值过来，那么不更新这个属性
            calendarResource.setResourcename(null);
        }

        Long id = calendarResource.getId();
        Boolean executeFlag = false;
        // creatid decides the path, with -1 as the fallback: below zero updates the calendar named
        // by the request id, otherwise a new row is inserted under creatid as its id.
        if (Util.getLongValue(creatid, -1L) < 0) {
            executeFlag = updateCalendarResource(id, calendarResource, user, styleSet);

            /*写描述*/
            Map<String, Object> calendarparamMap = DescribeThreadLocalUtil.getParamData();
            // The description comes from thread-local request data; with no "describe" entry it is
            // left untouched.
            if (calendarparamMap != null && calendarparamMap.get("describe") != null) {
                viewDescribeService.updateViewDescribe(id, calendarparamMap.get("describe"), user);
            }
        } else {
            // The third-party flag is copied only on insert; updates keep the stored value.
            calendarResource.setThirdPartyFlag(calendarResourceBsRequest.getThirdPartyFlag());
            executeFlag = saveCalendarResource(creatid, calendarResource, user);
            // The freshly stored row is copied back into the request bean and reattached to
            // params, so params holds the persisted values once the call returns.
            calendarResource = ebCommoncalendarResourceDao.getResourceInfo(creatid, user.getTenantKey());
            BeanUtils.copyProperties(calendarResource, calendarResourceBsRequest);
            params.setCalendarResourceBsRequest(calendarResourceBsRequest);
            /*写描述，新建场景*/
            Map<String, Object> calendarparamMap = DescribeThreadLocalUtil.getParamData();
            if ((calendarparamMap != null && calendarparamMap.get("describe") != null)) {
                // A new calendar gets its description row added, instead of updated as on the edit
                // path.
                viewDescribeService.addViewDescribe(creatid, calendarparamMap.get("describe"), user);
            }
        }
        // Both helpers catch every exception and return false, so a failed write shows up as
        // res=false and is never thrown to the caller.
        res.put("res", executeFlag);
        return res;
    }

    /**
     * Named as infoMethod by saveOrUpdateCalendarResource; when a log context exists it records
     * the form objId, the calendar's display name and its id as the target.
     */
    public CalendarResource getResourceInfoLogDetailForUpdate(EbCommonCalendarResourceRequest params) {
        User user = UserContext.getCurrentUser();
        EbCommonCalendarResourceRequest calendarResourceRequest = params;
        EbCommonCalendarResourceBsRequest calendarResourceBsRequest = calendarResourceRequest.getCalendarResourceBsRequest();
        CalendarResource calendarResource = new CalendarResource();
        BeanUtils.copyProperties(calendarResourceBsRequest, calendarResource);

        Boolean executeFlag = false;
        Long id = calendarResource.getId();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(calendarResource.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(calendarDataUtil.getNames(id + "", "Calendar"));
            loggerContext.setTargetId(id + "");
        }
        // A null or zero id, as on a create request, gives an empty resource; otherwise the
        // currently stored row is returned.
        if (null == id || id == 0) {
            return new CalendarResource();
        }
        return ebCommoncalendarResourceDao.getResourceInfo(id, user.getTenantKey());
    }

    /**
     * 保存
     *
     * @param id
     * @param calendarResource
     * @param user
     * @return
     */
    private Boolean saveCalendarResource(Long id, CalendarResource calendarResource, SimpleEmployee user) {
        Long dateTime = IdGenerator.generate();
        Boolean res;
        // Sets the creation time, the creator, deleteType 0, the given id and the tenant, then
        // inserts. A null resource skips the insert but still reports true; any exception reports
        // false.
        try {
            if (null != calendarResource) {
                calendarResource.setCreateTime(new Timestamp(System.currentTimeMillis()));
                calendarResource.setCreator(user.getEmployeeId());
                calendarResource.setDeleteType(0);
                calendarResource.setId(id);
                calendarResource.setTenantKey(user.getTenantKey());
                ebCommoncalendarResourceDao.saveCalendarResource(calendarResource);
            }
            res = true;
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    /**
     * 更新
     *
     * @param id
     * @param calendarResource
     * @param user
     * @return
     */
    private Boolean updateCalendarResource(@ElogPrimaryKey Long id, CalendarResource calendarResource, SimpleEmployee user, boolean styleSet) {
        Boolean res;
        // For a non-null resource it refreshes the creator fields and forces the given id. Any
        // exception from the style or data writes makes the result false.
        try {
            if (null != calendarResource) {
                calendarResource.setCreateTime(new Timestamp(System.currentTimeMillis()));
                calendarResource.setCreator(user.getEmployeeId());
                calendarResource.setDeleteType(0);
                calendarResource.setId(id);
                // detailInfoStr is blanked before the copy, so neither the baseInfo JSON nor the
                // updated row carries it.
                calendarResource.setDetailInfoStr("");
                CalendarBaseInfo calendarBaseInfo = new CalendarBaseInfo();
                BeanUtils.copyProperties(calendarResource, calendarBaseInfo);

                // A style-only save writes just defaultView and weekStart into the view config and
                // leaves the calendar row unchanged.
                if (styleSet) {
                    //保存样式
                    ebCommonviewDesignerService.updateViewDesignerByKey(user, id, "defaultView", Util.null2String(calendarResource.getDefaultView()));
                    ebCommonviewDesignerService.updateViewDesignerByKey(user, id, "weekStart", Util.null2String(calendarResource.getWeekStart()));
                } else {
                    //保存数据
                    Map<String, Object> configMap = (Map<String, Object>) JSONUtil.parse(JSON.toJSONString(calendarBaseInfo), Map.class);
                    configMap.put("startTimeField", Util.null2String(calendarBaseInfo.getStartTimeField()));
                    configMap.put("endTimeField", Util.null2String(calendarBaseInfo.getEndTimeField()));
                    configMap.put("titlefieldid", Util.null2String(calendarBaseInfo.getTitlefieldid()));
                    configMap.put("colorField", Util.null2String(calendarBaseInfo.getColorField()));
                    configMap.put("id", Util.null2String(calendarBaseInfo.getId()));
                    configMap.put("objId", Util.null2String(calendarBaseInfo.getObjId()));
                    ebCommonviewDesignerService.updateViewDesignerByKey(user, id, "baseInfo", JSON.toJSONString(configMap));
                    // The calendar row is updated after baseInfo is written; if the row update
                    // throws, the baseInfo write is not undone here.
                    ebCommoncalendarResourceDao.updateCalendarResource(calendarResource);
                }
            }
            res = true;
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    /**
     * Replaces the calendar's whole filter list with the request list, in request order. Its log
     * detail comes from getCalendarFilter.
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "保存日历筛选设置", infoMethod = "getCalendarFilter", groupid = "Calendar", groupName = "CalendarMode")
    public List<CalendarFilter> saveCalendarFilter(@ElogPrimaryBean EbCommonCalendarFilterRequest calendarFilterRequest, SimpleEmployee user) {
        if (calendarFilterRequest.getThirdPartyFlag() != null && calendarFilterRequest.getThirdPartyFlag() == 1) {
            ElogUtils.currentElogContext().setGroupId("Calendar_tpa");
        }
        List<String> ids = new ArrayList<>();
        // "0" seeds the kept-id list so it is never empty; with an empty request, every existing
        // filter of the calendar is deleted.
        ids.add("0");
        List<EbCommonCalendarFilterBsRequest> ListCalendarFilters = calendarFilterRequest.getListCalendarFilters();
        Long calendarId = calendarFilterRequest.getCalendarId();
        for (int i = 0; i < ListCalendarFilters.size(); i++) {
            CalendarFilter calendarFilter = new CalendarFilter();
            EbCommonCalendarFilterBsRequest calendarFilterBsRequest = ListCalendarFilters.get(i);
            BeanUtils.copyProperties(calendarFilterBsRequest, calendarFilter);
            calendarFilter.setTenantKey(user.getTenantKey());
            // showOrder is the position in the request, so [existing 501, new] gives orders 0 and
            // 1.
            calendarFilter.setShowOrder(i);
            calendarFilter.setCalendarId(calendarId);
            // Rows without an id get a generated id and are inserted; rows with an id are updated
            // with a fresh update time. Either way their id joins the kept list.
            if (StringUtils.isEmpty(calendarFilter.getId())) {
                calendarFilter.setId(IdGenerator.generate());
                ebCommoncalendarResourceDao.insertFilters(calendarFilter);
            } else {
                calendarFilter.setUpdateTime(new Timestamp(System.currentTimeMillis()));
                ebCommoncalendarResourceDao.updateFiltersByPrimaryKey(calendarFilter);
            }
            ids.add(calendarFilter.getId().toString());
        }
        // Filters of this calendar whose id is not in the kept list are deleted; in the example
        // above that keeps "0", "501" and the generated id.
        ebCommoncalendarResourceDao.deleteCalendarFilterNotIn(ids, calendarId, user.getTenantKey());
        // Returns the list as stored after the sync, not the request objects.
        return ebCommoncalendarResourceDao.getCalendarFilters(calendarId, user.getTenantKey());
    }

    /**
     * Named as infoMethod for saveCalendarFilter; it sets the log target to the calendar id and
     * returns the current filters.
     */
    public List<CalendarFilter> getCalendarFilter(EbCommonCalendarFilterRequest calendarFilterRequest) {
        User user = UserContext.getCurrentUser();
        Long calendarId = calendarFilterRequest.getCalendarId();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(calendarId + "");
        }
        return ebCommoncalendarResourceDao.getCalendarFilters(calendarId, user.getTenantKey());
    }

    /**
     * Same sync pattern as saveCalendarFilter, one level down: the filter's sets are replaced in
     * request order, and then the filter's show name is updated.
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "保存日历筛选设置", infoMethod = "getCalendarFilterSet", groupid = "Calendar", groupName = "CalendarMode")
    public Map<String, Object> saveCalendarFilterSet(@ElogPrimaryBean EbCommonCalendarFilterSetRequest calendarFilterSetRequest, SimpleEmployee user) {
        if (calendarFilterSetRequest.getThirdPartyFlag() != null && calendarFilterSetRequest.getThirdPartyFlag() == 1) {
            ElogUtils.currentElogContext().setGroupId("Calendar_tpa");
        }
        List<EbCommonCalendarFilterSetBsRequest> listCalendarFilterSets = calendarFilterSetRequest.getListCalendarFilterSets();
        Long filterId = calendarFilterSetRequest.getFilterId();
        String showName = calendarFilterSetRequest.getShowName();
        List<String> ids = new ArrayList<>();
        ids.add("0");
        for (int i = 0; i < listCalendarFilterSets.size(); i++) {
            CalendarFilterSet calendarFilterSet = new CalendarFilterSet();
            EbCommonCalendarFilterSetBsRequest calendarFilterSetBsRequest = listCalendarFilterSets.get(i);
            BeanUtils.copyProperties(calendarFilterSetBsRequest, calendarFilterSet);
            calendarFilterSet.setTenantKey(user.getTenantKey());
            calendarFilterSet.setShowOrder(i);
            calendarFilterSet.setFilterId(filterId);
            if (StringUtils.isEmpty(calendarFilterSet.getId())) {
                calendarFilterSet.setId(IdGenerator.generate());
                // Only new sets get a creator and creation time; existing sets get just an update
                // time.
                calendarFilterSet.setCreator(user.getEmployeeId());
                calendarFilterSet.setCreateTime(new Timestamp(System.currentTimeMillis()));
                ebCommoncalendarResourceDao.insertFilterSet(calendarFilterSet);
            } else {
                calendarFilterSet.setUpdateTime(new Timestamp(System.currentTimeMillis()));
                ebCommoncalendarResourceDao.updateFilterSet(calendarFilterSet);
            }
            ids.add(calendarFilterSet.getId().toString());
        }
        // Sets of this filter that were left out of the request are deleted, with "0" keeping the
        // id list non-empty.
        ebCommoncalendarResourceDao.deleteCalendarFilterSetNotIn(ids, filterId, user.getTenantKey());
        ebCommoncalendarResourceDao.updateShowName(showName, filterId, user.getTenantKey(), new Timestamp(System.currentTimeMillis()));
        List<CalendarFilterSet> list = ebCommoncalendarResourceDao.getCalendarFilterSet(filterId, user.getTenantKey());
        // The returned show name is the request's value, which has just been stored.
        return MapUtil.constructMap("filterSets", list, "showName", showName);
    }

    /**
     * Named as infoMethod for saveCalendarFilterSet; it logs the filter id as target and echoes
     * the request's show name.
     */
    public Map<String, Object> getCalendarFilterSet(EbCommonCalendarFilterSetRequest calendarFilterSetRequest) {
        User user = UserContext.getCurrentUser();
        Long filterId = calendarFilterSetRequest.getFilterId();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(filterId + "");
        }
        String showName = calendarFilterSetRequest.getShowName();
        List<CalendarFilterSet> list = ebCommoncalendarResourceDao.getCalendarFilterSet(filterId, user.getTenantKey());
        return MapUtil.constructMap("filterSets", list, "showName", showName);
    }

    /**
     * 日历重命名
     *
     * @param calendarId
     * @param resourceName
     * @param user
     */
    @Override
    public void renameCalendar(Long calendarId, String resourceName, SimpleEmployee user) {
        // Passes flag 0, so the annotated overload logs under the "Calendar" group.
        renameCalendar(calendarId, resourceName, user, 0);
    }

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "更新日历视图", infoMethod = "getResourceInfoLogDetail", groupid = "Calendar", groupName = "CalendarMode")
    public void renameCalendar(@ElogPrimaryKey Long calendarId, String resourceName, SimpleEmployee user, Integer thirdPartyFlag) {
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("Calendar_tpa");
        }
        // Stores the new name with the current time as the update timestamp; the label id is not
        // touched.
        ebCommoncalendarResourceDao.updateResourceName(calendarId, resourceName, user.getTenantKey(), new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Serves as the log detail method for both annotated rename overloads and returns the stored
     * calendar row.
     */
    public CalendarResource getResourceInfoLogDetail(Long calendarId) {
        User user = UserContext.getCurrentUser();
        return ebCommoncalendarResourceDao.getResourceInfo(calendarId, user.getTenantKey());
    }
    
    
    /**
     * 日历重命名（含多语言标签）
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "219618", infoMethod = "getResourceInfoLogDetail", groupid="Calendar", groupName="CalendarMode")
    public void renameCalendar(@ElogPrimaryKey Long calendarId, String resourceName, Long nameLabelId, SimpleEmployee user, Integer thirdPartyFlag) {
    	if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("Calendar_tpa");
        }
    	// Stores both the name and its multilingual label id in one DAO call.
    	ebCommoncalendarResourceDao.updateResourceNameMul(calendarId, resourceName, nameLabelId, user.getTenantKey(), new Timestamp(System.currentTimeMillis()));
    	
    }

    /**
     * 复制日历
     *
     * @param calendarId
     * @param user
     * @param name
     * @return
     */
    @Override
    public Map<String, Object> copyCalendar(Long calendarId, SimpleEmployee user, String name) {
        // Passes flag 0, so the copy is stored as a non-third-party calendar and logged under
        // "Calendar".
        return copyCalendar(calendarId, user, name, 0);
    }

    /**
     * Copies a calendar in three writes: the layout page through RPC, then the calendar row under
     * a new id, then a view-designer row linking the two. The last two run only when the page copy
     * reports true.
     */
    @Override
    public Map<String, Object> copyCalendar(Long calendarId, SimpleEmployee user, String name, int thirdPartyFlag) {
        Map<String, Object> result = new HashMap<>();
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        CalendarResource calendarResource = ebCommoncalendarResourceDao.getResourceInfo(calendarId, user.getTenantKey());
        String copyStr = SystemEnv.getHtmlLabelName(54010L, languageId, user.getTenantKey(), "复制");
        // With no name given, the copy is named after the source plus "-" and the localized copy
        // label; for example "Sales" becomes "Sales-" followed by that label.
        String reourceName = StringUtils.isEmpty(name) ? calendarResource.getResourcename() + "-" + copyStr : name;
        Long newCalendarId = IdGenerator.generate();
        calendarResource.setId(newCalendarId);
        calendarResource.setResourcename(reourceName);

        //校验名称
        if (calendarResource.getResourcename().length() > 100) {
            // Names over 100 characters are cut to the first 100; a 104-character name loses its
            // last 4.
            calendarResource.setResourcename(calendarResource.getResourcename().substring(0,100));
        }
        // The multilingual label is duplicated for the new calendar instead of being shared with
        // the source.
        calendarResource.setResourcenameLabelId(mutilangSetUtil.copyMultilangeSetV2(calendarResource.getResourcenameLabelId(), user.getEmployeeId(), user.getTenantKey()));
        calendarResource.setCreateTime(new Timestamp(System.currentTimeMillis()));
        calendarResource.setCreator(user.getEmployeeId());
        calendarResource.setThirdPartyFlag(thirdPartyFlag);
        Boolean flag = false;
        Long pageId = 0L;
        Long newPageId = 0L;
        Map<String, Object> comMap = new HashMap<>();
        try {
            // The new page id is generated before the RPC. On any exception the flag is false, the
            // resource is nulled and pageId becomes -1, so the caller receives "-1".
            newPageId = IdGenerator.generate();
            ViewDesigner view = ebCommonviewdesignerDao.selectByPrimaryKey(calendarId, user.getTenantKey());
            pageId = view.getPageId();
            // copyByPage is called once; an empty result counts as a failed copy.
            WeaResult copyResult = formPageLayoutRestRPCService.copyByPage(pageId, newPageId);
            flag = Util.isEmpty(copyResult) ? Boolean.valueOf(false) : (Boolean) copyResult.getData();
        } catch (Exception e) {
            flag = false;
            calendarResource = null;
            newPageId = -1L;
        }
        if (flag) {
            // The copied calendar row is inserted only after the page copy succeeds, so a failed
            // copy leaves no calendar row.
            ebCommoncalendarResourceDao.saveCalendarResource(calendarResource);

            try {
                // Maps each new layout's lowercase terminal type to its first component's id, the
                // shape getResourceInfo reads back. Errors are logged, so compStr may end up
                // partial or "{}".
                List<PageLayoutEntity> newPage = Util.isEmpty(formPageLayoutRestRPCService.getLayoutByPageId(newPageId)) ? new ArrayList() : (List) formPageLayoutRestRPCService.getLayoutByPageId(newPageId).getData();
                for (PageLayoutEntity pageLayoutEntity : newPage) {
                    TerminalType terminalType = pageLayoutEntity.getTerminalType();
                    List<LayoutComponentEntity> comps = pageLayoutEntity.getComps();
                    String compId = comps.get(0).getId();
                    comMap.put(terminalType.name().toLowerCase(), compId);
                }
            } catch (Exception e) {
                log.error("error", e);
            }

            // The new view-designer row ties the new calendar id to the copied page with view type
            // "calendarView" and the copied name.
            ViewDesigner viewDesigner = new ViewDesigner();
            viewDesigner.setId(IdGenerator.generate());
            viewDesigner.setCreateTime(DateUtils.getCurrentTimestamp());
            viewDesigner.setCreator(user.getEmployeeId());
            viewDesigner.setViewId(newCalendarId);
            viewDesigner.setViewType("calendarView");
            viewDesigner.setPageId(newPageId);
            viewDesigner.setCompStr(JSON.toJSONString(comMap));
            viewDesigner.setObjId(calendarResource.getObjId());
            viewDesigner.setViewName(calendarResource.getResourcename());
            viewDesigner.setTenantKey(user.getTenantKey());
            viewDesigner.setDeleteType(0);
            ebCommonviewdesignerDao.insertSelective(viewDesigner);
        }
        /* 复制视图描述 */
        viewDescribeService.copyViewDescribe(calendarId, newCalendarId, user);
        // The description copy above runs whatever the flag is, while the result reports the flag
        // and the new page id as a string.
        result.put("res", flag);
        result.put("pageId", Util.null2String(newPageId));
        // The log entry is written by hand with operate type "4". Its target is the source
        // calendar's id, and its new value is the copied resource, or null after a failure.
        String groupId = thirdPartyFlag == 1 ? "Calendar_tpa" : "Calendar";
        writeCalendarLog("4", SystemEnv.getHtmlLabelName(93253L, "复制日历"), calendarResource == null ? null : calendarResource.getObjId(), StringUtils.toString(calendarId), calendarResource == null ? null : calendarResource.getResourcename(), null, calendarResource, groupId);
        return result;
    }

    /**
     * 写入日志
     */
    private void writeCalendarLog(String operateType, String operateTypeName, Long objId, String targetId, String targetName, Object oldValue, Object newValue, String groupId) {
        // Builds a fresh log context with the form objId as custom info and writes it; a failure
        // in the write is logged and not thrown to the caller.
        EbCommonAdvancedViewLogsUtil.addColObjId();
        AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
        advancedviewLoggerContext.setObjId(objId);
        LoggerContext<AdvancedviewLoggerContext> loggerContext = new LoggerContext();
        loggerContext.setCustomInfo(advancedviewLoggerContext);
        if (com.zalmevel.ebuilder.common.util.Util.isNotEmpty(loggerContext)) {
            loggerContext.setModuleName("form");
            loggerContext.setOperateType(operateType);
            loggerContext.setOperateTypeName(operateTypeName);
            loggerContext.setFunctionName("advancedview");
            loggerContext.setTargetId(targetId);
            loggerContext.setTargetName(targetName);
            ((LoggerContext) loggerContext).setOldValues(oldValue);
            ((LoggerContext) loggerContext).setNewValues(newValue);
            try {
                loggerContext.setGroupId(groupId);
                loggerContext.setGroupNameLabel(SystemEnv.getHtmlLabelName(94567L, "日历设置"));
                ebuilderLoggerTemplate.write(loggerContext);
            } catch (Exception e) {
                log.error("writeMarkSetLog>>>>>error:", e);
            }
        }
    }

    /**
     * 删除日历
     *
     * @param calendarId
     * @param user
     */
    @Override
    public void deleteCalendar(@ElogPrimaryKey Long calendarId, SimpleEmployee user) {
        // Passes flag 0, so the deletion is logged under "Calendar".
        deleteCalendar(calendarId, 0, user);
    }

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "3", operateTypeName = "删除日历", groupid = "Calendar", groupName = "CalendarMode")
    public void deleteCalendar(@ElogPrimaryKey Long calendarId, Integer thirdPartyFlag, SimpleEmployee user) {
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("Calendar_tpa");
        }
        // Hands the DAO the calendar id, tenant and current time, then removes the calendar's
        // view-designer entries by the same id; there is no infoMethod, so no detail record is
        // logged.
        ebCommoncalendarResourceDao.deletsResourceName(calendarId, user.getTenantKey(), new Timestamp(System.currentTimeMillis()));
        List<Long> viewIdList = new ArrayList<>();
        viewIdList.add(calendarId);
        ebCommonviewDesignerService.deleteViewDesignerByType(user, viewIdList);
    }

    @Override
    public Map<String, Object> getCalendarDateField(List<Long> fieldIds, SimpleEmployee user) {
        // Delegates with the default third-party search config.
        return getCalendarDateField(fieldIds, user, TPSearchDto.thirdPartyConfig);
    }

    @Override
    public Map<String, Object> getCalendarDateField(List<Long> fieldIds, SimpleEmployee user, TPSearchDto tpSearchDto) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> changeSelectOptions = new HashMap<>();
        List<Map<String, Object>> dateFields = null;
        List<Map<String, Object>> timeFields = null;
        List<Map<String, Object>> dateTimeFields = null;
        Map<String, List<Map<String, Object>>> fields = fieldService.getTargetFieldsByFieldId(fieldIds, user.getTenantKey(), tpSearchDto);
        timeFields = Objects.nonNull(fields.get("timeFields")) ? fields.get("timeFields") : new ArrayList<>();
        dateFields = Objects.nonNull(fields.get("dateFields")) ? fields.get("dateFields") : new ArrayList<>();
        dateTimeFields = Objects.nonNull(fields.get("dateTimeFields")) ? fields.get("dateTimeFields") : new ArrayList<>();
        // Date fields are appended to the date-time list from fieldService, so both kinds are
        // tagged in the same two passes.
        dateTimeFields.addAll(dateFields);
        Map<String, List<Long>> p_map = new HashMap<>();
        List<Long> list = null;
        // First pass: child field ids are collected per parentId; top-level fields are left out.
        for (int i = 0; i < dateTimeFields.size(); i++) {
            Map<String, Object> map = dateTimeFields.get(i);
            String parentId = Util.null2String(map.get("parentId"));
            if (!"".equals(parentId)) {
                Long fieldId = Util.getLongValue(Util.null2String(map.get("fieldId")));
                if (p_map.containsKey(parentId)) {
                    list = p_map.get(parentId);
                    list.add(fieldId);
                } else {
                    list = new ArrayList<>();
                    list.add(fieldId);
                    p_map.put(parentId, list);
                }
            }
        }
        // Second pass: top-level fields get parentId "-1". In each parent group the smallest field
        // id is "start" and every other one is "end"; children 15 and 12 under parent 900 give 12
        // start and 15 end.
        for (int i = 0; i < dateTimeFields.size(); i++) {
            Map<String, Object> map = dateTimeFields.get(i);
            String parentId = Util.null2String(map.get("parentId"));
            if ("".equals(parentId)) {
                map.put("parentId", "-1");
            } else {
                Long fieldId = Util.getLongValue(Util.null2String(map.get("fieldId")));
                List<Long> fieldIdOrder = p_map.get(parentId);
                // Sorts the shared list in place, so later fields of the same parent see it
                // already sorted and get the same start id.
                Collections.sort(fieldIdOrder);
                map.put("type", fieldId.longValue() == fieldIdOrder.get(0).longValue() ? "start" : "end");
            }
        }
        changeSelectOptions.put("dateTimeFields", dateTimeFields);
        result.put("changeSelectOptions", changeSelectOptions);
        return result;
    }

}
