/*
 * Resolves which Spring bean or data service handles a data source request, and provides
 * reflection helpers that build and fill objects from maps of values. getBean builds a bean name
 * from a prefix plus the requested service name. The prefix comes either from the configured group
 * list or from a cached group-to-service relation. getService and getGroupIdBySourceType map a
 * SourceType to an injected DataService or to a service name. createInstance calls setValue, which
 * uses capAnyPosition to form setter names and convertValue to turn each value's string form into
 * the field's type.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.datasource.api.configration.ServiceListConfig;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.ex.DsBaseException;
import com.zalmevel.ebuilder.datasource.api.service.DataService;
import com.zalmevel.ebuilder.datasource.api.service.impl.BiDataSetService;
import com.zalmevel.ebuilder.datasource.api.service.impl.DefaultLogicCommonServiceImpl;
import com.zalmevel.ebuilder.datasource.api.service.impl.EbFormDataService;
import com.zalmevel.ebuilder.datasource.api.service.impl.EtBizDataService;
import com.zalmevel.ebuilder.datasource.api.service.impl.EteamsDataService;
import com.zalmevel.ebuilder.datasource.api.service.impl.ExternalDataService;
import com.zalmevel.ebuilder.datasource.api.service.impl.ExternalDataSetService;
import com.zalmevel.ebuilder.datasource.api.service.impl.InnerApiDataService;
import com.zalmevel.ebuilder.datasource.api.service.impl.IntegrationDataService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LocalDsService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicDataService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DataSourceBeanUtil {


    private static final Logger logger = LoggerFactory.getLogger(DataSourceBeanUtil.class);

    /**
     * Used only to back the JdbcTemplate built lazily in getJdbcTemplate.
     */
    @Resource
    private DataSource dataSource;

    @Autowired
    private LogicBaseCache logicBaseCache;

    /**
     * Static, so it is shared by every instance: the first call to getJdbcTemplate builds it with
     * that instance's data source. Volatile, so the unlocked null check sees an assignment made by
     * another thread.
     */
    private static volatile JdbcTemplate jdbcTemplate;


    /**
     * Decides whether a group id is configured and supplies its bean name prefix, and for ETEAMS
     * the service name returned by getGroupIdBySourceType.
     */
    @Resource
    private ServiceListConfig serviceListConfig;

    /**
     * This field and the nine after it are the DataService implementations that getService
     * returns, one per SourceType branch.
     */
    @Autowired
    private EteamsDataService eteamsDataService;

    @Autowired
    private EbFormDataService ebFormDataService;

    @Autowired
    private EtBizDataService etBizDataService;
    @Autowired
    private LogicDataService logicDataService;

    @Autowired
    private ExternalDataService externalDataService;

    @Autowired
    private InnerApiDataService innerApiDataService;

    @Autowired
    private ExternalDataSetService externalDataSetService;

    @Autowired
    private LocalDsService localDsService;

    @Autowired
    private BiDataSetService biDataSetService;

    @Autowired
    private IntegrationDataService integrationDataService;


    /**
     * The result is always looked up by the name prefix + logicService; for example, prefix "crm"
     * with "DataService" asks the context for "crmDataService". Unconfigured groups asking for
     * "LogicCommonService" first try the default implementation, then the prefixed bean, then fail
     * with DsBaseException.
     */
    public Object getBean(String groupId, String tableId, String logicService) {
//            从表管理中根据groupId和tableId确认表是属于哪个bean
        if (serviceListConfig.checkGroupId(groupId)) {
//                如果是配置好的
            String servicePrefix = serviceListConfig.getServicePrefix(groupId);
            // A failed lookup in this branch propagates from the application context as is, not
            // wrapped in DsBaseException.
            return DataSourceSpringContext.getApplicationContext().getBean(servicePrefix + logicService);
        } else {
            // The relation is dereferenced at once for logging, so a null result from the cache
            // fails with NullPointerException here.
            DsMarkServiceRelation relation = logicBaseCache.getMarkServiceRelation(groupId);
            logger.info("getMarkServiceRelation:--:{}", relation.toString());
            String prefix = relation.getServicePrefix();
            if (StringUtils.equals(logicService, "LogicCommonService")) {
//                接口类型直接找服务，表数据类型的得判断下走的哪一方
                if (relation.getTableDataMark()) {
                    String defaultBeanName = "default" + logicService;
                    DefaultLogicCommonServiceImpl defaultLogicCommonService = (DefaultLogicCommonServiceImpl) DataSourceSpringContext.getApplicationContext().getBean(defaultBeanName);
                    try {
                        // A null table or any exception from this lookup falls through to the
                        // interface check below instead of failing.
                        if (defaultLogicCommonService.getTableById(tableId) != null) {
                            return defaultLogicCommonService;
                        }
                    } catch (Exception e) {
                        logger.info("DatasourceBeanLogError-->{there is not fund data by the tableId{" + tableId + "}");
                    }
                }
                // Reached when the table mark is off, the table was not found, or the table lookup
                // threw.
                if (relation.getInterfaceDataMark()) {
                    String beanName = prefix + logicService;
                    try {
                        return DataSourceSpringContext.getApplicationContext().getBean(beanName);
                    } catch (Exception e) {
                        logger.error("getBeanException:", e);
                        // Any exception from the lookup, not only a missing definition, is logged
                        // and rethrown as DsBaseException naming the bean.
                        throw new DsBaseException(SystemEnv.getHtmlLabelName(259795L, "没找到对应的bean对象") + ":{" + beanName + "}");
                    }
                }
                // Reached when neither mark leads to a bean. The message carries the table id and
                // the expected bean name.
                throw new DsBaseException(SystemEnv.getHtmlLabelName(259796L, "没找到对应的表,表ID为") +
                        "{" + tableId + "}," +
                        SystemEnv.getHtmlLabelName(259793L, "或者该表不存在") +
                        "logic_data_table_" + prefix + SystemEnv.getHtmlLabelName(259795L, "没找到对应的bean对象") +
                        "{" + prefix + logicService + "}");
            } else {
                String beanName = prefix + logicService;
                try {
                    // Only NoSuchBeanDefinitionException is translated here; other bean creation
                    // errors propagate unchanged.
                    return DataSourceSpringContext.getApplicationContext().getBean(beanName);
                } catch (NoSuchBeanDefinitionException e) {
                    throw new DsBaseException(SystemEnv.getHtmlLabelName(259795L, "没找到对应的bean对象") + ":{" + beanName + "}");
                }

            }
        }
    }

    /**
     * Double-checked locking on the class: the outer check skips the lock once the template
     * exists, and the inner check stops two racing threads from both creating one.
     */
    public JdbcTemplate getJdbcTemplate() {
        if (Objects.isNull(jdbcTemplate)) {
            synchronized (DataSourceBeanUtil.class) {
                if (Objects.isNull(jdbcTemplate)) {
                    jdbcTemplate = new JdbcTemplate();
                    jdbcTemplate.setDataSource(dataSource);
                }
            }
        }
        return jdbcTemplate;
    }

    /**
     * Converts a string to the type named by a class name or a primitive name such as "int". Any
     * other type name returns the string itself. Integer, Long and Double parse failures throw
     * NumberFormatException. For booleans only "0" gives false, so "1", "true" and "false" all
     * give true.
     */
    public static Object convertValue(String type, String str) {
        if (Integer.class.getName().equals(type) || "int".equals(type)) {
            return Integer.valueOf(str);
        } else if (FieldType.class.getName().equals(type)) {
            return FieldType.getFieldTypeByValue(str);
        } else if (Long.class.getName().equals(type) || "long".equals(type)) {
            return Long.parseLong(str);
        } else if (Double.class.getName().equals(type) || "double".equals(type)) {
            return Double.parseDouble(str);
        } else if (Boolean.class.getName().equals(type) || "boolean".equals(type)) {
            return !"0".equals(str);
        } else if (Date.class.getName().equals(type)) {
            SimpleDateFormat sdf = null;
            // String.matches needs the whole string to fit, so at most one of the two date
            // patterns can match.
            if (str.matches("\\d{4}-\\d{2}-\\d{2}")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
            }
            if (str.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            if (sdf != null) {
                try {
                    return sdf.parse(str);
                } catch (ParseException e) {
                    // A string that fits a pattern but fails to parse yields the current time
                    // instead of an error.
                    return new Date();
                }
            }
            // Strings in neither date layout also fall back to the current time.
            return new Date();
        }
        return str;
    }

    /**
     * Requires a no-argument constructor callable from here. A null or empty map returns the new
     * instance untouched. Any reflective or conversion failure, including one inside setValue, is
     * wrapped in RuntimeException.
     */
    public static <T> T createInstance(Class<T> clazz, Map<String, Object> paramsValue) {
        try {
            T t = clazz.getDeclaredConstructor().newInstance();
            if (MapUtils.isEmpty(paramsValue)) {
                return t;
            }
            DataSourceBeanUtil.setValue(t, paramsValue);
            return t;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each key must name a field declared directly on the object's own class (inherited fields are
     * not found) with a declared setter taking exactly that field's type. Null values are skipped
     * and leave the field as it was. The first failing entry aborts with RuntimeException, while
     * entries already applied stay set. The map must be non-null.
     */
    public static void setValue(Object obj, Map<String, Object> paramsValue) {
        Set<String> set = paramsValue.keySet();
        Class<?> aClass = obj.getClass();
        for (String s : set) {
            if (Objects.isNull(paramsValue.get(s))) {
                continue;
            }
            try {
                Field declaredField = aClass.getDeclaredField(s);
                // For example, key "tableName" looks up setTableName.
                Method declaredMethod = aClass.getDeclaredMethod("set" + DataSourceBeanUtil.capAnyPosition(s, 0), declaredField.getType());
                // Values pass through String.valueOf first, so an Integer 5 bound for a long field
                // becomes "5" and then 5L. Field types convertValue does not list receive the raw
                // string, which the invoke accepts only if the setter takes a String.
                Object value = DataSourceBeanUtil.convertValue(declaredField.getType().getName(), String.valueOf(paramsValue.get(s)));
                declaredMethod.invoke(obj, value);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 将字符串任意下标字符转为大写
     *
     * @param str 字符串
     * @param i   下标值
     * @return {@link String}
     */
    public static String capAnyPosition(String str, int i) {
        // A null or empty string, or an index at or past the end, returns the input unchanged. For
        // example, ("tableName", 0) gives "TableName", while ("ab", 2) gives "ab".
        if (!org.apache.commons.lang.StringUtils.isEmpty(str) && str.length() - 1 >= i) {
            char[] cs = str.toCharArray();
            cs[i] = org.apache.commons.lang.StringUtils.upperCase(String.valueOf(cs[i])).charAt(0);
            return String.valueOf(cs);
        }
        return str;
    }

    /**
     * Returns the same injected singleton for a given SourceType on every call. A null or unlisted
     * value reaches the final else and throws WeaException.
     */
    public DataService getService(SourceType sourceType) {
        if (sourceType == SourceType.ETEAMS) {
            return eteamsDataService;
        } else if (sourceType == SourceType.FORM) {
            return ebFormDataService;
        } else if (sourceType == SourceType.BIZ) {
            return etBizDataService;
        } else if (sourceType == SourceType.LOGIC) {
            return logicDataService;
        } else if (sourceType == SourceType.EXTERNAL) {
            return externalDataService;
        } else if (sourceType == SourceType.INNERAPI) {
            return innerApiDataService;
        } else if (sourceType == SourceType.EXTERNALDATASET) {
            return externalDataSetService;
        } else if (sourceType == SourceType.LOCALDS) {
            return localDsService;
        } else if (sourceType == SourceType.BIDS) {
            return biDataSetService;
        } else if (sourceType == SourceType.INTEGRATION) {
            return integrationDataService;
        } else {
            throw new WeaException("传递的sourceType错误,请确认后传递");
        }
    }

    /**
     * The groupId is used only for LOGIC, where the cache maps it to its real group's application,
     * and for ETEAMS, where a configured service name wins over a fixed default. FORM, BIDS and
     * INTEGRATION return fixed names, and a null sourceType fails in the switch with
     * NullPointerException.
     */
    public String getGroupIdBySourceType(SourceType sourceType, String groupId) {
        switch (sourceType) {
            case LOGIC:
                return logicBaseCache.getRealGroupId(groupId).getApplication();
            case ETEAMS:
                String serviceName = serviceListConfig.getServiceName(groupId);
                if (StringUtils.isNotEmpty(serviceName)) {
                    return serviceName;
                }
                return "weaver-data-search-service";
            case FORM:
                return "weaver-ebuilder-form-service";
            case BIDS:
                return "weaver-analyze-service";
            case INTEGRATION:
                return "weaver-ebuilder-component-manager-service";
            default:
                throw new WeaException("the sourceType not support this method");
        }
    }
}
