/*
 * Gathers the settings and data behind full-text search for form objects. It lists text fields
 * usable as search titles and file fields with their index switches, reads per-object search
 * configuration and file-index rows from FullSearchDao, collects attachment ids per form data
 * record, and caches the extension DTO obtained from EBESearchExtendProxy. getAllFields supplies
 * the field list that handleFullSearchTitle and getFileFields consume. The cache lives in a static
 * field filled by a Spring setter, so the static setFullSearchCache works only once the bean has
 * been created.
 */
package com.zalmevel.ebuilder.form.base.utils.fullsearch;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.fullsearch.FullSearchDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchFileIndexEntity;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendDto;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.fullsearchSetting.FullSearchInfoDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.esearch.EBESearchExtendProxy;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FullSearchUtil {
    private static final Logger logger = LoggerFactory.getLogger(FullSearchUtil.class);

    @Autowired
    private FormFieldService formFieldService;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FullSearchDao fullSearchDao;
    @Autowired
    private DataService dataService;
    @Autowired
    private FormAPIService formAPIService;
    /**
     * Static so that the static setFullSearchCache can reach it; it stays null until Spring calls
     * the setter below.
     */
    private static EbCache ebCache;

    @Autowired
    public void setEbCache(EbCache ebCache) {
        FullSearchUtil.ebCache = ebCache;
    }

    @Autowired
    private EBESearchExtendProxy ebeSearchExtendProxy;

    /**
     * 处理搜索字段
     * @param dto 入参
     * @param fieldInfoList 字段信息列表
     * @param user 用户信息
     */
    public void handleFullSearchTitle(FullSearchInfoDTO dto, List<FormField> fieldInfoList, SimpleEmployee user) {
        List<SimpleItem> itemList = new ArrayList<>();
        // 处理标题字段
        for(FormField field : fieldInfoList){
            // Only fields whose component key equals the Text key, ignoring case, become title
            // options; this includes the synthetic title field added by getAllFields.
            if(!ComponentKeyAndDesc.Text.getComponentKey().equalsIgnoreCase(Util.null2String(field.getComponentKey()))){
                continue;
            }
            String fieldId = Util.null2String(field.getId());
            String fieldName = Util.null2String(field.getTitle());

            SimpleItem item = new SimpleItem();
            item.setId(fieldId);
            item.setName(fieldName);
            itemList.add(item);
        }
        dto.setFullSearchTitleOptions(itemList);
    }

    /**
     * 获取文件字段
     * @param fileIndexEntities 附件索引列表
     * @param fieldInfoList 字段信息列表
     * @param user 用户信息
     * @return 文件字段列表
     */
    public List<FullSearchFileIndexEntity> getFileFields(List<FullSearchFileIndexEntity> fileIndexEntities, List<FormField> fieldInfoList, SimpleEmployee user){
        List<FullSearchFileIndexEntity> entityList = new ArrayList<>();
        // Index rows keyed by file field id; when two rows share a field, the first one wins.
        Map<String, FullSearchFileIndexEntity> entityMap = fileIndexEntities.stream().collect(Collectors.toMap(e-> Util.null2String(e.getFileField()), e -> e,(existing, replacement) -> existing));
        for(FormField field : fieldInfoList){
            String componentKey = Util.null2String(field.getComponentKey());
            // Output follows the order of fieldInfoList and covers only file component fields;
            // rows for fields not in the list are dropped.
            if(ComponentKeyAndDesc.FileComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
                String fieldId = Util.null2String(field.getId());
                FullSearchFileIndexEntity entity = entityMap.get(fieldId);
                // A file field without a stored row gets a fresh entity with both index switches
                // set to 0.
                if(Util.isEmpty(entity)){
                    entity = new FullSearchFileIndexEntity();
                    entity.setFileField(fieldId);
                    entity.setEnableIndex(0);
                    entity.setEnableEbIndex(0);
                }
                entityList.add(entity);
            }
        }
        return entityList;
    }
    /**
     * 获取所有字段信息
     * @param obj obj
     * @param user 用户信息
     */
    public List<FormField> getAllFields(Obj obj, SimpleEmployee user) {
        // 获取所有字段
        List<FormField> fieldInfoList = Optional.ofNullable(formFieldService.getByForm(Util.getLongValue(obj.getFormId()), user)).orElse(new ArrayList<>());
        // 标题字段
        FormField field = new FormField(1L, Util.getLongValue(obj.getFormId()), SystemEnv.getHtmlLabelName(189990L, "标题"));
        // The synthetic title field, with id 1 and the object's form id, is marked as Text so that
        // it appears among the title options.
        field.setComponentKey(ComponentKeyAndDesc.Text.getComponentKey());
        fieldInfoList.add(field);

        // Ids reported as encrypted for the user's tenant are collected so the following filter
        // drops those fields, together with any field belonging to a sub-form.
        List<Long> encryptFieldIds = new ArrayList<>();
        List<Long> fieldIds = fieldInfoList.stream().map(e -> e.getId()).collect(Collectors.toList());
        if(Util.isNotEmpty(fieldIds)) {
            encryptFieldIds.addAll(encryptHelper.getEncryptFieldIds(user.getTenantKey(), fieldIds));
        }
        // 过滤掉加密字段以及明细字段
        fieldInfoList = fieldInfoList.stream().filter(e -> !encryptFieldIds.contains(e.getId()) && Util.isEmpty(e.getSubForm())).collect(Collectors.toList());
        return fieldInfoList;
    }

    /**
     * 根据objId获取不推送的字段id
     * @param objId 对象id
     * @param tenantKey 租户key
     * @return 不推送的字段id
     */
    public List<String> getNotPushFieldId(Long objId, String tenantKey) {
        List<String> fieldIds = new ArrayList<>();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        // Field ids are read only when the object exists and has full search enabled; otherwise
        // the list stays empty.
        if(Util.isNotEmpty(obj) && obj.getEnableFullSearch()){
            FullSearchInfoEntity entity = Optional.ofNullable(fullSearchDao.getFullSearchInfoByObjId(objId, tenantKey)).orElse(new FullSearchInfoEntity());
            String notPushFields = Util.null2String(entity.getNotPushFields());
            // The stored value is comma-separated, so "3,7" gives ["3","7"]; an empty or missing
            // value gives a list holding one empty string, because split returns the empty input.
            fieldIds.addAll(Arrays.asList(notPushFields.split(",")));
        }
        return fieldIds;
    }

    /**
     * 获取对象的全局搜索配置信息
     * objIds 对象id列表
     * tenantKey 租户key
     * @return 全文搜索信息
     */
    public Map<String, FullSearchInfoEntity> getFullSearchInfosByObjIds(List<String> objIds, String tenantKey){
        Map<String, FullSearchInfoEntity> entityMap = new HashMap<>();
        try {
            List<FullSearchInfoEntity> entityList = Optional.ofNullable(fullSearchDao.getFullSearchInfoList(new ArrayList<>(objIds), tenantKey)).orElse(new ArrayList<>());
            // Keyed by object id as a string, keeping the first entry for a repeated id; any
            // exception is logged and an empty map is returned.
            entityMap = entityList.stream().collect(Collectors.toMap(e1 -> Util.null2String(e1.getObjId()), e1 -> e1, (v1, v2) -> v1));
        }catch (Exception e){
            logger.error("getFullSearchInfosByObjIds Error:{}", e);
        }
        return entityMap;
    }

    /**
     * Returns, for each form data record, a map in which allFileInfo holds the option ids of every
     * returned detail and ebFileInfo holds those from fields whose EB index switch is on; either
     * key is omitted when its list is empty.
     */
    public Map<String, Object> handleFileIndex(List<String> formDataIds, FullSearchInfoEntity fullSearchInfo,String tenantKey) {
        Map<String, Object> result = new HashMap<>();
        if(Util.isEmpty(fullSearchInfo)){
            return result;
        }

        List<FullSearchFileIndexEntity> fileIndexInfos = fullSearchDao.getFileIndexBySearchId(fullSearchInfo.getId(), tenantKey);
        // 需要获取对应附件的字段ID
        List<Long> fileFieldIds = new ArrayList<>();
        List<String> ebFileFieldIds = new ArrayList<>();

        if (Util.isNotEmpty(fileIndexInfos)) {
            for(FullSearchFileIndexEntity entity : fileIndexInfos) {
                int enableIndex = entity.getEnableIndex();
                int enableEbIndex = entity.getEnableEbIndex();
                String fileField = Util.null2String(entity.getFileField());

                // A field is loaded when enableIndex is 1, and is also marked for ebFileInfo when
                // enableEbIndex is 1; any other value counts as off.
                if (enableIndex == 1) {
                    fileFieldIds.add(Util.getLongValue(fileField));
                }
                if (enableEbIndex == 1) {
                    ebFileFieldIds.add(fileField);
                }
            }
            // A bare employee carrying only the tenant key is passed to the data service.
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            List<Long> formDataIdList = formDataIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());

            // No data is loaded unless some field has enableIndex 1, so a field with only
            // enableEbIndex on yields nothing here.
            if(Util.isEmpty(fileFieldIds)) {
                return result;
            }

            List<FormData> datas = dataService.getFullFormDatasByIds(formDataIdList, fileFieldIds, user);

            // 获取文件信息
            for(FormData formData : datas){
                Map<String, Object> fileInfo = new HashMap<>();
                List<FormDataDetail> dataDetails = Util.emptyOr(formData.getDataDetails(), Collections.emptyList());
                List<String> fileIds = new ArrayList<>();
                List<String> ebFileIds = new ArrayList<>();

                String formDataId = Util.null2String(formData.getId());

                // For example, a detail of field 5 with option ids a and b, where 5 is in
                // ebFileFieldIds, adds a and b to both lists; a detail of a field not in
                // ebFileFieldIds adds only to fileIds.
                for(FormDataDetail detail : dataDetails){
                    List<FormDataOption> dataOptions = detail.getDataOptions();
                    if(Util.isNotEmpty(dataOptions)){
                        List<String> optionIds = dataOptions.stream().map(e -> Util.null2String(e.getOptionId())).collect(Collectors.toList());
                        fileIds.addAll(optionIds);
                        String fieldId = Util.null2String(detail.getFormField().getId());
                        if(ebFileFieldIds.contains(fieldId)){
                            ebFileIds.addAll(optionIds);
                        }
                    }
                }
                if(Util.isNotEmpty(fileIds)) {
                    fileInfo.put("allFileInfo", fileIds);
                }
                if(Util.isNotEmpty(ebFileIds)){
                    fileInfo.put("ebFileInfo", ebFileIds);
                }
                // Each returned record gets an entry, even when its file map is empty.
                result.put(formDataId, fileInfo);
            }
        }
        return result;
    }

    /**
     * 获取附件索引设置
     * @param searchIds 搜索id
     * @return 附件索引设置
     */
    public Map<String, List<Map<String, Object>>> getFileIndexEntities(List<String> searchIds, String tenantKey){
        // Groups file-index rows by full search id into maps holding the field title, the field id
        // and both switches as strings; titles come from a single lookup of all referenced fields.
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        try {
            if(Util.isNotEmpty(searchIds)) {
                List<FullSearchFileIndexEntity> fileIndexInfos = fullSearchDao.getFileIndexBySearchIdList(searchIds, tenantKey);
                if (Util.isNotEmpty(fileIndexInfos)) {
                    // 需要获取对应附件的字段ID
                    List<Long> fieldIds = fileIndexInfos.stream().map(e1 -> Util.getLongValue(e1.getFileField())).collect(Collectors.toList());
                    SimpleEmployee user = new SimpleEmployee();
                    user.setTenantKey(tenantKey);
                    List<FormField> formFields = Optional.ofNullable(formAPIService.listFormFieldByIds(fieldIds, user)).orElse(new ArrayList<>());
                    // This collector has no merge function, so a repeated field id throws
                    // IllegalStateException; the catch below logs it and the method returns the
                    // map built so far, which is still empty at this point.
                    Map<String, FormField> formFieldMap = formFields.stream().collect(Collectors.toMap(e1 -> Util.null2String(e1.getId()), e1 -> e1));

                    for (FullSearchFileIndexEntity entity : fileIndexInfos) {
                        String searchId = Util.null2String(entity.getFullSearchId());
                        // getOrDefault does not store the new list, which is why the list is put
                        // back after each add.
                        List<Map<String, Object>> fileIndexMapList = result.getOrDefault(searchId, new ArrayList<>());
                        // 获取搜索配置下所有附件字段设置
                        Map<String, Object> fileIndexMap = new HashMap<>();

                        String fileFieldId = Util.null2String(entity.getFileField());
                        // A field missing from the lookup falls back to an empty FormField, so
                        // fileFieldName is built from a title that was never set.
                        FormField field = formFieldMap.getOrDefault(fileFieldId, new FormField());
                        String fieldName = Util.null2String(field.getTitle());
                        fileIndexMap.put("fileFieldName", fieldName);
                        fileIndexMap.put("fileField", fileFieldId);
                        fileIndexMap.put("enableIndex", Util.null2String(entity.getEnableIndex()));
                        fileIndexMap.put("enableEbIndex", Util.null2String(entity.getEnableEbIndex()));

                        fileIndexMapList.add(fileIndexMap);
                        result.put(searchId, fileIndexMapList);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("getFileIndexEntities Error:{}", e);
        }

        return result;
    }
    /**
     * Stores the DTO under a key derived from the object id, with 60 * 60 * 24 = 86400 as the
     * expiry argument; a null object or DTO is ignored.
     */
    public static void setFullSearchCache(Obj obj, EBESearchExtendDto ebeSearchExtendDto) {
        if (Util.isEmpty(obj) || Util.isEmpty(ebeSearchExtendDto)) {
            return;
        }
        ebCache.set(CacheKeyPrefixEnum.esearchExtend.getKey(obj.getId()), ebeSearchExtendDto, 60 * 60 * 24);
    }
    /**
     * 获取esearch定义的拓展dto
     * user 当前登录用户
     */
    public EBESearchExtendDto getFullSearchExtend(Obj obj, User user){
        if(Util.isEmpty(obj)){
            return null;
        }
        boolean enableFullSearch = obj.getEnableFullSearch();
        if(!enableFullSearch){
            return null;
        }
        EBESearchExtendDto ebeSearchExtendDto = ebCache.get(CacheKeyPrefixEnum.esearchExtend.getKey(obj.getId()), EBESearchExtendDto.class);
        if(Util.isNotEmpty(ebeSearchExtendDto)){
            return ebeSearchExtendDto;
        }
        // The proxy expects an EB employee, converted here from the logged-in user.
        EBESearchExtendDto esearchExtend = ebeSearchExtendProxy.getEsearchExtend(obj, EBSimpleEmployee.convert2EBSimpleEmployee(user));
        Util.executeIf(Util.isNotEmpty(esearchExtend), ()-> setFullSearchCache(obj, esearchExtend));

        return esearchExtend;
    }

    /**
     * 获取esearch定义的拓展dto
     * objId 对象id
     * user 当前登录用户
     */
    public EBESearchExtendDto getFullSearchExtend(Long objId, User user){
        if(Util.isEmpty(objId) || Util.isEmpty(user) || Util.isEmpty(user.getTenantKey())){
            return null;
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if(Util.isEmpty(obj)){
            return null;
        }
        return this.getFullSearchExtend(obj, user);
    }

}
