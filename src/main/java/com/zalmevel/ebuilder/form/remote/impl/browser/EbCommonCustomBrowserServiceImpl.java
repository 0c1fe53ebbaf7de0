/*
 * Builds custom-browser descriptors for a form's fields. It first reads the form's field modules
 * and keeps the custom-browser fields that carry a browser type. It then fetches the remote
 * configuration for those browser types over RPC and joins it with field metadata from the main
 * table, and the detail tables if needed. The result is one entity per field and browser type. A
 * second public method returns descriptors for a list of browser types without binding them to
 * fields. All remote calls go through one private method that turns any failure into an
 * AppException.
 */
package com.zalmevel.ebuilder.form.remote.impl.browser;

import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.CustomBrowserMoudle;
import com.zalmevel.ebuilder.form.rpc.RemoteCustomBrowserRPCService;
import com.zalmevel.ebuilder.form.service.CustomBrowserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * e10、ebuilder自定义框查询数据实现类
 */
@Service("ebuilderform_EbCommonCustomBrowserServiceImpl")
public class EbCommonCustomBrowserServiceImpl implements CustomBrowserService {

    @Autowired
    private RemoteCustomBrowserRPCService remoteCustomBrowserRPCService;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    private static final Logger logger = LoggerFactory.getLogger(EbCommonCustomBrowserServiceImpl.class);

