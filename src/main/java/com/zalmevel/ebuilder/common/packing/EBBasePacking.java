/*
 * Shared groundwork for packing designer entities into files and reading them back. getEntityJson
 * turns a bean into snake_case JSON. uploadFile stores an object as a JSON file and adds the new
 * file id to a set that the subclass's batchExport zips and getDownloadUrl links. On the way back,
 * modifyFileIds and replaceFileMap swap each mapping key for its value inside text columns.
 * getColumnMap then filters the entity map against the subclass service's columns and stamps
 * tenant and flags. parseUrlFileId collects file ids from url(...) references.
 */
package com.zalmevel.ebuilder.common.packing;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.designer.enums.PackingType;
import com.zalmevel.ebuilder.common.util.FileDownloadUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.eteams.file.client.remote.FileDownloadClient;
import com.zalmevel.eteams.file.client.remote.UploadClientService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class EBBasePacking {

    private static final Logger log = LoggerFactory.getLogger(EBBasePacking.class);
    @RpcReference
    private UploadClientService uploadClientService;
    @RpcReference
    private FileDownloadClient fileDownloadClient;
    @Autowired
    private BaseCache baseCache;

    public PackingType packingType;

    /**
     * Bean property names, in camelCase, that getEntityJson leaves out of exported JSON.
     */
    public List<String> ignoreColumnList = Arrays.asList("createTime", "updateTime", "creator", "showOrder", "tenantKey", "deleteType", "id", "isSys",
            "ecodeIdPc", "ecodeIdMobile", "nameLabelId", "belongModule", "moduleGroupId", "moduleScope", "disabled", "labelId", "ecodeId", "remarkLabelId", "returnValueLabelId");

    /**
     * 支持页面导出的格式
     */
    public List<String> fileNameList = Arrays.asList("style.json", "theme.json", "pageTemplate.json", "function.json", "component.json", "comptmpl.json");

    /**
     * Supplies the column list that getColumnMap filters entity maps against.
     */
    public abstract EntityPackingService getService(PackingType packingType);

    public List<Long> getImageIds(JSONObject styleObj) {
        return EBPackingUtil.getImageIds(styleObj);
    }

    /**
     * 解析所有的URL地址除去域名部分，获取FileId列表
     *
     * @param config
     * @param fileIds
     */
    public void parseUrlFileId(String config, Set<Long> fileIds) {
        try {
            // Group 2 captures the digits after fileId=, which must be followed by & and at least
            // one more character before the closing parenthesis; only letters, digits and -+&/?=
            // may appear. Example: url(/file?fileId=123&t=1) adds 123.
            String pattern = "(url)\\([-A-Za-z0-9+&/?=]+fileId=([0-9]+)&[-A-Za-z0-9+&/?=]+\\)";
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(config);
            while (matcher.find()) {
                String imageId = matcher.group(2);
                fileIds.add(Util.getLongValue(imageId));
            }
        } catch (Exception e) {
            log.error("parseUrlFileId failed", e);
        }
    }

    /**
     * 获取替换后的JSON字符串
     *
     * @param replaceStr
     * @param fileMapping
     * @return
     */
    public String replaceFileMap(String replaceStr, Map<String, Object> fileMapping) {
        if (fileMapping == null || fileMapping.size() == 0) {
            return replaceStr;
        }
        for (String key : fileMapping.keySet()) {
            // An empty key is skipped because String.replace with an empty target would insert the
            // value between every character.
            if (!"".equals(key)) {
                replaceStr = replaceStr.replace(key, Util.null2String(fileMapping.get(key)));
            }
        }
        return replaceStr;
    }

    /**
     * 获取实体类的字段MAP集合
     *
     * @param entityMap
     * @param type
     * @return
     */
    public Map<String, Object> getColumnMap(Map<String, Object> entityMap, PackingType type) {
        // Keeps each distinct service column except the audit and identity ones. Each is looked up
        // in entityMap by its lower-cased name; null values are skipped and Map values are stored
        // as JSON strings.
        List<String> entityColumn = getService(type).getColumnMap();
        List<String> filedColumn = new ArrayList<>();
        Map<String, Object> columnMap = new HashMap<>();
        for (String column : entityColumn) {
            if ("create_time".equals(column) || "update_time".equals(column) || "creator".equals(column)
                    || "tenant_key".equals(column) || "delete_type".equals(column) || "id".equals(column)) {
                continue;
            }
            if (filedColumn.contains(column)) {
                continue;
            }
            filedColumn.add(column);
        }
        for (String column : filedColumn) {
            // entityMap keys must be lower-case to match; a column missing from the map is left
            // out rather than set to null.
            column = column.toLowerCase();
            Object columnObj = entityMap.get(column);
            if (columnObj == null) {
                continue;
            }
            if (columnObj instanceof Map) {
                columnMap.put(column, JSONUtil.stringify(columnObj));
            } else {
                columnMap.put(column, columnObj);
            }
        }
        // These three are set last, so they override whatever the imported map held: tenant_key
        // becomes the current tenant, and is_sys and delete_type become 0.
        columnMap.put("tenant_key", TenantContext.getCurrentTenantKey());
        columnMap.put("is_sys", 0);
        columnMap.put("delete_type", 0);
        return columnMap;
    }

    /**
     * 修改图片ID
     *
     * @param entityMap
     * @param fileMapping
     * @return
     */
    public Map<String, Object> modifyFileIds(Map<String, Object> entityMap, Map<String, Object> fileMapping) {
        if (fileMapping == null || fileMapping.size() == 0) {
            return entityMap;
        }
        // iterate over a copy because the mapping is changed inside the loop
        for (String key : new ArrayList<>(fileMapping.keySet())) {
            // Strips the suffix in place in the caller's map, e.g. key 12_ebuilder_file becomes 12
            // with the same value; an existing key 12 would be overwritten.
            if (key.endsWith("_ebuilder_file")) {
                fileMapping.put(key.replace("_ebuilder_file", ""), fileMapping.get(key));
                fileMapping.remove(key);
            }
        }
        // Replacement runs only over these five columns; other columns keep their text unchanged.
        modifyByColumnName(entityMap, fileMapping, "config");
        modifyByColumnName(entityMap, fileMapping, "thumbnail");
        modifyByColumnName(entityMap, fileMapping, "cover");
        modifyByColumnName(entityMap, fileMapping, "config_pc");
        modifyByColumnName(entityMap, fileMapping, "config_mobile");
        return entityMap;
    }

    /**
     * Reads the column as a string and replaces each non-empty key with its mapped value. It
     * writes back only a non-empty result, so a column absent from entityMap is not added.
     */
    public static void modifyByColumnName(Map<String, Object> entityMap, Map<String, Object> fileMapping, String columnName) {
        String str = Util.null2String(entityMap.get(columnName));
        for (String key : fileMapping.keySet()) {
            if (!"".equals(key)) {
                str = str.replace(key, Util.null2String(fileMapping.get(key)));
            }
        }
        if (!"".equals(str)) {
            entityMap.put(columnName, str);
        }
    }

    public Long batchExport(String zipName, Set<Long> fileIds, PackingType packType) {
        return batchExport(zipName, fileIds, null, packType);
    }

    public abstract Long batchExport(String zipName, Set<Long> fileIds, Set<String> fileNames, PackingType packType);

    public String getDownloadUrl(String zipName, Set<Long> fileIds, PackingType packType) {
        return FileDownloadUtil.getDownloadUrl(Util.null2String(batchExport(zipName, fileIds, packType)));
    }

    public void uploadFile(String fileName, Object obj, Set<Long> fileIds, PackingType packingType) {
        // Takes the user and tenant from the current context; the full overload uploads on behalf
        // of a given user and tenant.
        uploadFile(fileName, obj, fileIds, packingType, UserContext.getUserId(), TenantContext.getCurrentTenantKey());
    }

    /**
     * 上传文件
     *
     * @param fileName
     * @param obj
     * @param fileIds
     */
    public void uploadFile(String fileName, Object obj, Set<Long> fileIds, PackingType packingType, Long userId, String tenantKey) {
        FileObj fileObj = null;

        RemoteUploadParam param = new RemoteUploadParam(fileName, Calendar.getInstance().getTimeInMillis() + "", "ebuilder");
        try {
            Map<String, Object> commonText = new HashMap<>();
            // Tags the upload with the packing type, e.g. a type named X is stored as X_packing.
            commonText.put("type", packingType.name() + "_packing");
            param.setSource("fileAuth");
            param.setCommonText(JSONUtil.stringify(commonText));
            param.setTenantKey(tenantKey);
            // The object is serialized to JSON and sent as UTF-8 bytes; the returned id goes into
            // fileIds so the caller can pass the set to batchExport.
            fileObj = uploadClientService.remoteUpload(JSONUtil.stringify(obj).getBytes("UTF-8"), userId,
                    "application/json", param);
            fileIds.add(fileObj.getId());
        } catch (UnsupportedEncodingException e) {
            log.error("err", e);
            throw new BusinessException(SystemEnv.getHtmlLabelName(67209L, "文件上传异常"));
        }
    }

    public JSONObject getEntityJson(Object entity) {
        JSONObject obj = new JSONObject();
        Map<String, Object> entityMap = JSONUtil.convertBeanToMap(entity);
        for (String key : entityMap.keySet()) {
            if (ignoreColumnList.contains(key)) {
                continue;
            }
            Object value = entityMap.get(key);
            // Maps and collections become JSON strings; other values are kept as text and dropped
            // when empty, so the exported JSON omits blank fields.
            if (value instanceof Map || value instanceof Collection) {
                obj.put(getColumnName(key), JSONUtil.stringify(value));
            } else {
                if (!"".equals(Util.null2String(value))) {
                    obj.put(getColumnName(key), Util.null2String(value));
                }
            }
        }
        return obj;
    }

    /**
     * 小驼峰转下划线，以区别数据库
     *
     * @param name
     * @return
     */
    public String getColumnName(String name) {
        if (name == null || "".equals(name)) {
            return "";
        }
        String columnName = "";
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Each ASCII capital becomes an underscore plus its lower case (c + 32). Example:
            // moduleGroupId gives module_group_id, and a leading capital gives a leading
            // underscore.
            if (c <= 'Z' && c >= 'A') {
                columnName = columnName + "_" + (char) (c + 32);
            } else {
                columnName += c;
            }
        }
        // Consecutive capitals are split per letter, so configPC gives config_p_c; this maps it to
        // the config_pc column.
        if ("config_p_c".equals(columnName)) {
            columnName = "config_pc";
        }
        return columnName;
    }

    /**
     * 移除空数据
     *
     * @param entityMap
     */
    public void removeEmptyValue(Map<String, Object> entityMap) {
        if (Util.isEmpty(entityMap)) {
            return;
        }

        // Removes through the iterator so the map can change while it is walked; the caller's map
        // is modified in place.
        Iterator<Map.Entry<String, Object>> it = entityMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            if (Util.isEmpty(entry.getValue())) {
                it.remove();
            }
        }
    }

    /**
     * 设置缓存
     *
     * @param key
     * @param importId
     * @param value
     */
    public void setCache(PackingType key, String importId, Object value) {
        // Stores under region EBUILDER_DESIGNER with key TYPE:importId, so one import id holds one
        // value per packing type; the expiry argument is 100*60*100 = 600000.
        baseCache.set("EBUILDER_DESIGNER", key.name() + ":" + importId, value, 100 * 60 * 100);
    }

    /**
     * 生成新的code
     */
    public abstract void createEcodeByImport(Map<String, Object> entityMap, Boolean isOverWrite);

}
