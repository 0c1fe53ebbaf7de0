/*
 * Turns a list of selected record ids into browser display entries carrying id, data id, display
 * text and form parameter for a form-based browser field. It resolves the source object id from
 * several inputs, each later one overriding the earlier. It then decides whether the object is a
 * new-style form, and hands physical-table objects to a separate helper. Otherwise it picks the
 * display field and queries records in batches of up to 500 ids, either through a remote advice
 * bean or a direct SQL select. It decrypts configured encrypted fields and maps each row to a
 * BrowserEntity.
 */
package com.zalmevel.ebuilder.form.ebrowser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.form.FreeFormAssistService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.browser.EbuilderBrowserForEditDto;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.browser.utils.EbCommonVformForBrowserUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.ebrowser.dto.EbBrowserListDto;
import com.zalmevel.ebuilder.form.rpc.EbuilderBrowserAdviceDubboRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbuilderBrowserUtil {
    private static final Logger logger = LoggerFactory.getLogger(EbuilderBrowserUtil.class);
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbFilterFormDataService filterFormDataService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private PhysicalEbuilderBrowserUtil physicalEbuilderBrowserUtil;

    @Autowired
    private EbuilderCommonUtil ebuilderCommonUtil;

    @Autowired
    private FreeFormAssistService freeFormAssistService;

    @Autowired
    private EbCache ebCache;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private EbCommonVformForBrowserUtil vformForBrowserUtil;

    @Autowired
    private EbuilderBrowserAdviceDubboRPCService ebuilderBrowserAdviceDubboRPCService;

    @Autowired
    private ObjBaseService objBaseService;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Reads "ids" (a list of string ids) and "user" (a SimpleEmployee) from params; the optional
     * "formParam" JSON, "objId", "ebBrowserForEditParam", "fromMark" and "markColumnFieldId" steer
     * the source object and display field. Returns null when ids is empty, an empty list when no
     * display column resolves, and otherwise one entity per returned row.
     */
    public List<BrowserEntity> getBrowserEntities(Map<String, Object> params) {
        // These three stay empty unless a display field other than "name" is resolved, and
        // decryption later runs only when encryptDataIndexMap is non-empty.
        Map<Long, String> dataIndexMap = new HashMap<>();
        Map<String, Map<String, String>> encryptDataIndexMap = new HashMap<>();
        List<EncryptFieldConfig> encryptFieldConfigs = new ArrayList<>();
        if (logger.isInfoEnabled()) {
            logger.info("getBrowserEntities params:{}", JSONUtil.stringify(params));
        }
        List<String> idList = (List<String>) params.get("ids");
        // An empty or missing id list ends the method with null before any lookup.
        if (Util.isEmpty(idList)) return null;
        String formParam = Util.null2String(params.get("formParam"));
        String objId = Util.null2String(params.get("objId"));
        logger.info("传入的formParam:{}", formParam);
        List<BrowserEntity> browserEntities = new ArrayList<>();
        if (Util.isEmpty(idList)) {
            return browserEntities;
        }
        SimpleEmployee employee = (SimpleEmployee) params.get("user");
        String tenantKey = employee.getTenantKey();
        SimpleEmployee se = (SimpleEmployee) params.get("user");
        logger.info("browserEntitY se.getId():" + se.getId());
        logger.info("browserEntitY se.getUserId():" + se.getUserId());
        // Reduced copy of the caller holding identity, tenant and department fields; this copy,
        // not the original, is passed to the config, filter, form and encryption lookups.
        SimpleEmployee simple = new SimpleEmployee();
        if (se != null) {
            simple.setId(se.getId());
            simple.setUserId(se.getUserId());
            simple.setUsername(se.getUsername());
            simple.setPinyin(se.getPinyin());
            simple.setImUid(se.getImUid());
            simple.setImCid(se.getImCid());
            simple.setTenantKey(se.getTenantKey());
            simple.setDepartment(se.getDepartment());
        }
        JSONObject otherPropertiesJson = new JSONObject();
        if (Util.isNotEmpty(formParam)) {
            ///获取ebuilder的配置信息
            otherPropertiesJson = ebuilderCommonUtil.getEbuilderBrowserConfig(formParam, simple);
        }
        // The config's sformId is only a fallback source object id, used below when the filter
        // parameters carry no form id.
        Long sourceObjId = Util.isEmpty(otherPropertiesJson.getString("sformId")) ? null : otherPropertiesJson.getLong("sformId");
        String dataTitle = otherPropertiesJson.getString("dataTitle");
        // Defaults to "id", so the primary key lookup in the field map falls back to the field
        // keyed "id".
        String customPrimaryKey = Util.emptyOr(Util.null2String(otherPropertiesJson.getString("customPrimaryKey")), "id");
        boolean openRelateView = Util.getBooleanValue(Util.null2String(otherPropertiesJson.getString("openRelateView")), false);
        logger.info("请求处理ebuilderfilterFormDataStatParam browserAutoComplete传入参数params" + params.toString() + "====simple" + simple.toString());
        FilterFormDataSearchParam filterFormDataSearchParam = new FilterFormDataSearchParam();
        if (Util.isNotEmpty(formParam)) {
            JSONObject formParamJson = JSONObject.parseObject(formParam);
            Long formId = formParamJson.getLong("formId");
            Long targetObjId = objDao.getObjIdByFormId(tenantKey, formId);
            String module = formParamJson.getString("module");
            // Filter parameters are fetched for the object behind formParam's formId and its
            // module, with that pair as the cache entity; a remote failure is rethrown as an
            // application error instead of the RPC exception.
            try {
                filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(new EbFilterFormDataService.EbuilderBrowserCacheKeyEntity(targetObjId, module), params, simple);
            } catch (RpcException e) {
                throw new AppException("表单服务不可用");

            }
        }
        Long sFormId = filterFormDataSearchParam.getFormId();
        Long formId = filterFormDataSearchParam.getTargetFormId();

        // Source object resolution order is filter form id, then sformId when that is null, then
        // an explicit objId param, then the edit parameter's objId. For example, filter form id
        // 10, objId "20" and edit objId "30" end at 30.
        if (null == sFormId && Util.isNotEmpty(sourceObjId)) {
            sFormId = sourceObjId;
        }
        if (Util.isNotEmpty(objId)) {
            sFormId = Util.getLongValue(objId);
        }
        EbuilderBrowserForEditDto ebBrowserForEditParam = new EbuilderBrowserForEditDto();
        if (Util.isNotEmpty(params.get("ebBrowserForEditParam"))) {
            // The edit parameter may be a JSON string or an object; an object is serialized and
            // re-parsed so both become an EbuilderBrowserForEditDto, whose showTitle replaces any
            // title resolved so far.
            ebBrowserForEditParam = params.get("ebBrowserForEditParam") instanceof String ? JSONObject.parseObject(Util.null2String(params.get("ebBrowserForEditParam")), EbuilderBrowserForEditDto.class) : JSONObject.parseObject(JSONObject.toJSONString(params.get("ebBrowserForEditParam")), EbuilderBrowserForEditDto.class);
            dataTitle = ebBrowserForEditParam.getShowTitle();
            sFormId = Util.getLongValue(ebBrowserForEditParam.getObjId());
        }
        //先判断是否为新表单
        boolean vform = vformUtil.checkVformByObjId(sFormId);
        //书写手动配置的选择字段的字段key格式
        VformField dataTitleField = new VformField();
        //书写手动配置的主键的自定义key
        VformField customPrimaryKeyField = new VformField();
        //手动配置的title为空时，查询第一个单行文本（不包含多行文本）
        VformField firstValue = new VformField();
        Map<String, VformField> vformFieldsMap = new HashMap<>();
        // For new-style forms an empty title defaults to the first simple text field in the map's
        // iteration order. The title and primary key keys are then resolved to field definitions,
        // with unknown keys giving empty VformField placeholders so later getName calls have an
        // object.
        if (vform) {
            //获取该表的字段
            vformFieldsMap = vformUtil.getVformFieldsMap(sFormId, tenantKey);
            if (Util.isNotEmpty(vformFieldsMap)) {
                List<VformField> textFields = new ArrayList<>();
                for (Map.Entry<String, VformField> entry : vformFieldsMap.entrySet()) {
                    VformField value = entry.getValue();
                    if (ComponentKeyAndDesc.isSimpleText(value.getComponentKey())) {
                        textFields.add(value);
                    }
                }
                firstValue = Util.isNotEmpty(textFields) ? textFields.get(0) : new VformField();
                if (Util.isEmpty(dataTitle)) {
                    dataTitle = Util.null2String(firstValue.getId());
                }
                dataTitleField = Util.emptyOr(vformFieldsMap.get(dataTitle), new VformField());
                customPrimaryKeyField = Util.emptyOr(vformFieldsMap.get(customPrimaryKey), new VformField());
            }
        }
        //当不是新表单且 id字段有非数字的情况过滤掉该id
        if (!vform) {
            // Old-style forms drop non-numeric ids before the IN list is built; new-style forms
            // keep every id as given.
            idList = idList.stream().filter(NumberUtil::isNumber).collect(Collectors.toList());
        }
        String ids = StringUtils.join(idList.toArray(), ",");
        logger.info("传入的ids:" + ids);
        UserUtils.buildTenantInfo(se.getTenantKey(), se.getEmployeeId());

        Boolean isPhysical = false;
        // Any failure in the physical-table check is logged and treated as not physical, so the
        // generic path below runs.
        try{
            //根据sFormId判断物理表
            isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(sFormId);
        }catch (Exception e){
            logger.error("判断物理表失败！！！！",e);
            //失败时按原有逻辑处理
        }

        if(isPhysical){
            // Physical tables are resolved entirely by the dedicated helper, which receives the
            // raw params, the original user, the filter parameters and the browser config.
            return physicalEbuilderBrowserUtil.getBrowserEntities(params, se, filterFormDataSearchParam, otherPropertiesJson);
        }

        //原有逻辑
        Boolean fromMark = Boolean.parseBoolean(Util.null2String(params.get("fromMark")));
        //确定字段类型显示字段
        String showField = "0";
        String showFieldStr = "field_0";
        String backFields = "";
        String searchField = "";
        if (fromMark) {
            showField = Util.null2String(params.get("markColumnFieldId"));
        } else {

            List<FieldColumn> linkFieldIds = filterFormDataSearchParam.getCardFieldIds();
            //判断老表单单行返回为title字段
            try {
                // For a single-record old form the first card field's data index overrides the
                // title. The form is loaded through the cache under a form key and a
                // tenant-specific index, with caching tied to the ebuilder module check. Any error
                // here is only logged and leaves dataTitle unchanged.
                JSONObject jsonObject = JSON.parseObject(formParam);
                String module = jsonObject.getString("module");
                String cacheKey = CacheKeyPrefixEnum.formDao.getKey(formId);
                String index = "getFormById:" + formId + simple.getTenantKey();
                Form formInfo = (Form) ebCache.getAndSet(cacheKey, index, () -> freeFormAssistService.buildFreeFormService(module).getById(formId, simple), () -> EbFilterFormDataService.isEbuilderBrowser(module));
                boolean multi = formInfo.isMulti();
                //老表单单行，选择字段默认，非默认选择字段的取连接字段即带连接字段
                if (!multi) {
                    if(Util.isNotEmpty(linkFieldIds)){
                        FieldColumn fieldColumn = linkFieldIds.get(0);
                        dataTitle = fieldColumn.getDataIndex();
                    }
                }
            } catch (Exception e) {
                logger.error("老表单获取显示字段错误:", e);
            }

            //关联视图时，选择字段取浏览列表的标题字段
            if (openRelateView) {
                // With a related view enabled, the browser list's title field overrides every
                // title resolved above.
                EbBrowserListDto ebBrowserListDataTitle = ebuilderCommonUtil.getEbBrowserListDataTitleAndQuickSearchField(otherPropertiesJson, false, simple,"");
                dataTitle = ebBrowserListDataTitle.getBrowserTitleField();
            }

            // Fallback order when no title is set: first card field's data index, then the literal
            // "name" column.
            if (Util.isNotEmpty(dataTitle)) {
                showField = dataTitle;
            } else {
                //未配置显示字段时取第一个连接字段
                if (Util.isNotEmpty(linkFieldIds)) {
                    FieldColumn fieldColumn = linkFieldIds.get(0);
                    showField = fieldColumn.getDataIndex();
                }else{
                    showField = "name";
                }
            }
        }
        // The "name" column is read from ebdf_data directly, skipping both the field metadata
        // lookup and encryption setup.
        if ("name".equals(showField)) {
            showFieldStr = "ebdf_data.name";
            backFields = "name";
        } else {
            // Otherwise showField is used as a field id whose metadata row supplies the column
            // number, e.g. a row with number 7 gives field_7; without a row the column stays
            // field_0.
            List<Map<String, Object>> showFieldMaps = fieldDao.getObjFieldsForSingleObj(sFormId, tenantKey, showField);
            showFieldMaps = EbuilderDBUtil.getCaseInsensitiveMapList(showFieldMaps);
            if (null != showFieldMaps && showFieldMaps.size() > 0) {
                Map<String, Object> stringObjectMap = showFieldMaps.get(0);
                showFieldStr = "field_" + stringObjectMap.get("number");
                //从元数据获取真实字段
                backFields = showFieldStr;
            }
            if (vform) {
                //手动配置的字段
                showFieldStr = dataTitleField.getName();
            }
            // field_0 means no real column was resolved, so an empty list is returned without
            // querying.
            if ("field_0".equals(showFieldStr)) {
                return browserEntities;
            }

            //显示字段的加密配置
            dataIndexMap.put(Util.getLongValue(showField), "content");
            List<Long> encryptFieldIds = Collections.singletonList(Util.getLongValue(showField));
            encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(simple.getTenantKey(), encryptFieldIds);
            encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(simple.getTenantKey(), encryptFieldIds, dataIndexMap, encryptFieldConfigs);

        }
        Map<String, Object> searchParam = new HashMap<>();
        //默认显示id字段
        searchParam.put("backFields", showFieldStr + " as content,ebdf_data.id id ");

        searchParam.put("objId", sFormId);
        searchParam.put("formId", formId);
        searchParam.put("employeeId", employee.getId());
        searchParam.put("tenantKey", employee.getTenantKey());
        searchParam.put("status", "submit");
        searchParam.put("condition", "and");
        searchParam.put("hasContent", true);
        searchParam.putAll(filterFormDataSearchParam.getParams());
        //避免出现id个数过多，分批查询
        int batchSize = 500;
        List<List<String>> batches = new ArrayList<>();
        for (int i = 0; i < idList.size(); i += batchSize) {
            batches.add(idList.subList(i, Math.min(i + batchSize, idList.size())));
        }
        // 根据id获取name
        Obj obj = objDao.selectByPrimaryKey(sFormId, simple.getTenantKey());
        String browserAdvice = obj.getBrowserAdviceBeanName();
        Integer enableBrowserAdvice = Util.emptyOr(obj.getEnableBrowserExtSearch(), 0);
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        for (List<String> batch : batches) {
            // The inner select keeps tenant rows for the batch ids that are not deleted, and the
            // outer where narrows again to data_status 1, with the display expression applied over
            // that derived table aliased EBDF_DATA.
            String sqlWhere = " where  EBDF_DATA.data_status =1 and EBDF_DATA.delete_type =0  and ((ebdf_data.data_status = 1) or (ebdf_data.data_status = 0 )) and EBDF_DATA.tenant_key='" + tenantKey + "' and EBDF_DATA.id in(" + String.join(",", batch) + ")";
            String sql = " select ebdf_data.* from ebdf_data " + sqlWhere;
            String sqlFrom = "from (" + sql + ") EBDF_DATA";
            sqlWhere = " where EBDF_DATA.data_status =1 and EBDF_DATA.tenant_key='" + tenantKey + "' and EBDF_DATA.id in(" + String.join(",", batch) + ") ";
            //通过id查给content赋值
            StringBuilder searchSql = new StringBuilder();

            searchSql.append("select ").append(searchParam.get("backFields")).append(sqlFrom).append(sqlWhere);

            logger.info("对外浏览框查询sql:" + searchSql.toString());
            List<Map<String, Object>> batchData = new ArrayList<>();
            String browserAdviceBeanName = "";
            String dubboGroup = "";
            // The advice setting is read as beanName_group, e.g. "myAdvice_grp" gives bean
            // myAdvice and group grp; without an underscore both stay empty, and parts after the
            // second are ignored.
            if (Util.isNotEmpty(browserAdvice) && browserAdvice.split("_").length > 1) {
                String[] browserAdvices = browserAdvice.split("_");
                browserAdviceBeanName = browserAdvices[0];
                dubboGroup = browserAdvices[1];
            }
            // New-style forms use the vform advice bean in the ebuilderform group regardless of
            // the object's own setting.
            String adviceBeanName = vform ? "EbuilderBrowserSearchAdviceForVform" : browserAdviceBeanName;
            dubboGroup = vform ? "ebuilderform" : dubboGroup;

            //新表单或开启了浏览框扩展查询时通过advice查询
            if (Util.isNotEmpty(adviceBeanName) && Util.isNotEmpty(dubboGroup) && (vform || enableBrowserAdvice == 1)) {
                EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto = new EbuilderBrowserCustomSearchDto(tenantKey, simple.getEmployeeId(), adviceBeanName, BrowserActionType.getMultBrowserDestData);
                ebuilderBrowserCustomSearchDto.setObjId(sFormId);
                ebuilderBrowserCustomSearchDto.setDubboGroup(dubboGroup);
                ebuilderBrowserCustomSearchDto.setIds(new ArrayList<>(batch));
                ebuilderBrowserCustomSearchDto.setPrimarykeyFiled(customPrimaryKeyField.getName());
                //设置查询字段
                List<QueryFieldDto> vformBrowserQueryField = vformForBrowserUtil.getVformBrowserQueryField(vformFieldsMap, Util.null2String(sFormId));
                if (Util.isNotEmpty(vformBrowserQueryField)) {
                    //过滤无用字段
                    VformField finalCustomPrimaryKeyField = customPrimaryKeyField;
                    VformField finalDataTitleField = dataTitleField;
                    // Query fields are narrowed, case-insensitively, to the custom primary key, id
                    // and the title field; if none survive, no show fields are set on the request.
                    vformBrowserQueryField = vformBrowserQueryField.stream().filter(e -> (e.getFieldId().equalsIgnoreCase(finalCustomPrimaryKeyField.getName()) || e.getFieldId().equalsIgnoreCase("id") || e.getFieldId().equalsIgnoreCase(finalDataTitleField.getName()))).collect(Collectors.toList());
                    if (Util.isNotEmpty(vformBrowserQueryField)) {
                        //用于拆表查询
                        ebuilderBrowserCustomSearchDto.setQueryShowFields(vformBrowserQueryField);
                    }
                }
                EbuilderBrowserSearchVo ebuilderBrowserSearchVo = ebuilderBrowserAdviceDubboRPCService.dataAdvice(ebuilderBrowserCustomSearchDto);
                batchData = ebuilderBrowserSearchVo.getSearchData();
            } else {

                batchData = ebBaseSelectService.executeSelectSql(searchSql.toString(), new ArrayList<>(), null, sFormId, employee);
            }
            // Rows from all batches are concatenated in batch order.
            datas.addAll(batchData);
        }

        // 解密
        if (!encryptDataIndexMap.isEmpty()) {
            encryptHelper.decryptListData(simple.getTenantKey(), datas, encryptDataIndexMap, encryptFieldConfigs);
            // 定位隐私字段组件key
            Long finalFormId = formId;
            if (Util.isEmpty(formId) || formId < 0) {
                finalFormId = Util.getLongValue(objDao.selectByPrimaryKey(sFormId, tenantKey).getFormId());
            }
            encryptHelper.reconstructPrivacyFieldListData(finalFormId, simple, datas, encryptDataIndexMap, encryptFieldConfigs, "id");
        }

        // Rows become entities in result order, each also carrying the formParam as custom data.
        for (Map<String, Object> data : datas) {
            String id = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(data.get("id"));
            String content = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(data.get("content"));
            // New-style forms take the id from the custom primary key column when one was resolved
            // and the content from the title field's column, instead of the id and content aliases
            // the SQL path produces.
            if (vform) {
                if (Util.isNotEmpty(customPrimaryKeyField.getName())) {
                    id = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(data.get(customPrimaryKeyField.getName()));
                }
                content = Util.null2String(data.get(dataTitleField.getName()));
            }
            BrowserEntity browserEntity = new BrowserEntity();
            // The id is stored both as a number and as the string dataId.
            browserEntity.setId(Util.getLongValue(id));
            browserEntity.setDataId(Util.null2String(id));
            browserEntity.setContent(content);
            HashMap<String, Object> custom = new HashMap<>();
            custom.put("formParam", params.get("formParam"));
            browserEntity.setCustom(custom);
            // dataKey is the fieldId from formParam; a missing or unparsable formParam is logged
            // per row and leaves dataKey unset.
            try {
                JSONObject jsonObject = JSON.parseObject(formParam);
                Long fieldId = Util.getLongValue(jsonObject.getString("fieldId"));
                browserEntity.setDataKey(Util.null2String(fieldId));
            } catch (Exception e) {
                logger.error("browserEntity,datakey", e);
            }
            browserEntities.add(browserEntity);
        }
        logger.error("browserEntities:{}", JSONObject.toJSONString(browserEntities));

        return browserEntities;
    }

}
