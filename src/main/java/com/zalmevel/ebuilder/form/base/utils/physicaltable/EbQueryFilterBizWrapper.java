/*
 * Prepares a condition configuration map and hands it to QueryFilterBiz, which adds SQL
 * where-parameters to a QueryDto. First recurisveHandleSql walks the condition tree and, for each
 * sql_where leaf whose condition text is a snowflake ID, replaces that text in place with the
 * condition value fetched over RPC. Next, if the current thread holds headers in requestHeadersTl,
 * they are appended to the headers list under the map's data entry. The relationship flag then
 * decides whether the conditions are combined with AND.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentConditionEntity;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.rpc.ComponentRestRPCService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbQueryFilterBizWrapper {

    /**
     * Per-thread list of header maps. This class only reads it, so whatever the current thread
     * last set is merged into every query built on that thread.
     */
    public static ThreadLocal<List<Map<String, Object>>> requestHeadersTl = new ThreadLocal<>();

    @Autowired
    private ComponentRestRPCService componentRestRPCService;

    public void buildSqlWhereParamsWithDubbo(Map<String, Object> configMap, QueryDto queryDto) {
        //兼容低码三方接口变量返回的是conditionId
        recurisveHandleSql(configMap);
        // Only the string "1" selects AND; any other value, including a missing one, passes false.
        boolean isAnd = "1".equals(Util.null2String(configMap.get("relationship")));
        if (requestHeadersTl.get() != null) {
            // The data entry must be a Map or absent; an empty or missing one is replaced by a new
            // map that is written back at 239.
            Map<String, Object> requestInfo = (Map<String, Object>) configMap.get("data");
            if (Util.isEmpty(requestInfo)) {
                requestInfo = new HashMap<>();
            }
            List<Map<String, Object>> headers = (List<Map<String, Object>>) requestInfo.get("headers");
            if (Util.isEmpty(headers)) {
                headers = new ArrayList<>();
            }
            // Appends to the existing list object in place, so running this twice on the same
            // configMap adds the thread's headers twice.
            headers.addAll(requestHeadersTl.get());
            requestInfo.put("headers", headers);
            configMap.put("data", requestInfo);
        }
        QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, isAnd, configMap);
    }


    /**
     * 递归处理sql兼容低码变量按conditionId返回条件
     */
    public void recurisveHandleSql(Map<String, Object> configMap) {
        // A group is marked by an isParent value that parses as true; a group must carry a datas
        // list, because a null list throws in the loop.
        if (Boolean.parseBoolean(Util.null2String(configMap.get("isParent")))) {//组
            List<Map<String, Object>> datas = (List<Map<String, Object>>) configMap.get("datas");
            for (Map<String, Object> dataMap : datas) {
                recurisveHandleSql(dataMap);
            }
        } else {//条件
            DataConditionFilterType filterType = QueryFilterBiz.filterType(configMap);
            // Only sql_where leaves whose data is a Map are rewritten; every other filter type is
            // left unchanged.
            if (DataConditionFilterType.sql_where == filterType && MapUtils.isNotEmpty(configMap) && configMap.get("data") instanceof Map) {
                Map<String, Object> data = MapUtils.getMapObject(configMap, "data");
                //判断是conditionId，进行替换
                String condition = MapUtils.getString(data, "condition");
                // When the RPC returns no result or no data, the condition keeps its ID text
                // unchanged.
                if (NumberUtil.isSnowflakeId(condition)) {
                    WeaResult<ComponentConditionEntity> componentCondition = componentRestRPCService.getComponentCondition(Util.getLongValue(condition));
                    if (componentCondition != null && componentCondition.getData() != null) {
                        data.put("condition", componentCondition.getData().getConditionValue());
                    }
                }
            }
        }
    }
}
