/*
 * Returns packaged search rows for an explicit set of form data ids. The ids are first grouped by
 * owning object. For each object, the code reads that object's full-search field from either its
 * physical table or the shared form-data storage, packages the rows, gathers file-index details
 * and runs buildData2Result. Objects tagged ebdcus_ktree also get a form-data-id to version-id map
 * from handleKTree. After the loop, one pass over all results adds the joined file info strings
 * and the version id wherever the gathered maps have an entry for that row's form_data_id.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.data;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.base.utils.fullsearch.FullSearchUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.common.EbCommonEB4ESCommonCmd;
import com.zalmevel.ebuilder.form.remote.esearch.dao.EbCommonESearchDao;
import com.zalmevel.ebuilder.form.remote.esearch.util.EbCommonEB4ESFormDataUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EbCommonCollectDataByIdsCmd extends EbCommonEB4ESCommonCmd {

    private static Logger logger = LoggerFactory.getLogger(EbCommonCollectDataByIdsCmd.class);

    private final EbCommonEB4ESFormDataUtil ebCommoneb4ESFormDataUtil;

    private final EbCommonESearchDao ebCommoneSearchDao;

    private final ObjDao objDao;

    @Autowired
    private FullSearchUtil fullSearchUtil;

    public EbCommonCollectDataByIdsCmd(EbCommonEB4ESFormDataUtil eb4ESFormDataUtil, EbCommonESearchDao eSearchDao,
                                       ObjDao objDao ) {
        this.ebCommoneb4ESFormDataUtil = eb4ESFormDataUtil;
        this.ebCommoneSearchDao = eSearchDao;
        this.objDao = objDao;
    }

    /**
     * A null or empty id collection returns an empty list before any lookup. The ids are not
     * checked for full-search enablement here. Instead, an object is skipped when
     * getFullSearchFieldByObjId returns an empty field.
     */
    public List<Map<String, Object>> exec(String tenantKey, Collection<String> ids, Object... obj) {
        writeLog(() -> "ESreuqest=collectByIds=tenantKey:" + tenantKey + ",ids:" + JSONUtil.stringify(ids));
        Collection<String> filterIds = ids;
        if (CollectionUtils.isEmpty(filterIds)) {
            return new ArrayList<>(1);
        }
        List<Map<String, Object>> resultList = new ArrayList<>();
        // One Page with size 2000 and the default current page is reused for every object's query.
        // Each object therefore contributes at most the first 2000 matching rows.
        Page<CaseInsensitiveMap<String, Object>> page = new Page<>();
        page.setSize(2000);
        Page<CaseInsensitiveMap<String, Object>> simpleDatasByqw = new Page<>();
        Map<String, List<String>> objIdDataIdsMap =
                ebCommoneb4ESFormDataUtil.getObjDataRelByDataIds(new ArrayList<>(ids), tenantKey);
        List<String> objIds = new ArrayList<>(objIdDataIdsMap.keySet());
        Map<String, FullSearchInfoEntity> entityMap = fullSearchUtil.getFullSearchInfosByObjIds(objIds, tenantKey);
        // Both maps are keyed by form data id and accumulate across loop iterations. The file
        // map's values are later cast to maps holding allFileInfo and ebFileInfo lists.
        Map<String,Object> formDataIdToFileIdsMap = new HashMap<>();
        Map<String,Object> ktreeMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : objIdDataIdsMap.entrySet()) {
            String objId = entry.getKey();
            List<String> dataIds = entry.getValue();
            String fullSearchField = ebCommoneSearchDao.getFullSearchFieldByObjId(objId, tenantKey);
            if (Util.isEmpty(fullSearchField)) {
                continue;
            }
            // isPhysical selects both the DAO query and the column qualification used in
            // getQueryWrapper.
            boolean isPhysical = checkIsPhysicalTable(Util.getLongValue(objId));
            String fieldName = getFieldNameByFieldId(fullSearchField, null, isPhysical, tenantKey);
            Obj objTable = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
            // The classification flag is read per object and applied to every row packaged for
            // that object.
            boolean openClassfication = ClassficationHelper.openClassfication(objTable);
            if (isPhysical) {
                String tableName = objTable.getTableName();
                QueryWrapper<String> qw = getQueryWrapper(dataIds, tenantKey, isPhysical);
                simpleDatasByqw = ebCommoneSearchDao.getPhysicalDatasByqw(fieldName, tableName, qw, page);
                // Physical-table rows are given the object id under obj_id before they are
                // packaged.
                simpleDatasByqw.getRecords().forEach(e -> e.put("obj_id", objId));
                String tag = Util.null2String(objTable.getTag());
                // The tag comparison ignores case.
                if(tag.equalsIgnoreCase("ebdcus_ktree")){
                    ktreeMap = handleKTree(dataIds,tableName,tenantKey);
                }
            } else {
                QueryWrapper<String> qw = getQueryWrapper(dataIds, tenantKey, isPhysical);
                simpleDatasByqw = ebCommoneSearchDao.getSimpleDatasByqw(fieldName, qw, page);
            }
            List<CaseInsensitiveMap<String, Object>> simpleDataList = simpleDatasByqw.getRecords();
            // An object with no rows is skipped; rows gathered for other objects are kept.
            if (CollectionUtils.isEmpty(simpleDataList)) {
                continue;
            }
            for (CaseInsensitiveMap<String, Object> simpleData : simpleDataList) {
                resultList.add(packageSimpleResultMap(simpleData, tenantKey, openClassfication));
            }
            // This object's row ids feed both handleFileIndex and buildData2Result.
            List<String> dataIdList = simpleDataList.stream().map(e -> Util.null2String(e.get("form_data_id")))
                    .collect(Collectors.toList());
            FullSearchInfoEntity entity = entityMap.get(objId);
            Map<String,Object> fileIndexMap =
                    fullSearchUtil.handleFileIndex(dataIdList,entity,tenantKey);
            // putAll lets a later object's entry replace an earlier one for the same form data id.
            formDataIdToFileIdsMap.putAll(fileIndexMap);
            buildData2Result(resultList, dataIdList, tenantKey, isPhysical, entityMap);
        }
        // The post-pass runs only when either map has content. A row with no file-index entry
        // keeps no fileInfos or ebFileInfos key.
        if(Util.isNotEmpty(formDataIdToFileIdsMap) || Util.isNotEmpty(ktreeMap)){
            for(Map<String,Object> result : resultList){
                String formDataId = Util.null2String(result.get("form_data_id"));
                if(Util.isNotEmpty(formDataIdToFileIdsMap.get(formDataId))){
                    Map<String,Object> fileIndexInfo =
                            (Map<String, Object>) formDataIdToFileIdsMap.get(formDataId);
                    String allFileInfoStr = "";
                    // A missing or empty list leaves the value as an empty string. A list
                    // ["a","b"] becomes "a,b".
                    if(Util.isNotEmpty(fileIndexInfo.get("allFileInfo"))){
                        List<String> allFileInfo = (List<String>)fileIndexInfo.get("allFileInfo");
                        allFileInfoStr = String.join(",", allFileInfo);
                    }
                    result.put("fileInfos",allFileInfoStr);
                    String ebFileInfoStr = "";
                    if(Util.isNotEmpty(fileIndexInfo.get("ebFileInfo"))){
                        List<String> ebFileInfo = (List<String>)fileIndexInfo.get("ebFileInfo");
                        ebFileInfoStr = String.join(",", ebFileInfo);
                    }
                    result.put("ebFileInfos",ebFileInfoStr);
                }
                // versionId is set only when the ktree map has a non-empty value for this row's
                // form data id.
                if(Util.isNotEmpty(ktreeMap.get(formDataId))){
                    // ktreeMap is keyed by form data id and holds its version id
                    result.put("versionId",Util.null2String(ktreeMap.get(formDataId)));
                }
            }
        }
        writeLog(() -> "ESreturn=collectByIds=filterIds:" + JSONUtil.stringify(filterIds) + ",resultList:"
                + JSONUtil.stringify(resultList));
        return resultList;
    }

    /**
     * For physical tables, the tenant and id conditions are qualified with form_table_data. In
     * both branches the results are ordered by create_time descending.
     */
    private QueryWrapper<String> getQueryWrapper(Collection<String> dataIds, String tenantKey, boolean isPhysical) {
        QueryWrapper<String> qw = new QueryWrapper<>();
        if (isPhysical) {
            qw.eq("form_table_data.tenant_key", tenantKey);
            qw.in("form_table_data.id", dataIds);
            qw.orderByDesc("create_time");
        } else {
            qw.eq("tenant_key", tenantKey);
            qw.in("id", dataIds);
            qw.orderByDesc("create_time");
        }
        return qw;
    }

    /**
     * Reads the versionid column for the given ids from the physical table, using a page size of
     * 2000, and maps each form_data_id to its versionid as a string. Collectors.toMap throws on a
     * duplicate form_data_id. That exception, like any other here, is logged, and the map returned
     * is whatever result held at that point, which is empty in this case.
     */
    private Map<String,Object> handleKTree(List<String> dataIds,String tableName,String tenantKey){
        Map<String,Object> result = new HashMap<>();
        try{
            Page<CaseInsensitiveMap<String,Object>> page = new Page<>();
            page.setSize(2000);
            QueryWrapper<String> ktreeQw = getQueryWrapper(dataIds, tenantKey, true);
            Page<CaseInsensitiveMap<String,Object>> versionIdDatas = ebCommoneSearchDao.getPhysicalDatasByqw("versionid",tableName,ktreeQw, page);
            if(Util.isNotEmpty(versionIdDatas)){
                List<CaseInsensitiveMap<String, Object>> datas = versionIdDatas.getRecords();
                result = datas.stream().collect(Collectors.toMap(e1 -> Util.null2String(e1.get("form_data_id")),e1 -> Util.null2String(e1.get("versionid"))));
            }
        }catch(Exception e){
            logger.error("handleKTree Error:{}",e);
        }
        return result;
    }
}
