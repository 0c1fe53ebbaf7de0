/*
 * Resolves the display text shown for values held in form browser (reference) fields. The
 * getOtherRelationName methods build a BrowserParam from the field's browser type config and query
 * the common browser service, which returns entities keyed by browser type. getEbuilderName
 * resolves one referenced record. It reads the field's browser config and picks the source form,
 * then gets the title through one of several routes: the physical-table helper, a remote list
 * lookup, an advice RPC for virtual forms, or a direct query on ebdf_data. Most failures are
 * logged and end in an empty result instead of an exception.
 */
package com.zalmevel.ebuilder.form.base.utils.browser;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.common.form.util.FreeFormUtil;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.dao.EbBaseDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableBaseBrowserUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.browser.utils.EbCommonVformForBrowserUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderCommonUtil;
import com.zalmevel.ebuilder.form.rpc.EbuilderBrowserAdviceDubboRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderDataRemoteRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteRelevanceRPCService;
import com.zalmevel.teams.domain.relevance.SimpleRelevance;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BaseBrowserUtil {
    private static Logger logger = LoggerFactory.getLogger(BaseBrowserUtil.class);
    @Autowired
    private RemoteRelevanceRPCService remoteRelevanceRPCService;
    @Autowired
    private FormUtil formUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbBaseDao ebBaseDao;

    @Autowired
    private VirtualFormDao virtualFormDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private FilterFormDataService filterFormDataService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableBaseBrowserUtil physicalTableBaseBrowserUtil;
    @Autowired
    private CommonBrowserService commonBrowserService;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private EbuilderCommonUtil ebuilderCommonUtil;
    @Autowired
    private EbuilderDataRemoteRPCService ebuilderDataRemoteService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private EbCommonVformForBrowserUtil vformForBrowserUtil;

    @Autowired
    private EbuilderBrowserAdviceDubboRPCService ebuilderBrowserAdviceDubboRPCService;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    /**
     * Looks up the field by id through the Long overload and returns the content of the first
     * entity resolved for the single value. Returns "" when nothing resolves.
     */
    public String getOtherRelationName(Long fieldId, String componentKey, String value,SimpleEmployee user) {
        String showName = "";
        List<BrowserEntity> otherRelationNameObj = getOtherRelationNameObj(fieldId,componentKey, Arrays.asList(value),user);
        if (Util.isNotEmpty(otherRelationNameObj)) {
            showName = otherRelationNameObj.get(0).getContent();
        }
        return showName;
    }

    /**
     * Returns an empty list in each of these cases: no config for the component key, a config
     * parse failure, a failed query, or a result map without this browser type. Exceptions are
     * logged and not thrown.
     */
    public List<BrowserEntity> getOtherRelationNameObj(IField field, String componentKey,List<String> optionIds,SimpleEmployee user){
        List<BrowserEntity> entityList = new ArrayList<>();
        try {
            BrowserFieldTypeConfig browserFieldTypeConfig = null;
            // RelateBrowser fields store their module and type in their own otherProperties, so
            // they skip the static lookup by component key.
            if ("RelateBrowser".equalsIgnoreCase(componentKey)) {
                browserFieldTypeConfig =getRelateBrowserConfig(field);
            } else {
                browserFieldTypeConfig =FreeFormUtil.findBrowserFieldTypeConfig(componentKey);
            }

            // A null config, for example from getRelateBrowserConfig failing, leaves the result
            // empty.
            if (browserFieldTypeConfig!=null) {
                List<BrowserParam> paramList=new ArrayList<>();

                BrowserParam param = new BrowserParam();
                param.setModule(browserFieldTypeConfig.getModule());
                param.setFromModule("ebuilderform");
                param.setBrowserType(browserFieldTypeConfig.getType());
                param.setDataIds(optionIds);
                param.setUser(user);
                Map<String, Object> customParam=new HashMap<>();
                // Only Ebuilder browser fields get an appId, read from the field config JSON. A
                // null config is parsed as "{}", which gives an empty appId instead of a failure.
                if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(componentKey)) {
                    String configStr = Util.null2String(field.getConfig(), "{}");
                    JSONObject configObj = JSONObject.parseObject(configStr);
                    String appId = Util.null2String(configObj.get("appId"));
                    customParam.put("appId",appId);
                }

                param.setCustomParam(customParam);
                paramList.add(param);
                if(logger.isInfoEnabled()){
                    logger.info("BrowserParam ==> {}",JSONObject.toJSONString(param));
                }

                // The service can answer for several params, keyed by browser type. Only the list
                // for this field's type is taken; for example, a map holding type "doc" gives
                // nothing for a field of type "user".
                Map<String, List<BrowserEntity>> map = commonBrowserService.queryBrowserByParam(paramList);
                logger.info("map ==> {}",map);
                if (map!=null && map.containsKey(browserFieldTypeConfig.getType())) {
                    entityList = map.get(browserFieldTypeConfig.getType());
                }
            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return entityList;
    }

    /**
     * Reads otherProperties.browserType.module and .type. The browserType value is serialized and
     * parsed again so that any JSON value becomes a JSONObject. Any parse failure, such as missing
     * otherProperties, is logged and returns null.
     */
    public BrowserFieldTypeConfig getRelateBrowserConfig(IField field) {
        try {
            String otherPropertiesStr = field.getOtherProperties();
            JSONObject otherProperties = JSONObject.parseObject(otherPropertiesStr);
            JSONObject browserType = JSONObject.parseObject(JSONObject.toJSONString(otherProperties.get("browserType")));
            String module = Util.null2String(browserType.get("module"));
            String type = Util.null2String(browserType.get("type"));
            String config = field.getConfig();
            BrowserFieldTypeConfig browserFieldTypeConfig = new BrowserFieldTypeConfig(module, type);
            return  browserFieldTypeConfig;
        } catch (Exception e) {
            logger.error("getRelateBrowserConfig error:", e);
            return null;
        }
    }

    /**
     * The user must be non-null, because the tenant key is read here, outside any try block,
     * before delegating.
     */
    public List<BrowserEntity> getOtherRelationNameObj(Long field, String componentKey, List<String> optionIds,SimpleEmployee user){
        Field fieldById = fieldPublicDao.getFieldById(field, user.getTenantKey());
        return getOtherRelationNameObj(fieldById,componentKey,optionIds,user);
    }

    /**
     * Asks the relevance RPC for the primary name of one target, passing -1 as the fallback when
     * the value cannot be read as a long. An RPC failure or an empty answer gives "".
     */
    private String getTargetShowName(String targetModule, String value,SimpleEmployee user) {
        String showName = "";
        List<SimpleRelevance> relevances = new ArrayList<>();
        SimpleRelevance relevance = new SimpleRelevance();
        relevance.setTargetId(Util.getLongValue(value,-1L));
        relevance.setTargetModule(targetModule);
        relevances.add(relevance);
        List<SimpleRelevance> moduleSimpleRelevance = null;
        try {
            moduleSimpleRelevance = remoteRelevanceRPCService.getModuleSimpleRelevance(relevances);
        } catch (Exception e) {
            logger.error("remoteRelevanceService.getModuleSimpleRelevance<<<" + e.getMessage() + ","
                    + ExceptionUtils.getStackTrace(e), e);
        }
        if (null != moduleSimpleRelevance && moduleSimpleRelevance.size() > 0) {
            showName = moduleSimpleRelevance.get(0).getPrimaryName();
        }
        return showName;
    }

    /**
     * An empty value is returned unchanged; in every other case the result is "" unless a name is
     * found. The field's browser config decides the source form and the column to show before any
     * data is read.
     */
    public String getEbuilderName(Long fieldId,String value,Long objId,SimpleEmployee user){
        String name = "";
        if (Util.isEmpty(value)) {
            return value;
        }
        try {
            JSONObject formParam = new JSONObject();
            // The layout and form ids come from the field's other params for this object. The form
            // param acts like a browser request with no filters and no data details.
            Map<String, Object> otherParams = formUtil.getOtherParams(fieldId + "", objId, user);
            formParam.put("layoutId", Util.null2String(otherParams.get("layoutId")));
            formParam.put("formId", Util.null2String(otherParams.get("formId")));
            formParam.put("module", "ebuilderform");
            formParam.put("fieldId", fieldId+"");
            //查询参数
            formParam.put("filterItems", new ArrayList<>());
            formParam.put("dataDetails", new ArrayList<>());
            Map<String, Object> params = new HashMap<>();
            params.put("formParam", formParam.toJSONString());

            // Without a search param there is nothing to resolve, so "" is returned.
            FilterFormDataSearchParam filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(params, user);
            if (null == filterFormDataSearchParam) {
                return name;
            }
            JSONObject otherPropertiesJson = new JSONObject();
            if (Util.isNotEmpty(formParam)) {
                otherPropertiesJson = ebuilderCommonUtil.getEbuilderBrowserConfig(formParam.toJSONString(), user);
            }
            // The config's sformId is used only when the search param has no form id. The custom
            // primary key defaults to "id".
            Long sourceObjId = Util.isEmpty(otherPropertiesJson.getString("sformId"))?null:otherPropertiesJson.getLong("sformId");
            String dataTitle = otherPropertiesJson.getString("dataTitle");
            String customPrimaryKey =  Util.emptyOr(Util.null2String(otherPropertiesJson.getString("customPrimaryKey")),"id");
            Long sFormId = Util.isEmpty(filterFormDataSearchParam.getFormId())?sourceObjId:filterFormDataSearchParam.getFormId();

            //若对象为物理表 直接根据物理表技术获取浏览框回显数据
            if(physicalTableUtil.checkIsPhysicalTableByObjId(sFormId)){
                return physicalTableBaseBrowserUtil.getEbuilderName(fieldId,value,objId,user);
            }

            if (Util.isEmpty(sFormId)) {
                return name;
            }
            // For virtual forms, the title field and the primary key field are found by name in
            // the vform field map. Missing entries fall back to an empty VformField, so later
            // getName calls never meet a null.
            boolean vform = vformUtil.checkVformByObjId(sFormId);

            VformField dataTitleField = new VformField();
            VformField customPrimaryKeyField = new VformField();
            Map<String, VformField> vformFieldsMap = new HashMap<>();
            if(vform){
                vformFieldsMap = vformUtil.getVformFieldsMap(sFormId, user.getTenantKey());
                if (Util.isNotEmpty(vformFieldsMap)) {
                    dataTitleField = Util.emptyOr(vformFieldsMap.get(dataTitle), new VformField());
                    customPrimaryKeyField = Util.emptyOr(vformFieldsMap.get(customPrimaryKey), new VformField());
                }
            }
            String showField = "";
            List<FieldColumn> fieldIds = filterFormDataSearchParam.getCardFieldIds();
            // With no card fields and no data title, the "name" column is shown and a compound
            // value is cut to its first part, so "12_34" becomes "12". The check is indexOf > 0,
            // so a value that starts with "_" is left unchanged.
            if (!(Util.isNotEmpty(fieldIds)) && !(Util.isNotEmpty(dataTitle))) {
                showField = "name";
                if (value.indexOf("_") > 0) {
                    String[] tempArr = value.split("_");
                    value = tempArr[0];
                }
            } else {
                // A data title takes precedence over the data index of the first card field.
                if(Util.isNotEmpty(dataTitle)){
                    showField = dataTitle;
                }else {
                    FieldColumn fieldColumn = fieldIds.get(0);
                    showField = fieldColumn.getDataIndex();
                }
                // "name" is replaced by "1" before it is read as a field id.
                if (Util.null2String(showField).equals("name")){
                    showField = "1";
                }
                Field fieldInfo = new Field();
                // Virtual forms skip the field lookup and keep the empty Field created above.
                if (!vform){
                    fieldInfo =fieldPublicDao.getFieldById(Util.getLongValue(showField), user);
                }

                // When no field definition is found, the name comes from a remote lookup of the id
                // under the relate field's app. That result is returned directly, and a failure in
                // the lookup gives "".
                if (Util.isNull(fieldInfo)) {
                    try{
                        Long appId = ebRuntimeHelper.getAppIdFromRelateField(objId, fieldId);
                        List<SimpleItem> items = ebuilderDataRemoteService.getListByIds(sFormId, appId, Arrays.asList(Util.getLongValue(value)),user,formParam);
                        if(items.size()>0){
                            name = Util.null2String(items.get(0).getName());
                        }
                        logger.info("getListByIds runtime:{}",items);

                    }catch (Exception e){
                        logger.error("getListByIds error",e);
                    }
                    return name;
                } else {
                    // Numbered fields of ordinary forms map to their column, so number 5 gives
                    // "field_5". Virtual forms and unnumbered fields use the field name instead.
                    if (!vform && fieldInfo.getNumber().intValue() > 0) {
                        showField = "field_" + fieldInfo.getNumber();
                    } else {
                        showField = fieldInfo.getName();
                    }
                    // A compound value "A_B" refers to a two-object form. If the field belongs to
                    // the first object, or has obj id 0, part A and objid1 are used; otherwise
                    // part B and objid2 are used. For example, "12_34" with the field on objid1
                    // reads record 12.
                    if (value.indexOf("_") > 0) {
                        Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), sFormId);
                        if (virtualform != null && ("0".equals(fieldInfo.getObjId().toString()) || fieldInfo.getObjId().equals(virtualform.getObjid1()))) {
                            sFormId = virtualform.getObjid1();
                            value = value.split("_")[0];
                        } else {
                            sFormId = virtualform.getObjid2();
                            value = value.split("_")[1];
                        }
                    }
                }
            }
            // The column name is placed into the statement text, while the object id, record id
            // and tenant key are bound in that order.
            String sql = "select " + showField + " from ebdf_data where obj_id = ? and id = ? and tenant_key = ?";
            List<Object> sqlParams = new ArrayList<>();
            sqlParams.add(sFormId);
            sqlParams.add(Util.getLongValue(value));
            sqlParams.add(user.getTenantKey());
            Map<String, Object> valueMap;
            try {
                // Virtual forms go through the advice RPC with a fixed advice bean and dubbo
                // group. Other forms leave both strings empty and use the plain query.
                String adviceBeanName = vform?"EbuilderBrowserSearchAdviceForVform":"";
                String dubboGroup =vform?"ebuilderform":"";
                valueMap = new HashMap<>();
                if(vform){
                    EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto = new EbuilderBrowserCustomSearchDto(user.getTenantKey(),
                            user.getEmployeeId(),adviceBeanName, BrowserActionType.getMultBrowserDestData);
                    ebuilderBrowserCustomSearchDto.setObjId(sFormId);
                    ebuilderBrowserCustomSearchDto.setDubboGroup(dubboGroup);
                    ebuilderBrowserCustomSearchDto.setIds(Arrays.asList(value));
                    ebuilderBrowserCustomSearchDto.setPrimarykeyFiled(customPrimaryKeyField.getName());
                    // The query fields are narrowed to the one whose field id matches the data
                    // title field name, ignoring case. If none match, no show fields are set.
                    List<QueryFieldDto> vformBrowserQueryField = vformForBrowserUtil.getVformBrowserQueryField(vformFieldsMap,Util.null2String(objId));
                    if(Util.isNotEmpty(vformBrowserQueryField)){
                        VformField finalDataTitleField = dataTitleField;
                        vformBrowserQueryField = vformBrowserQueryField.stream().filter((e)-> e.getFieldId().equalsIgnoreCase(finalDataTitleField.getName())).collect(Collectors.toList());
                        if(Util.isNotEmpty(vformBrowserQueryField)){
                            ebuilderBrowserCustomSearchDto.setQueryShowFields(vformBrowserQueryField);
                        }
                    }
                    EbuilderBrowserSearchVo ebuilderBrowserSearchVo = ebuilderBrowserAdviceDubboRPCService.dataAdvice(ebuilderBrowserCustomSearchDto);
                    List<Map<String,Object>> searchData = Util.emptyOr(ebuilderBrowserSearchVo.getSearchData(),new ArrayList<>());
                    // Only the first returned row is used. An empty result gives an empty map, so
                    // the name stays "".
                    valueMap = Util.isNotEmpty(searchData)?searchData.get(0):Collections.emptyMap();
                }else {
                    valueMap = ebBaseDao.getEbuilderName(sql, sqlParams);
                }
                if(valueMap!=null) {
                    // Virtual forms read the value under the data title field name; other forms
                    // read the selected column.
                    name = vform?Util.null2String(valueMap.get(dataTitleField.getName())):Util.null2String(valueMap.get(showField));
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

        } catch (Exception e) {
            // Any failure before a name is set leaves the result as "".
            logger.error(e.getMessage(), e);
        }
        return name;
    }

}
