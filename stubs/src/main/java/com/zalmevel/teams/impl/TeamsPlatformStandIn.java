// Stand-in for the teams platform's configuration, relevance and open-API services (not in this repository).
// Settings come from this program's configuration: sysconfig.<key>, config.<tenantKey>.<key> (then config.<key>) and
// watermark.<name>; relevances are the rows of the table relevance (the one the form matters read), open APIs are kept
// in this program's memory.
package com.zalmevel.teams.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.common.RemoteBasicCommonService;
import com.zalmevel.teams.domain.configuration.ConfigExt;
import com.zalmevel.teams.domain.relevance.RemoteRelevanceService;
import com.zalmevel.teams.domain.relevance.SimpleRelevance;
import com.zalmevel.teams.domain.service.authapi.RemoteAuthApiInfoOpenService;
import com.zalmevel.teams.entityType.ApiClassificationEnum;
import com.zalmevel.teams.entityType.SimpleOpenApiInfo;
import com.zalmevel.teams.service.configuration.RemoteConfigurationExtService;
import com.zalmevel.teams.service.configuration.RemoteConfigurationService;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

@Service
public class TeamsPlatformStandIn implements RemoteBasicCommonService, RemoteConfigurationExtService, RemoteConfigurationService,
        RemoteRelevanceService, RemoteAuthApiInfoOpenService {
    private final ConfigurableEnvironment env;
    private static final String RELEVANCE = "select id, target_id, target_module, target_name, primary_name, secret_level"
            + " from relevance where delete_type = 0";
    private static final BeanPropertyRowMapper<SimpleRelevance> RELEVANCE_ROW = new BeanPropertyRowMapper<>(SimpleRelevance.class);
    private final JdbcTemplate jdbcTemplate;
    /** tenant:classification:path -> open API. */
    private final Map<String, SimpleOpenApiInfo> openApis = new ConcurrentHashMap<>();

    public TeamsPlatformStandIn(ConfigurableEnvironment env, JdbcTemplate jdbcTemplate) {
        this.env = env;
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public String querySysConfigByKey(String key) {
        return env.getProperty("sysconfig." + key);
    }

    @Override
    public ConfigExt getMainConfigExt(String configKey, String tenantKey) {
        String value = env.getProperty("config." + tenantKey + "." + configKey, env.getProperty("config." + configKey));
        return value == null ? null : new ConfigExt(configKey, value);
    }

    /** The watermark settings: every setting watermark.<name>, by name. */
    @Override
    public Map<String, String> getWaterMarkConfigs(String tenantKey) {
        Map<String, String> result = new HashMap<>();
        env.getPropertySources().forEach(ps -> {
            if (ps instanceof EnumerablePropertySource) {
                for (String name : ((EnumerablePropertySource<?>) ps).getPropertyNames()) {
                    if (name.startsWith("watermark.")) {
                        result.putIfAbsent(name.substring("watermark.".length()), env.getProperty(name));
                    }
                }
            }
        });
        return result;
    }

    /** The relevances of an entity (a record of the module) to other modules' items. */
    @Override
    public List<SimpleRelevance> findByEntity(Long entityId, String module) {
        return jdbcTemplate.query(RELEVANCE + " and entity_id = ? and module = ?", RELEVANCE_ROW, entityId, module);
    }

    @Override
    public void batchDeleteRelevance(List<Long> ids) {
        if (ids != null && !ids.isEmpty()) {
            new NamedParameterJdbcTemplate(jdbcTemplate).update("update relevance set delete_type = 1 where id in (:ids)",
                    new MapSqlParameterSource("ids", ids));
        }
    }

    /** The stored relevances that match the given ones (same target and module). */
    @Override
    public List<SimpleRelevance> getModuleSimpleRelevance(List<SimpleRelevance> wanted) {
        return wanted.stream().flatMap(w -> jdbcTemplate.query(RELEVANCE + " and target_id = ? and target_module = ?", RELEVANCE_ROW,
                w.getTargetId(), w.getTargetModule()).stream()).collect(Collectors.toList());
    }

    private static String apiKey(String tenantKey, ApiClassificationEnum classification, String path) {
        return tenantKey + ":" + classification + ":" + path;
    }

    @Override
    public WeaResult<SimpleOpenApiInfo> createOutSideOpenApi(Long employeeId, String tenantKey, String apiName, String apiPath,
                                                             String apiVersion, ApiClassificationEnum classification, String apiStatus, Integer hide) {
        SimpleOpenApiInfo info = new SimpleOpenApiInfo();
        info.setApiName(apiName);
        info.setApiPath(apiPath);
        info.setApiVersion(apiVersion);
        info.setApiStatus(apiStatus);
        openApis.put(apiKey(tenantKey, classification, apiPath), info);
        return WeaResult.success(info);
    }

    @Override
    public WeaResult<String> deleteOpenApi(Long employeeId, String tenantKey, String apiPath, ApiClassificationEnum classification) {
        return WeaResult.success(openApis.remove(apiKey(tenantKey, classification, apiPath)) == null ? "0" : "1");
    }

    @Override
    public WeaResult<String> batchCreateOutSideOpenApi(Long employeeId, String tenantKey, List<SimpleOpenApiInfo> apis,
                                                       ApiClassificationEnum classification, Integer hide) {
        apis.forEach(a -> openApis.put(apiKey(tenantKey, classification, a.getApiPath()), a));
        return WeaResult.success(String.valueOf(apis.size()));
    }

    @Override
    public WeaResult<String> renameApi(Long employeeId, String tenantKey, String apiPath, ApiClassificationEnum classification, String newName) {
        SimpleOpenApiInfo info = openApis.get(apiKey(tenantKey, classification, apiPath));
        if (info == null) {
            return WeaResult.success("0");
        }
        info.setApiName(newName);
        return WeaResult.success("1");
    }
}
