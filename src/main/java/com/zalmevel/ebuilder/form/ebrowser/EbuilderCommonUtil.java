/*
 * Helpers behind the ebuilder browse field. They load a field's extra-properties JSON, caching it
 * per form in EbCache, and build PC or mobile card links for a chosen record. They also resolve
 * the list-view component config tied to the browse field, and produce SQL fragments for fixed
 * filters, quick search, echo columns and ordering. The JSONObject from getEbuilderBrowserConfig
 * is the otherPropertiesJson that the view-config methods take. The map from getRelateViewConfig
 * is the configMapByCompId that the second title/quick-search overload and getRelateViewOrderSql
 * read. The quick-search field list, a comma-separated string, feeds the where, back-field and
 * title helpers alike.
 */
package com.zalmevel.ebuilder.form.ebrowser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.FreeFormAssistService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.physical.util.PhysicalTableDataUtils;
import com.zalmevel.common.form.stat.FilterFormData;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataParam;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.browser.utils.EbCommonBrowserUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.ebrowser.dto.EbBrowserListDto;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonVformConditionUtil;
import com.zalmevel.ebuilder.form.view.eblist.util.EbNListUtil;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose only instance state is the injected collaborators below, so calls share
 * nothing except what EbCache holds; the static helpers need no instance at all.
 */
@Component
public class EbuilderCommonUtil {
    @Autowired
    private FormFieldService formFieldService;
    @Autowired
    private FreeFormAssistService freeFormAssistService;
    /**
     * Stores the browser config JSON per form-keyed entry for 14400 seconds, so edits to a field's
     * properties may not show until the entry expires.
     */
    @Autowired
    private EbCache cache;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCommonVformConditionUtil vformConditionUtil;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewdesignerDao;
    @Autowired
    private EbNListUtil ebNListUtil;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private EbCommonBrowserUtil ebCommonEbCommonBrowserUtil;
    private static final Logger logger = LoggerFactory.getLogger(EbuilderCommonUtil.class);

