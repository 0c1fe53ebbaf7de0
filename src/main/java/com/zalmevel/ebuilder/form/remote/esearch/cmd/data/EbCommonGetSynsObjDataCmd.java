/*
 * Reads the form-object records themselves for full-text search sync, giving a total count or
 * pages of 1000 rows. Both public methods go through getQueryWrapper, which keeps only objects
 * with enable_fullsearch = 1 and delete_type = 0. It can also narrow the rows to one tenant and
 * one object id, and adds a time window, an id cursor and an extra SQL fragment. Paging works by
 * id: getSynsObjData returns the largest id of the batch as maxId, and the caller passes it back
 * as maxId to continue.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.data;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.esearch.dao.EbCommonESearchDao;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonGetSynsObjDataCmd {


    private static final Logger logger = LoggerFactory.getLogger(EbCommonGetSynsObjDataCmd.class);
    @Autowired
    private EbCommonESearchDao ebCommoneSearchDao;

    // 获取对象数据总数
    public Integer getSynsDataTotal(String tenantKey,String objId,String startTime, String endTime,String fieldName,String sqlWhere){
        // Remains 0 if the DAO call throws, as the exception is only logged.
        Integer count = 0;
        try {

            QueryWrapper<String> queryWrapper = getQueryWrapper(tenantKey,objId,startTime,endTime,fieldName,null,sqlWhere,true);
            count = ebCommoneSearchDao.countSynsObjDatas(queryWrapper);

        }catch (Exception e){
            logger.error("EBRIGHT getSynsDataTotal Error:{}",e);
        }
        return count;
    }



    // 获取对象数据
    public Map<String,Object> getSynsObjData(String tenantKey,String objId,String startTime, String endTime,String fieldName,Integer dsIdx,Long maxId,String sqlWhere){
        // If anything throws, the map is returned without maxId, dsIdx or hashMap. An empty result
        // still carries all three keys, with "" for maxId and dsIdx.
        Map<String,Object> sysnsObjDataMap = new HashMap<>();
        try {

            // 获取sql
            QueryWrapper<String> queryWrapper = getQueryWrapper(tenantKey,objId,startTime,endTime,fieldName,maxId,sqlWhere,false);
            List<Map<String, Object>> synsObjDatas = ebCommoneSearchDao.getSynsObjDatas(queryWrapper);
            String currentMaxId = "";
            String currentDsIdx = "";
            Map<Long, Map<String, String>> resultDataList = new HashMap<>();
            if(Util.isNotEmpty(synsObjDatas)){
                // The rows are replaced by the converted list before any key is read, including
                // the id used for maxId.
                synsObjDatas = EbuilderDBUtil.getCaseInsensitiveMapList(synsObjDatas);
                // Rows are ordered by id ascending, so the last row holds the largest id and
                // becomes the resume point.
                currentMaxId = Util.null2String(synsObjDatas.get(synsObjDatas.size() - 1).get("id"));
                currentDsIdx = "1";
                Iterator<Map<String, Object>> iterator = synsObjDatas.iterator();
                while(iterator.hasNext()){
                    Map<String, Object> synsObjData = iterator.next();
                    Map<String,String> data = new HashMap<>();
                    String id = Util.null2String(synsObjData.get("id"));
                    data.put("id",id);
                    data.put("tenantKey",Util.null2String(synsObjData.get("tenantKey")));
                    data.put("appId",Util.null2String(synsObjData.get("appId")));
                    // The display name comes from the objName column; unlike instance rows, no
                    // objId, formDataId or creator is added.
                    data.put("name",Util.null2String(synsObjData.get("objName")));

                    String updateTime = transferTimeFormat(synsObjData.get("update_time"));
                    String createTime = transferTimeFormat(synsObjData.get("create_time"));
                    data.put("updateTime",updateTime);
                    data.put("createTime",createTime);
                    // Keyed by numeric id in a HashMap, so iterating the result does not follow id
                    // order.
                    resultDataList.put(Util.getLongValue(id),data);
                }
            }
            sysnsObjDataMap.put("maxId",currentMaxId);
            sysnsObjDataMap.put("dsIdx",currentDsIdx);
            sysnsObjDataMap.put("hashMap",resultDataList);
        }catch (Exception e){
            logger.error("EBRIGHT getSynsData Error:{}",e);
        }
        return sysnsObjDataMap;
    }

    // 获取查询sql
    private QueryWrapper<String> getQueryWrapper(String tenantKey,String objId,String startTime, String endTime,String fieldName,Long maxId,String sqlWhere,boolean count){
        QueryWrapper queryWrapper = new QueryWrapper<>();
        // Without a tenant key, the query spans every tenant.
        if(Util.isNotEmpty(tenantKey)){
            queryWrapper.eq("tenant_key",tenantKey);
        }
        String timeField = Util.isNotEmpty(fieldName) ? fieldName : "update_time";
        if(Util.isNotEmpty(startTime)){
            queryWrapper.ge(timeField,startTime);
        }
        if(Util.isNotEmpty(endTime)){
            queryWrapper.le(timeField,endTime);
        }
        if(Util.isNotEmpty(maxId)){
            queryWrapper.gt("id",maxId);
        }

        String lastSql = "";
        if(Util.isNotEmpty(sqlWhere)){
            lastSql = " and ("+sqlWhere+") ";
        }
        // Here the rows are objects, so objId filters the id column itself rather than an obj_id
        // column.
        if(Util.isNotEmpty(objId)){
            queryWrapper.eq("id",objId);
        }
        // These two filters always apply, which also guarantees a WHERE clause for the " and
        // (...)" fragment to follow.
        queryWrapper.eq("enable_fullsearch",1);
        queryWrapper.eq("delete_type",0);
        lastSql += " order by id asc ";
        // Counting omits the limit, so the total covers all matching objects.
        if(!count){
            lastSql += " limit 1000 ";
        }
        queryWrapper.last(lastSql);
        return queryWrapper;
    }

    /**
     * 格式化时间格式为 2002-04-29 10:38:33
     */
    private String transferTimeFormat(Object value){
        // Empty input yields ""; a LocalDateTime is formatted as yyyy-MM-dd HH:mm:ss, and other
        // values go through Util.null2String.
        String dateVal = "";
        if(Util.isNotEmpty(value)){

            if(value instanceof LocalDateTime){
                LocalDateTime ldt = (LocalDateTime) value;
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                dateVal = ldt.format(formatter);
            }else{
                dateVal = Util.null2String(value);
            }
        }
        return dateVal;
    }
}
