/*
 * Stand-in for the data-search service's "outDataSourceLogicService" bean, which is not in this repository: in the
 * all-in-one program ExternalDataService.executeSqlByDS runs a statement of an external source through it. Here
 * executeSql runs it through the data-source service's own external execution (ExternalDataSourceService: the
 * connection pool of the registered source, the entity's groupId, and its tenant check) and answers "dataList", the
 * list of result sets; a refusal or failure is thrown with its message. The other LogicCommonService calls go to the
 * default logic service.
 */
package com.zalmevel.dw.datasource.conn;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.ex.DwRunSqlException;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.service.impl.DefaultLogicCommonServiceImpl;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import com.zalmevel.ebuilder.datasource.api.service.ExternalDataSourceService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Configuration
public class OutDataSourceLogicStandIn {

    @Bean("outDataSourceLogicService")
    public LogicCommonService outDataSourceLogicService(@Lazy ExternalDataSourceService external, DefaultLogicCommonServiceImpl defaults) {
        return (LogicCommonService) Proxy.newProxyInstance(LogicCommonService.class.getClassLoader(), new Class<?>[]{LogicCommonService.class},
                (proxy, method, args) -> {
                    if ("executeSql".equals(method.getName()) && args != null && args.length == 1 && args[0] instanceof ExecuteSqlEntity) {
                        return executeSql(external, (ExecuteSqlEntity) args[0]);
                    }
                    try {
                        return method.invoke(defaults, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static Map<String, Object> executeSql(ExternalDataSourceService external, ExecuteSqlEntity entity) {
        String sql = entity.getSql();
        entity.setSql(Base64.getEncoder().encodeToString(sql.getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> answer;
        try {
            answer = external.executeSql(entity);
        } finally {
            entity.setSql(sql);
        }
        if (!"200".equals(String.valueOf(answer.get("code")))) {
            throw new DwRunSqlException(String.valueOf(answer.get("message")), sql);
        }
        List<List<Map<String, Object>>> dataList = new ArrayList<>();
        Object records = answer.get("records");
        dataList.add(records instanceof List ? (List<Map<String, Object>>) records : new ArrayList<>());
        Map<String, Object> result = new HashMap<>();
        result.put("dataList", dataList);
        return result;
    }
}