    /**
     * Builds an SQL WHERE fragment from the search params; only the keys name, creator and
     * create_time are recognised, and other keys add nothing. Every clause starts with its own
     * conjunction, so a non-empty result begins with " and" or " or" and must be appended after an
     * existing condition. Null or empty params give "". Example: name with term like, condition
     * and, content ab'c gives " and name like '%ab''c%'".
     */
    public static String fixedFieldCondition(FilterFormDataSearchParam filterFormDataSearchParam) {

        String sqlWhere = "";
        if (filterFormDataSearchParam.getParams() != null && filterFormDataSearchParam.getParams().size() > 0) {
            for (String fieldName : filterFormDataSearchParam.getParams().keySet()) {
                List<FilterFormData> values = filterFormDataSearchParam.getParams().get(fieldName);
                for (FilterFormData filterFormData : values) {
                    // For name the value comes from getContent and supports like, eq and neq; an
                    // unknown term adds no clause.
                    if ("name".equals(fieldName)) {
                        if (filterFormData.getTerm().equals("like")) {
                            sqlWhere = sqlWhere + " " + sqlConjunction(filterFormData.getCondition()) + " " + fieldName + " like '%" + escapeSqlLiteral(filterFormData.getContent()) + "%'";
                        } else if (filterFormData.getTerm().equals("eq")) {
                            sqlWhere = sqlWhere + " " + sqlConjunction(filterFormData.getCondition()) + " " + fieldName + " ='" + escapeSqlLiteral(filterFormData.getContent()) + "'";
                        } else if (filterFormData.getTerm().equals("neq")) {
                            sqlWhere = sqlWhere + " " + sqlConjunction(filterFormData.getCondition()) + " " + fieldName + " !='" + escapeSqlLiteral(filterFormData.getContent()) + "'";
                        }
                    } else if ("creator".equals(fieldName)) {
                        if (filterFormData.getTerm().equals("eq")) {
                            sqlWhere = sqlWhere + " " + sqlConjunction(filterFormData.getCondition()) + " " + fieldName + " ='" + escapeSqlLiteral(filterFormData.getIdsStr()) + "'";
                        } else if (filterFormData.getTerm().equals("neq")) {
                            sqlWhere = sqlWhere + " " + sqlConjunction(filterFormData.getCondition()) + " " + fieldName + " !='" + escapeSqlLiteral(filterFormData.getIdsStr()) + "'";
                        }
                    } else if ("create_time".equals(fieldName)) {
                        // The end bound appends the literal " 23:59:59" to the end date so a bare
                        // date covers that whole day; the conjunction is always "and" here and the
                        // term is never consulted.
                        sqlWhere = sqlWhere + " and create_time >='" + escapeSqlLiteral(filterFormData.getContent()) + "' and create_time<='" + escapeSqlLiteral(filterFormData.getEndContent()) + " 23:59:59'";
                    }
                }
            }
        }
        return sqlWhere;
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSqlLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    // 条件连接符只允许 and / or
    private static String sqlConjunction(Object condition) {
        return "or".equalsIgnoreCase(String.valueOf(condition).trim()) ? "or" : "and";
    }

    /**
     * Formats a stored number for display from the field's number config JSON. A null or empty
     * content is returned unchanged. A pointSize of sel passes no digit limit to cleanTailZero;
     * otherwise pointSize is converted to an int limit. After trailing zeros are cleaned,
     * numberType percentage appends % and permil appends ‰; other types add no suffix.
     */
    public static String getNumberText(String config, String content) {
        JSONObject configJson = JSONObject.parseObject(config);
        String numberType = "";
        String pointSize = "";
        // A config that parses to null leaves both settings empty, so no suffix is added and
        // pointSize goes through Util.getIntValue as an empty string.
        if (configJson != null) {
            numberType = configJson.containsKey("numberType") ? configJson.getString("numberType") : "";
            pointSize = configJson.containsKey("pointSize") ? configJson.getString("pointSize") : "";
        }
        if (!StringUtils.isEmpty(content)) {
            Integer keepDigits = "sel".equals(pointSize) ? null : Util.getIntValue(pointSize);
            content = PhysicalTableDataUtils.cleanTailZero(content, keepDigits);
            if ("percentage".equals(numberType)) {
                content = content + "%";
            } else if ("permil".equals(numberType)) {
                content = content + "‰";
            }
        }
        return content;
    }

    /**
     * Returns the browse field's otherProperties as JSON, or an empty JSONObject when the field
     * can't be found or has none. The cache is read only when formParam carries formId. The key
     * joins the hash of the parsed params with the tenant key, so identical params from different
     * tenants get separate entries.
     */
    public JSONObject getEbuilderBrowserConfig(String formParam, SimpleEmployee simple) {
        JSONObject jsonObject = JSON.parseObject(formParam);
        Long formId = jsonObject.getLong("formId");
        if (formId != null) {
            // The cached value is returned only when Util.isNotEmpty accepts it, so a cached empty
            // config still leads to a fresh lookup below.
            JSONObject otherPropertiesJson = (JSONObject) cache.get(CacheKeyPrefixEnum.fieldDaoWithFormId.getKey(formId), "getEbuilderBrowserConfig:" + jsonObject.hashCode() + simple.getTenantKey());
            if (Util.isNotEmpty(otherPropertiesJson)) {
                return otherPropertiesJson;
            }
        }
        Long fieldId = Util.getLongValue(jsonObject.getString("fieldId"));
        String module = jsonObject.getString("module");
        FormField formField = null;
        // 获取freeForm相关对象
        try {
            formField = freeFormAssistService
                    .buildFreeFormService(module)
                    .getFormFieldById(fieldId, simple);
        } catch (Exception e) {
            logger.error("获取关联eb字段信息错误：", e);
        }
        JSONObject otherPropertiesJson = new JSONObject();
        if (Util.isNotEmpty(formField)) {
            String otherProperties = formField.getOtherProperties();
            if (Util.isNotEmpty(otherProperties)) {
                otherPropertiesJson = JSONObject.parseObject(otherProperties);
            }
        }
        // 只有eb浏览框模块才缓存配置
        if (EbFilterFormDataService.isEbuilderBrowser(module)) {
            cache.set(CacheKeyPrefixEnum.fieldDaoWithFormId.getKey(formId), "getEbuilderBrowserConfig:" + jsonObject.hashCode() + simple.getTenantKey(), otherPropertiesJson, 14400);
        }
        return otherPropertiesJson;
    }

    /**
     * Sets one query parameter on a URL. If the URL already has query params, setParameter
     * replaces any existing values of that name and keeps the others. Otherwise the raw text
     * param=value becomes the whole query without encoding. A malformed URL or any other exception
     * returns the input URL untouched. Example: /a?x=1 with id and 5 gives /a?x=1&id=5, and /a
     * gives /a?id=5.
     */
    public static String buildUrlParams(String url, String param, String value) {
        String newUrl = url;
        try {
            URI uri = new URI(url);
            URIBuilder builder = new URIBuilder(uri);
            if (!builder.getQueryParams().isEmpty()) {
                builder.setParameter(param, value);
            } else {
                builder.setCustomQuery(param + "=" + value);
            }
            URI newUri = builder.build();
            newUrl = newUri.toString();
        } catch (Exception e) {

        }
        return newUrl;
    }

    /**
     * Builds the link that opens a selected record, returning the mobile link when isMobile parses
     * as true and the PC link otherwise. The config is looked up without formId, so the cache read
     * above is skipped here. A record id is queried only when at least one of pcLink and appLink
     * is not configured, because the default card URLs need it.
     */
    public String buildBrowserUrl(String fieldId, String module, String dataId, String isMobile, SimpleEmployee user) {
        JSONObject formParam = new JSONObject();
        formParam.put("fieldId", fieldId);
        formParam.put("module", module);
        JSONObject ebuilderBrowserConfig = getEbuilderBrowserConfig(JSONObject.toJSONString(formParam), user);
        String pclink = Util.null2String(ebuilderBrowserConfig.getString("pcLink"));
        String applink = Util.null2String(ebuilderBrowserConfig.getString("appLink"));
        // customPrimaryKey is compared with each field's id string below, so it names a field id;
        // without one it defaults to id.
        String customPrimaryKey = Util.emptyOr(Util.null2String(ebuilderBrowserConfig.getString("customPrimaryKey")), "id");
        Long sourceObjId = Util.isEmpty(ebuilderBrowserConfig.getString("sformId")) ? null : ebuilderBrowserConfig.getLong("sformId");
        String id = null;
        Obj obj = objDao.selectByPrimaryKey(sourceObjId, user.getTenantKey());
        try {
            if (Util.isEmpty(pclink) || Util.isEmpty(applink)) {
                List<VformField> vformFields = Util.emptyOr(vformUtil.getVformFields(sourceObjId, user.getTenantKey()), Collections.emptyList());
                VformField idField = null;
                List<QueryFieldDto> queryFields = new ArrayList<>();
                // Only two kinds of field are queried: the field whose id equals customPrimaryKey,
                // remembered as idField for the condition, and any field named id.
                for (VformField field : vformFields) {
                    QueryFieldDto queryFieldDto = new QueryFieldDto(field.getObjIdStr(), field.getName());
                    queryFieldDto.setMainField(field.getMainField());
                    if (customPrimaryKey.equalsIgnoreCase(field.getIdStr())) {
                        idField = field;
                        queryFields.add(queryFieldDto);
                    } else if ("id".equalsIgnoreCase(field.getName())) {
                        queryFields.add(queryFieldDto);
                    }
                }
                // The condition is idField equals dataId on the source table, so dataId is the
                // value of the custom primary key rather than necessarily the row id.
                ConditionTreeDto condition = vformConditionUtil.getCondition(obj.getVformSourceId(), FilterConditionTypeEnum.eq, idField, dataId, null, user.getTenantKey(), true);
                if (Util.isEmpty(condition)) {
                    condition = new ConditionTreeDto();
                }
                QueryDto queryDto = new QueryDto();
                queryDto.setQueryFields(queryFields);
                queryDto.setOrderFields(Collections.emptyList());
                queryDto.setConditionTrees(condition);
                queryDto.setGroupId(obj.getVformGroupId());
                queryDto.setTableId(obj.getVformSourceId());
                // One row of one page is enough, because only the matching record's id is needed.
                queryDto.setPageNo(1);
                queryDto.setPageSize(1);
                queryDto.setAppId(this.ebRuntimeHelper.handleDataSetAppId(obj.getEbAppId()));
                // Tenant and employee info is set up before the data-source query, which runs
                // under that context.
                UserUtils.buildTenantInfo(user.getTenantKey(), Util.getLongValue(user.getEmployeeId()));
                queryDto.setCompName(CacheKeyDataEnum.objId.name());
                queryDto.setCompId(StringUtils.toString(obj.getId()));
                queryDto.setPermissionType(obj.getVformDataPermission());
                // 查询数据
                Map<String, Object> originDatas = vformUtil.getListDatas(obj, queryDto);
                List<Map<String, Object>> listDatas = (List<Map<String, Object>>) originDatas.get("list");
                // Every row and column is scanned, and any key equal to id or to idField's id
                // overwrites id, so the last match wins.
                for (Map<String, Object> listData : listDatas) {
                    for (Map.Entry<String, Object> entry : listData.entrySet()) {
                        if ("id".equalsIgnoreCase(entry.getKey()) || StringUtils.toString(idField.getId()).equals(entry.getKey())) {
                            id = StringUtils.toString(entry.getValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("数据源查询异常", e);
        }
        boolean independentDeploy = publishKitRuntimeUtil.isIndependentDeploy(obj.getEbAppId());
        // For an independently deployed app the card path carries appId_ before the form id.
        // Example: app 7, form 100, id 42 gives /sp/ebdfpage/card/0/7_100/42?id=42.
        String urlAppId = independentDeploy ? obj.getEbAppId() + "_" : "";
        String defaultUrl = "/sp/ebdfpage/card/0/" + urlAppId + sourceObjId;
        if (Util.isNotEmpty(pclink)) {
            // Configured links replace the {?linkId} placeholder with dataId and then run through
            // system-variable parsing; the queried id isn't used for them.
            pclink = pclink.replace("{?linkId}", dataId);
            pclink = SystemVariableParser.parse(pclink, user);
        } else {
            pclink = defaultUrl + "/" + id + "?id=" + id;
        }
        if (Util.isNotEmpty(applink)) {
            applink = applink.replace("{?linkId}", dataId);
            applink = SystemVariableParser.parse(applink, user);
        } else {
            applink = "/mobile/ebdfpage/card/0/" + urlAppId + sourceObjId + "/" + id + "?id=" + id;
        }
        return Util.getBooleanValue(isMobile) ? applink : pclink;
    }

    /**
     * Looks up the related list view and returns only its title field and quick-search field. The
     * lookup runs when pageId is given, or when openRelateView is true and relateViewData is
     * non-empty, because && binds tighter than ||. Without a pageId, the first relateViewData
     * entry's id loads the designer by primary key; otherwise the pageId loads it. compStr maps pc
     * and mobile to component ids, and the component's config supplies the two fields. When
     * nothing is found, both stay unset on the returned DTO.
     */
    public EbBrowserListDto getEbBrowserListDataTitleAndQuickSearchField(JSONObject otherPropertiesJson, boolean isMobile, SimpleEmployee user, String pageId) {
        String dataTitle = "";
        EbBrowserListDto ebBrowserListDto = new EbBrowserListDto();
        boolean openRelateView = Util.getBooleanValue(Util.null2String(otherPropertiesJson.getString("openRelateView")), false);
        JSONArray relateViewData = otherPropertiesJson.getJSONArray("relateViewData");
        if ((openRelateView && Util.isNotEmpty(relateViewData) || Util.isNotEmpty(pageId))) {
            ViewDesigner viewDesigner = new ViewDesigner();
            if (Util.isEmpty(pageId) && Util.isNotEmpty(relateViewData)) {
                JSONObject jsonObject = Util.emptyOr(relateViewData.getJSONObject(0), new JSONObject());
                viewDesigner = ebCommonviewdesignerDao.selectByPrimaryKey(Util.getLongValue(jsonObject.getString("id")), user.getTenantKey());
            } else {
                viewDesigner = this.ebCommonviewdesignerDao.selectByPageId(Util.getLongValue(pageId), user.getTenantKey());
            }
            if (Util.isNotEmpty(viewDesigner)) {
                Map<String, String> compMap = Util.emptyOr(JSON.parseObject(viewDesigner.getCompStr(), Map.class), new HashMap<>());
                String terminalType = isMobile ? "mobile" : "pc";
                String compId = compMap.get(terminalType);
                Map<String, Object> configMapByCompId = Util.emptyOr(ebNListUtil.getConfigMapByCompId(Util.getLongValue(pageId), compId), new HashMap<>());
                dataTitle = Util.null2String(configMapByCompId.get("browserTitleField"));
                ebBrowserListDto.setBrowserTitleField(dataTitle);
                //快速搜索字段
                String browserQuickSearchField = Util.null2String(configMapByCompId.get("browserQuickSearchField"));
                ebBrowserListDto.setBrowserQuickSearchField(browserQuickSearchField);
            }
        }
        return ebBrowserListDto;
    }

    /**
     * Reads the same title and quick-search fields from an already resolved component config. It
     * also sets isAllFormData only when dataset.ebuilderDataConfig.dataSetup.dataPermission equals
     * ALL; a missing level along that path leaves it unset.
     */
    public EbBrowserListDto getEbBrowserListDataTitleAndQuickSearchField(JSONObject otherPropertiesJson, Map<String, Object> configMapByCompId) {
        String dataTitle = "";
        EbBrowserListDto ebBrowserListDto = new EbBrowserListDto();
        boolean openRelateView = Util.getBooleanValue(Util.null2String(otherPropertiesJson.getString("openRelateView")), false);
        if (Util.isNotEmpty(configMapByCompId)) {
            dataTitle = Util.null2String(configMapByCompId.get("browserTitleField"));
            ebBrowserListDto.setBrowserTitleField(dataTitle);
            //快速搜索字段
            String browserQuickSearchField = Util.null2String(configMapByCompId.get("browserQuickSearchField"));
            ebBrowserListDto.setBrowserQuickSearchField(browserQuickSearchField);
            //数据权限为全部时，过滤所有表单数据
            Map<String, Object> dataset = (Map<String, Object>) configMapByCompId.get("dataset");
            if (Util.isNotEmpty(dataset)) {
                Map<String, Object> ebuilderDataConfig = (Map<String, Object>) dataset.get("ebuilderDataConfig");
                if (Util.isNotEmpty(ebuilderDataConfig)) {
                    Map<String, Object> dataSetup = (Map<String, Object>) ebuilderDataConfig.get("dataSetup");
                    if (Util.isNotEmpty(dataSetup)) {
                        String dataPermission = Util.null2String(dataSetup.get("dataPermission"));
                        if (Util.equals(dataPermission, "ALL")) {
                            ebBrowserListDto.setIsAllFormData(true);
                        }
                    }
                }
            }
        }
        return ebBrowserListDto;
    }

    /**
     * Resolves the related view component's config map with the same rules as the first
     * title/quick-search method. It returns an empty map when the lookup doesn't run or finds
     * nothing, so callers can pass the result straight to the config-map methods.
     */
    public Map<String, Object> getRelateViewConfig(JSONObject otherPropertiesJson, boolean isMobile, SimpleEmployee user, String pageId) {
        Map<String, Object> configMapByCompId = new HashMap<>();
        boolean openRelateView = Util.getBooleanValue(Util.null2String(otherPropertiesJson.getString("openRelateView")), false);
        JSONArray relateViewData = otherPropertiesJson.getJSONArray("relateViewData");
        if ((openRelateView && Util.isNotEmpty(relateViewData) || Util.isNotEmpty(pageId))) {
            ViewDesigner viewDesigner = new ViewDesigner();
            if (Util.isEmpty(pageId) && Util.isNotEmpty(relateViewData)) {
                JSONObject jsonObject = Util.emptyOr(relateViewData.getJSONObject(0), new JSONObject());
                viewDesigner = ebCommonviewdesignerDao.selectByPrimaryKey(Util.getLongValue(jsonObject.getString("id")), user.getTenantKey());
            } else {
                viewDesigner = this.ebCommonviewdesignerDao.selectByPageId(Util.getLongValue(pageId), user.getTenantKey());
            }
            if (Util.isNotEmpty(viewDesigner)) {
                Map<String, String> compMap = Util.emptyOr(JSON.parseObject(viewDesigner.getCompStr(), Map.class), new HashMap<>());
                String terminalType = isMobile ? "mobile" : "pc";
                String compId = compMap.get(terminalType);
                configMapByCompId = Util.emptyOr(ebNListUtil.getConfigMapByCompId(Util.getLongValue(pageId), compId), new HashMap<>());
            }
        }
        return configMapByCompId;
    }

    /**
     * Builds OR-joined LIKE clauses for each quick-search token, using the like expression made
     * from characters. For each token that produces a clause, one encoded copy of searchValue is
     * added to paramsList in the same order. Tokens not found among the form's fields are skipped
     * without a param, so clauses and params stay in step. The result starts with " or" and is
     * empty when no token is usable. Example: name,15 with field 15 numbered 3 on a non-physical
     * table gives " or name like … or field_3 like …" plus two params.
     */
    public String getQuickSearchSqlWhere(String searchValue, String browserQuickSearchField, List<Object> paramsList, List<String> characters, boolean vform, Long sFormId, SimpleEmployee user) {
        StringBuilder sqlWhere = new StringBuilder();
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(sFormId, user.getTenantKey());// 是否是物理表

        if (Util.isNotEmpty(browserQuickSearchField)) {
            List<Field> showFieldList = fieldPublicDao.getAllFieldsByObjId(sFormId, user, PublicFieldDto.includeMultiPhysical());
            // Maps the form's fields by id so each comma-separated token can be resolved; name is
            // handled as a fixed column instead of an id.
            Map<Long, Field> fieldMap = showFieldList.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
            String[] split = browserQuickSearchField.split(",");
            for (String fieldId : split) {
                if (Util.equals("name", fieldId)) {
                    sqlWhere.append(" or name like ").append(ebuilderDBUtil.CharactersJoin(characters));
                } else {
                    Field field = fieldMap.get(Util.getLongValue(fieldId));
                    if (Util.isEmpty(field)) {
                        continue;
                    }
                    // Physical tables use the field's real column name, while other forms store
                    // values in columns named field_ plus the field number.
                    String columnName = isPhysical ? field.getColumnName() : "field_" + field.getNumber();
                    sqlWhere.append(" or ").append(columnName).append(" like ").append(ebuilderDBUtil.CharactersJoin(characters));
                }
                paramsList.add(SecurityUtil.ecodeForSql(searchValue));
            }
        }
        return sqlWhere.toString();
    }

    /**
     * Builds the comma-separated list of columns to fetch back for the quick-search tokens.
     * Unknown field ids are left out, and so is the column already shown by the browse field, so
     * it isn't fetched twice. i is the 1-based position of the token, and a comma follows a kept
     * column only when it isn't the last token. Skipped tokens still advance i, which is why a
     * trailing comma can remain and is trimmed below.
     */
    public String getQuickSearchBackFields(String browserQuickSearchField, Map<String, Map<String, Object>> fieldMap, Map<String, String> fieldIdToNameMap, boolean isPhysical, String showFieldStr) {
        StringBuilder backFields = new StringBuilder();

        if (Util.isNotEmpty(browserQuickSearchField)) {
            String[] split = browserQuickSearchField.split(",");
            int i = 1;
            for (String fieldId : split) {
                if (Util.equals("name", fieldId)) {
                    // Example: tokens name,15,99 with showFieldStr name, field 15 numbered 3 and
                    // 99 unknown. name is skipped, field_3 gets a comma as position 2 of 3, 99 is
                    // skipped, and the trim leaves field_3.
                    if (Util.null2String(showFieldStr).equals("name")) {//显示字段为name时 不再加入到回显字段中
                        i++;
                        continue;
                    }
                    backFields.append("name");
                } else {
                    Map<String, Object> field = fieldMap.get(fieldId);
                    if (Util.isEmpty(field)) {
                        i++;
                        continue;
                    }
                    // The column name is resolved the same way as in the where clause, so a back
                    // field matches the column searched.
                    String fieldName = isPhysical ? Util.null2String(fieldIdToNameMap.get(fieldId)) : "field_" + field.get("number");
                    if (Util.null2String(showFieldStr).equals(fieldName)) {//排除当前浏览框已经选择的字段，如果再加一次会导致重复获取
                        i++;
                        continue;
                    }
                    backFields.append(fieldName);
                }
                if (i < split.length) {
                    backFields.append(",");
                }
                i++;
            }
            // 检查字符串末尾是否为逗号，如果是，则删除它
            if (backFields.length() > 0 && backFields.charAt(backFields.length() - 1) == ',') {
                backFields.deleteCharAt(backFields.length() - 1);
            }
        }
        return backFields.toString();
    }

    /**
     * Builds a display title from the record's quick-search values, each followed by " | ", and
     * ends with the shown field's value. Missing values become empty text, while a missing shown
     * value is appended as null. Example: fields a,b with data a=1, b absent, t=X and showFieldStr
     * t gives "1 |  | X".
     */
    public String getQuickSearchTitle(String quickSearchFields, Map<String, Object> data, String showFieldStr) {
        StringBuilder title = new StringBuilder();
        if (Util.isNotEmpty(quickSearchFields) && Util.isNotEmpty(data)) {
            String[] split = quickSearchFields.split(",");
            for (String field : split) {
                title.append(Util.null2String(data.get(field))).append(" | ");
            }
        }
        title.append(data.get(showFieldStr));
        return title.toString();
    }

    /**
     * Turns the view's configured order into sorting, only for non-vform lists when both the
     * search param and the config are present. System fields always go into orderSql by their
     * system column name. Unknown fields are skipped. Physical tables append column and orderType
     * to orderSql, while other forms pass the order to the search param instead. orderFieldList
     * records each column added to orderSql, and a trailing comma is trimmed. Example: a physical
     * table with order id 5 desc and 5 mapped to amount gives amount desc.
     */
    public EbBrowserListDto getRelateViewOrderSql(boolean vform, FilterFormDataSearchParam filterFormDataSearchParam, Map<String, Map<String, Object>> fieldMap, Map<String, String> fieldIdToNameMap, Map<String, Object> configMapByCompId, boolean isPhysical, List<Map<String, Object>> showFieldList) {
        EbBrowserListDto ebBrowserListDto = new EbBrowserListDto();
        StringBuilder orderSql = new StringBuilder();
        List<String> orderFieldList = new ArrayList<>();
        Set<String> orderFieldIdSet = new HashSet<>();
        List<FilterFormDataParam> newOrderList = new ArrayList<>();


        if (!vform && Util.isNotEmpty(filterFormDataSearchParam) && Util.isNotEmpty(configMapByCompId)) {
            // 处理排序信息
            List<Map<String, Object>> orderList = (List<Map<String, Object>>) configMapByCompId.get("order");
            if (Util.isNotEmpty(orderList)) {
                for (Map<String, Object> order : orderList) {
                    // 处理排序字段
                    String fieldId = Util.null2String(order.get("id"));
                    // orderType is copied into the SQL as given, such as asc or desc.
                    String orderType = Util.null2String(order.get("orderType"));
                    Map<String, Object> field = fieldMap.get(fieldId);
                    if (SystemFieldEnum.checkSystemField(fieldId)) {
                        // 如果是系统字段，则直接拼接
                        orderSql.append(SystemFieldEnum.getFieldNameById(fieldId)).append(" ").append(orderType).append(",");
                        orderFieldList.add(SystemFieldEnum.getFieldNameById(fieldId));
                        continue;
                    } else if (Util.isEmpty(field)) {
                        // 如果字段不存在，则跳过
                        continue;
                    }

                    String columnName = isPhysical ? Util.null2String(fieldIdToNameMap.get(fieldId)) : "field_" + field.get("number");
                    if (isPhysical) {
                        orderSql.append(columnName).append(" ").append(orderType).append(",");
                        orderFieldList.add(columnName);
                    }
                    // Order entries are built from the shown field list for every known non-system
                    // field, but they are applied only on the non-physical path below.
                    newOrderList.addAll(this.ebCommonEbCommonBrowserUtil.getOrderList(showFieldList, fieldId, orderType));
                    orderFieldIdSet.add(fieldId);
                }

                if (!isPhysical && Util.isNotEmpty(newOrderList)) {
                    // This overwrites the search param's order list and adds the order field ids
                    // to its field id set, so the fields being sorted on are also fetched. An
                    // existing set is modified in place.
                    filterFormDataSearchParam.setOrderFormDataList(newOrderList);
                    if (Util.isNotEmpty(filterFormDataSearchParam.getFieldIds())) {
                        filterFormDataSearchParam.getFieldIds().addAll(orderFieldIdSet);
                    } else {
                        filterFormDataSearchParam.setFieldIds(orderFieldIdSet);
                    }
                }
                // 检查字符串末尾是否为逗号，如果是，则删除它
                if (orderSql.length() > 0 && orderSql.charAt(orderSql.length() - 1) == ',') {
                    orderSql.deleteCharAt(orderSql.length() - 1);
                }
            }
        }
        ebBrowserListDto.setOrderSql(orderSql.toString());
        ebBrowserListDto.setOrderFieldList(orderFieldList);
        return ebBrowserListDto;
    }
}