    /**
     * 根据表单id查询自定义框字段信息
     *
     * @param objId     表单id
     * @param tenantKey 租户key
     * @return List<CustomBrowserEntity>  自定义表单集合
     */
    @Override
    public List<CustomBrowserEntity> packageEBCustomBrowserForObjId(Long objId, String tenantKey) {
        // Both checks run before any DAO or RPC call, so bad input never reaches the database.
        if (Util.isEmpty(objId)) {
            throw new AppException("表单名为空,请检查参数并传入正确的表单名");
        }
        if (Util.isEmpty(tenantKey)) {
            throw new AppException("租户key为空,请检查参数并传入正确的租户key");
        }
        List<CustomBrowserMoudle> customBrowserMoudleList = fieldDao.getOrgFieldsContainsCustomBroser(tenantKey, objId);
        //根据objId去字段表里组织字段类型里查询自定义框字段名称
        if (Util.isEmpty(customBrowserMoudleList)) {
            // Returns a fresh mutable empty list when the form has no such fields.
            return new ArrayList<>();
        }
        // Keeps only entries whose fieldType is exactly CustomBrowser and whose browserType is
        // non-empty. Repeated browser types are not removed.
        List<String> fieldBrowserTypeList = customBrowserMoudleList.stream()
                .filter(customBrowserMoudle -> Util.isNotEmpty(customBrowserMoudle.getFieldType()) && customBrowserMoudle.getFieldType().equals("CustomBrowser"))
                .filter(customBrowserMoudle -> Util.isNotEmpty(customBrowserMoudle.getBrowserType())).map(CustomBrowserMoudle::getBrowserType)
                .collect(Collectors.toList());
        // Uses the same two filters as the type list above, so fieldIds lines up one-to-one, in
        // order, with fieldBrowserTypeList.
        List<String> fieldIds = customBrowserMoudleList.stream()
                .filter(customBrowserMoudle -> Util.isNotEmpty(customBrowserMoudle.getFieldType()) && customBrowserMoudle.getFieldType().equals("CustomBrowser"))
                .filter(customBrowserMoudle -> Util.isNotEmpty(customBrowserMoudle.getBrowserType())).map(ModuleField::getFieldId)
                .collect(Collectors.toList());
        //根据自定义框字段回去回去去查询param表数据返回自定义框组织数据
        List<Map<String, Object>> eBCustomBrowserInfo = getEBCustomBrowserInfo(objId, fieldBrowserTypeList, tenantKey);
        if (Util.isEmpty(eBCustomBrowserInfo)) {
            return new ArrayList<>();
        }
        //便于自定义param表id和fieldId获取
        Map<String, List<CustomBrowserMoudle>> browserType2FieldIdMap = customBrowserMoudleList.stream()
                .filter(customBrowserInfo -> Util.isNotEmpty(customBrowserInfo.getBrowserType()))
                .collect(Collectors.groupingBy(CustomBrowserMoudle::getBrowserType));

        // Main-table fields are looked up first. When fewer come back than were asked for, the
        // child-table lookup for the same ids is appended. For example, 5 ids with 3 found in the
        // main table trigger a child query for all 5.
        List<ModuleField> moduleFieldList = fieldPublicDao.getFields(objId, fieldIds, tenantKey);
        //当字段根据主表查询小于fieldIds虎丘兼容明细表数据
        if (moduleFieldList.size() < fieldIds.size()) {
            moduleFieldList.addAll(fieldPublicDao.getChildFields(objId, fieldIds, tenantKey));
        }
        // Keys fields by fieldId so each module can find its field metadata below.
        Map<String, ModuleField> moduleFieldMap = Util.toMap(moduleFieldList, ModuleField::getFieldId, moduleField -> moduleField);
        List<CustomBrowserEntity> customBrowserEntityList = Lists.newArrayListWithExpectedSize(eBCustomBrowserInfo.size());
        for (Map<String, Object> map : eBCustomBrowserInfo) {
            String tempObjId = Util.null2String(map.get("sourceId"));
            String primaryKey = Util.null2String(map.get("mainFieldName"));
            String titleField = Util.null2String(map.get("titleFieldName"));
            String browserType = Util.null2String(map.get("browserType"));
            // Cast straight from the remote map, so the value must already be a List or null. Any
            // other type throws ClassCastException.
            List<String> displayColumns = (List) map.get("showFieldNameList");
            List<CustomBrowserMoudle> customBrowserMoudles = browserType2FieldIdMap.get(browserType);
            // When no field module uses this browserType, the else branch still adds one entity,
            // with an empty ModuleField.
            if (Util.isNotEmpty(customBrowserMoudles)) {
                //有些字段可能配置在了明细表中,那么如果fieldType值为MainBrowser和SubBrowser的话,说明不存在明细表主表是都配置了这个字段,
                //所以根据fieldId字段id判断主表中是否是存在这个字段,若存在则根据主表的信息等即可
                for (CustomBrowserMoudle customBrowserMoudle : customBrowserMoudles) {
                    String fieldId = Util.null2String(customBrowserMoudle.getFieldId());
                    // Can be null when neither the main-table nor the child-table query returned
                    // this fieldId.
                    ModuleField moduleField = moduleFieldMap.get(fieldId);
                    CustomBrowserEntity customBrowserEntity = getCustomBrowserEntity(tempObjId, browserType, primaryKey, titleField, displayColumns, moduleField);
                    // Skips a pair that is already present, comparing fieldId and browserType
                    // without regard to case. So when two remote rows share a browser type, the
                    // first row's sourceId wins for each field. Entries whose field or fieldId is
                    // empty never count as matches.
                    if (Util.isNotEmpty(customBrowserEntityList)) {
                        boolean isContains = customBrowserEntityList.stream().filter(c -> Util.isNotEmpty(c.getModuleField()) && Util.isNotEmpty(c.getModuleField().getFieldId()))
                                .anyMatch(c -> c.getModuleField().getFieldId().equalsIgnoreCase(fieldId) && c.getBrowserType().equalsIgnoreCase(browserType));
                        if (isContains) {
                            continue;
                        }
                    }
                    customBrowserEntityList.add(customBrowserEntity);
                }
            }else {
                CustomBrowserEntity customBrowserEntity = getCustomBrowserEntity(tempObjId, browserType, primaryKey, titleField, displayColumns, new ModuleField());
                customBrowserEntityList.add(customBrowserEntity);
            }
        }
        // Either branch returns a list. The fresh empty list keeps the result mutable.
        if (Util.isNotEmpty(customBrowserEntityList)) {
            return customBrowserEntityList;
        }
        return new ArrayList<>();
    }

