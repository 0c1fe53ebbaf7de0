/*
 * Stand-in for the data-search server's beans that the all-in-one program looks up by name and that are not in this
 * repository: "dataSearchLogicCommonService" (its logic tables) answers with the program's own logic tables (the
 * default logic service: the tables of the program's database); its executeSql answers as the data-search server
 * does, "dataList" a page of the rows (pageNo, pageSize of the entity; size 0 = all rows). "datasearchDataService"
 * (its data service) is the program's LOGIC data service over those tables. "dataSearchLogicFieldService" (its option,
 * browser and custom-field parsing): the program's tables have plain columns only, so there are no options to name and
 * nothing to parse; each call answers empty and leaves the rows as they are. The data service answers a data set's
 * source name in the data-search server's envelope (code, data with id and dataset_name). Each is a proxy of the
 * interface, so the beans it calls keep their one bean of their own class.
 */
package com.zalmevel.dw.datasource.conn;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.service.DataService;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.service.LogicFieldService;
import com.zalmevel.ebuilder.datasource.api.service.impl.DefaultLogicCommonServiceImpl;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicDataService;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

@Configuration
public class DataSearchStandIn {

    @Bean("dataSearchLogicCommonService")
    public LogicCommonService dataSearchLogicCommonService(ObjectProvider<DefaultLogicCommonServiceImpl> defaults) {
        LogicCommonService tables = proxy(LogicCommonService.class, defaults::getObject);
        return (LogicCommonService) Proxy.newProxyInstance(LogicCommonService.class.getClassLoader(), new Class<?>[]{LogicCommonService.class},
                (p, method, args) -> {
                    if ("executeSql".equals(method.getName()) && args != null && args.length == 1 && args[0] instanceof ExecuteSqlEntity) {
                        return pagedSql(defaults.getObject(), (ExecuteSqlEntity) args[0]);
                    }
                    try {
                        return method.invoke(tables, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> pagedSql(DefaultLogicCommonServiceImpl defaults, ExecuteSqlEntity entity) {
        Map<String, Object> result = new HashMap<>(defaults.executeSql(entity));
        Object records = result.get("records");
        List<Map<String, Object>> rows = records instanceof List ? (List<Map<String, Object>>) records : new ArrayList<>();
        int size = entity.getPageSize() > 0 ? entity.getPageSize() : Math.max(rows.size(), 1);
        int current = Math.max(entity.getPageNo(), 1);
        Page<Map<String, Object>> page = new Page<>(current, size, rows.size());
        int from = Math.min((current - 1) * size, rows.size());
        page.setRecords(new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))));
        result.put("dataList", page);
        return result;
    }

    @Bean("dataSearchLogicFieldService")
    public LogicFieldService dataSearchLogicFieldService() {
        return (LogicFieldService) Proxy.newProxyInstance(LogicFieldService.class.getClassLoader(), new Class<?>[]{LogicFieldService.class},
                (p, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (Map.class.isAssignableFrom(type)) {
                        return new HashMap<>();
                    }
                    if (List.class.isAssignableFrom(type)) {
                        return new ArrayList<>();
                    }
                    if ("toString".equals(method.getName())) {
                        return "dataSearchLogicFieldService";
                    }
                    if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(p);
                    }
                    if ("equals".equals(method.getName())) {
                        return p == args[0];
                    }
                    return null;
                });
    }

    @Bean("datasearchDataService")
    public DataService datasearchDataService(ObjectProvider<LogicDataService> logicDataService) {
        return proxy(DataService.class, logicDataService::getObject, (method, answer) ->
                "getDataSourceName".equals(method.getName()) ? dataSetName((Map<String, Object>) answer) : answer);
    }

    /**
     * A data set's source name as the data-search server answers it: code 200, data its id and dataset_name.
     */
    private static Map<String, Object> dataSetName(Map<String, Object> name) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", name.get("id"));
        data.put("dataset_name", name.get("name"));
        Map<String, Object> result = new HashMap<>();
        result.put("code", 200);
        result.put("data", data);
        return result;
    }

    private static <T> T proxy(Class<T> type, Supplier<?> target) {
        return proxy(type, target, (method, answer) -> answer);
    }

    /** A proxy of the interface that calls the target's member and hands on its answer as answerAs makes it. */
    private static <T> T proxy(Class<T> type, Supplier<?> target, BiFunction<Method, Object, Object> answerAs) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            try {
                return answerAs.apply(method, method.invoke(target.get(), args));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }
}
