/*
 * Reads the instance rows of one form object so they can be synchronised into full-text search,
 * giving either a total count or one page of rows. Both public methods first load the object
 * record and return an empty result when the record is missing or its full-search flag is off.
 * They then read either the object's own physical table or a shared store filtered by obj_id.
 * getQueryWrapper builds the tenant, time-window, id-cursor and extra-SQL conditions used by both.
 * Paging is keyset-based: each fetch returns the last id as maxId, and the caller passes it back
 * to get the next batch of up to 1000 rows.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.data;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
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
public class EbCommonGetSynsDataCmd {


    private static final Logger logger = LoggerFactory.getLogger(EbCommonGetSynsDataCmd.class);
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCommonESearchDao ebCommoneSearchDao;

    // 获取实例数据总数
    public Integer getSynsDataTotal(String tenantKey,String objId,String startTime, String endTime,String fieldName,String sqlWhere){
        // Stays 0 when the object is absent, when full search is off, or when any step throws,
        // since the exception is only logged.
        Integer count = 0;
        try {

            Obj obj = objDao.selectObjByPrimaryKey(Util.getLongValue(Util.null2String(objId)));
            // 对象不存在或未开通全文检索不计算
            if(Util.isEmpty(obj) || !obj.getEnableFullSearch()){
                return count;
            }
            // An empty tenantKey falls back to the object's own tenant, so the tenant_key filter
            // is always set.
            tenantKey = Util.isEmpty(tenantKey) ? Util.null2String(obj.getTenantKey()) : tenantKey;
            String tableType = Util.null2String(obj.getTableType());
            if("physical".equals(tableType)){

                // count=true leaves off the row limit, so the total covers every matching row and
                // not just one page.
                QueryWrapper<String> queryWrapper = getQueryWrapper(tenantKey,startTime,endTime,fieldName,null,sqlWhere,true);
                // Added after last() was set, yet MyBatis-Plus still places it in the WHERE clause
                // because the last() text is always appended at the very end of the statement.
                queryWrapper.eq("delete_type",0);
                String tableName = Util.null2String(obj.getTableName());
                count = ebCommoneSearchDao.countSynsPhysicalDatas(tableName,queryWrapper);

            }else{

                // 获取sql
                QueryWrapper<String> queryWrapper = getQueryWrapper(tenantKey,startTime,endTime,fieldName,null,sqlWhere,true);
                queryWrapper.eq("delete_type",0);
                // Non-physical objects share one store, so rows must also be narrowed to this
                // object's id.
                queryWrapper.eq("obj_id",objId);
                count = ebCommoneSearchDao.countSynsDatas(queryWrapper);

            }

        }catch (Exception e){
            logger.error("EBDATA getSynsDataTotal Error:{}",e);
        }
        return count;
    }



    // 获取实例数据
    public Map<String,Object> getSynsData(String tenantKey,String objId,String startTime, String endTime,String fieldName,Integer dsIdx,Long maxId,String sqlWhere){
        // If an exception is thrown, the map comes back with none of the three keys. A missing or
        // non-searchable object instead yields an empty hashMap, with maxId and dsIdx both "".
        Map<String,Object> sysnsDataMap = new HashMap<>();
        try {

            Obj obj = objDao.selectObjByPrimaryKey(Util.getLongValue(Util.null2String(objId)));
            String currentMaxId = "";
            String currentDsIdx = "";
            Map<Long, Map<String, String>> resultDataList = new HashMap<>();
            // 对象不存在或未开通全文检索不计算
            if(Util.isNotEmpty(obj) && obj.getEnableFullSearch()){
                // 是否开启平台级数据安全
        		boolean openClassfication = ClassficationHelper.openClassfication(obj);
                tenantKey = Util.isEmpty(tenantKey) ? Util.null2String(obj.getTenantKey()) : tenantKey;
                String tableType = Util.null2String(obj.getTableType());
                List<Map<String, Object>> datas = null;
                String appId = Util.null2String(obj.getAppId());
                if("physical".equals(tableType)){

                    // Passing maxId adds id > maxId, so a caller resuming from the previous page's
                    // maxId skips the rows already returned.
                    QueryWrapper<String> queryWrapper = getQueryWrapper(tenantKey,startTime,endTime,fieldName,maxId,sqlWhere,false);
                    queryWrapper.eq("delete_type",0);
                    String tableName = Util.null2String(obj.getTableName());
                    datas = ebCommoneSearchDao.getSynsPhysicalDatas(tableName,queryWrapper);

                }else{

                    // 获取sql
                    QueryWrapper<String> queryWrapper = getQueryWrapper(tenantKey,startTime,endTime,fieldName,maxId,sqlWhere,false);
                    queryWrapper.eq("delete_type",0);
                    queryWrapper.eq("obj_id",objId);
                    datas = ebCommoneSearchDao.getSynsDatas(queryWrapper);

                }

                if(Util.isNotEmpty(datas)){
                    // Rows are ordered by id ascending, so the last element holds the largest id;
                    // a page ending at id 5123 returns maxId "5123" for the next call. The value
                    // is read from the list because the result HashMap keeps no order.
                    Map<String, Object> theLastData = datas.get(datas.size() - 1);
                    currentMaxId = Util.null2String(theLastData.get("id"));
                    // Set only when rows were found, so an empty dsIdx means this batch was empty.
                    currentDsIdx = "1";
                    Iterator<Map<String, Object>> iterator = datas.iterator();
                    while(iterator.hasNext()){
                        Map<String, Object> data = iterator.next();
                        Map<String,String> resultData = new HashMap<>();
                        String dataId = Util.null2String(data.get("id"));
                        resultData.put("id",dataId);
                        resultData.put("tenantKey",tenantKey);
                        resultData.put("objId",objId);
                        resultData.put("appId",appId);
                        resultData.put("name",Util.null2String(data.get("name")));

                        String updateTime = transferTimeFormat(data.get("update_time"));
                        String createTime = transferTimeFormat(data.get("create_time"));
                        resultData.put("updateTime",updateTime);
                        resultData.put("createTime",createTime);
                        resultData.put("formDataId",Util.null2String(data.get("form_data_id")));
                        resultData.put("creator",Util.null2String(data.get("creator")));
                		String seclevel = Util.null2String(data.get("seclevel"));
                		// The security level is passed on only when platform-level classification
                		// is enabled for the object and the row has a value.
                		if(openClassfication && Util.isNotEmpty(seclevel)) {
                			resultData.put("seclevel", seclevel);
                		}
                        // Keyed by numeric id, so two rows with the same id would keep only the
                        // later one.
                        resultDataList.put(Util.getLongValue(dataId),resultData);
                    }
                }
            }
            sysnsDataMap.put("hashMap",resultDataList);
            sysnsDataMap.put("maxId",currentMaxId);
            sysnsDataMap.put("dsIdx",currentDsIdx);
        }catch (Exception e){
            logger.error("EBDATA getSynsData Error:{}",e);
        }
        return sysnsDataMap;
    }

    /**
     *
     * <p>Title: transferTimeFormat</p>
     * <p>Description:格式化时间格式为 2002-04-29 10:38:33</p>
     * @param value
     * @return String
     */
    private String transferTimeFormat(Object value){
        // Empty input gives "", a LocalDateTime is rendered as yyyy-MM-dd HH:mm:ss, and any other
        // type goes through Util.null2String.
        String dateVal = "";
        if(Util.isNotEmpty(value)){

            if(value instanceof LocalDateTime){
                LocalDateTime ldt =(LocalDateTime)value;
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                dateVal = ldt.format(formatter);
            }else{
                dateVal = Util.null2String(value);
            }
        }
        return dateVal;
    }


    // 获取查询sql
    private QueryWrapper<String> getQueryWrapper(String tenantKey,String startTime, String endTime,String fieldName,Long maxId,String sqlWhere,boolean count){
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("tenant_key",tenantKey);
        // The time window applies to fieldName when one is given, else to update_time, and both
        // bounds are inclusive (ge and le).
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
            // The caller's fragment is wrapped in parentheses so an OR inside it cannot escape the
            // tenant and time filters; "a=1 or b=2" becomes " and (a=1 or b=2) ".
            lastSql = " and ("+sqlWhere+") ";
        }
        // Ordering by id is what lets the last row of a page serve as the cursor for the next one.
        lastSql += " order by id asc ";
        if(!count){
            lastSql += " limit 1000 ";
        }
        queryWrapper.last(lastSql);
        return queryWrapper;
    }

}