    /**
     * 根据自定义框的browserType和租户key
     *
     * @param fieldBrowserTypeList 自定义browserType集合
     * @param tenantKey            租户key
     * @return List<CustomBrowserEntity>  自定义浏览框集合
     */
    @Override
    public List<CustomBrowserEntity> getEBCustomBrowserInfo(List<String> fieldBrowserTypeList, String tenantKey) {
        // Returns an immutable empty list here, unlike the ArrayList returned by the form-based
        // method.
        if (Util.isEmpty(fieldBrowserTypeList)) {
            return Collections.emptyList();
        }
        // Removes duplicate types before the remote call, so each type is requested once.
        fieldBrowserTypeList = fieldBrowserTypeList.stream().distinct()
                .collect(Collectors.toList());
        // Goes through the private wrapper, so a remote failure surfaces as AppException. No form
        // id is passed. Util.emptyOr supplies an empty-list fallback for the loop.
        final List<Map<String, Object>> ebCustomBrowserInfos = (List) Util.emptyOr(getEBCustomBrowserInfo(null, fieldBrowserTypeList, tenantKey), Collections.emptyList());
        List<CustomBrowserEntity> ebuilderCustomBrowsers = Lists.newArrayListWithCapacity(ebCustomBrowserInfos.size());
        for (Map<String, Object> ebCustomBrowserInfo : ebCustomBrowserInfos) {
            String sourceId = Util.null2String(ebCustomBrowserInfo.get("sourceId"));
            String primaryKey = Util.null2String(ebCustomBrowserInfo.get("mainFieldName"));
            String titleField = Util.null2String(ebCustomBrowserInfo.get("titleFieldName"));
            String browserType = Util.null2String(ebCustomBrowserInfo.get("browserType"));
            // showFieldNameList is serialized to JSON and parsed back as a List rather than cast,
            // so its element types come from the JSON parser.
            List<String> displayColumns = JSONUtil.parse(StringUtils.toJSONString(ebCustomBrowserInfo.get("showFieldNameList")), List.class);
            // Unlike getCustomBrowserEntity, this sets no ModuleField, because these descriptors
            // are not tied to a form field.
            CustomBrowserEntity customBrowserEntity = new CustomBrowserEntity();
            customBrowserEntity.setObjId(sourceId);
            customBrowserEntity.setBrowserType(browserType);
            customBrowserEntity.setPrimaryKey(primaryKey);
            customBrowserEntity.setTitleField(titleField);
            customBrowserEntity.setDisplayColumns(displayColumns);
            ebuilderCustomBrowsers.add(customBrowserEntity);
        }
        return ebuilderCustomBrowsers;
    }

    /**
     * 从e10平台获取自定义框主数据信息
     *
     * @param eBbusinessId         表单id
     * @param fieldBrowserTypeList 自定义框组件类型
     * @param tenantKey            租户key
     * @return List<Map < String, Object>>
     */
    private List<Map<String, Object>> getEBCustomBrowserInfo(final Long eBbusinessId, final List<String> fieldBrowserTypeList, final String tenantKey) {
        // Catches every Exception, logs it with its stack trace, and throws an AppException with a
        // fixed message. The cause is kept only in the log, not in the new exception.
        try {
            return remoteCustomBrowserRPCService.getEbuilderSourceInfo(fieldBrowserTypeList, tenantKey);
        } catch (Exception e) {
            logger.error("====>getEBCustomBrowserInfo exception:", e);
            throw new AppException("获取自定义浏览框配置信息异常，请联系管理员处理!");
        }
    }

    /**
     * 组织自定义框属性
     *
     * @param sourceId       自定义表单模型id
     * @param browserType    自定义表单模型参数组件类型
     * @param primaryKey     自定义表单模型主数据名称字段
     * @param titleField     自定义表单模型表单名称
     * @param displayColumns 显示列
     * @param moduleField 字段对象
     * @return CustomBrowserEntity
     */
    private CustomBrowserEntity getCustomBrowserEntity(String sourceId, String browserType, String primaryKey, String titleField, List<String> displayColumns, ModuleField moduleField) {
        // Copies every argument as given. A null moduleField stays null on the entity.
        CustomBrowserEntity customBrowserEntity = new CustomBrowserEntity();
        customBrowserEntity.setObjId(sourceId);
        customBrowserEntity.setBrowserType(browserType);
        customBrowserEntity.setPrimaryKey(primaryKey);
        customBrowserEntity.setTitleField(titleField);
        customBrowserEntity.setDisplayColumns(displayColumns);
        customBrowserEntity.setModuleField(moduleField);
        return customBrowserEntity;
    }

    /**
     * 根据自定义框的browserId查询浏览框信息
     */
    @Override
    public Map<String, Map<String, Object>> getBrowserInfoById(List<String> browserId, String tenantKey) {
        // Passes the ids and tenant key straight to the RPC service, without validation or error
        // wrapping.
        return remoteCustomBrowserRPCService.getBrowserInfoById(browserId, tenantKey);
    }
}
