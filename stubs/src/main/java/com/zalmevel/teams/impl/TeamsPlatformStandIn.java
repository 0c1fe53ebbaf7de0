// Stand-in for the teams platform's configuration, relevance and open-API services (not in this repository).
// Settings come from this program's configuration: sysconfig.<key>, config.<tenantKey>.<key> (then config.<key>) and
// watermark.<name>; relevances and open APIs are kept in this program's memory.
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
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@Service
public class TeamsPlatformStandIn implements RemoteBasicCommonService, RemoteConfigurationExtService, RemoteConfigurationService,
        RemoteRelevanceService, RemoteAuthApiInfoOpenService {
    private final ConfigurableEnvironment env;
    private final List<SimpleRelevance> relevances = new CopyOnWriteArrayList<>();
    /** tenant:classification:path -> open API. */
    private final Map<String, SimpleOpenApiInfo> openApis = new ConcurrentHashMap<>();

    public TeamsPlatformStandIn(ConfigurableEnvironment env) {
        this.env = env;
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

    @Override
    public List<SimpleRelevance> findByEntity(Long entityId, String module) {
        return relevances.stream().filter(r -> Objects.equals(r.getTargetId(), entityId) && Objects.equals(r.getTargetModule(), module))
                .collect(Collectors.toList());
    }

    @Override
    public void batchDeleteRelevance(List<Long> ids) {
        relevances.removeIf(r -> ids.contains(r.getId()));
    }

    /** The stored relevances that match the given ones (same target and module). */
    @Override
    public List<SimpleRelevance> getModuleSimpleRelevance(List<SimpleRelevance> wanted) {
        return relevances.stream().filter(r -> wanted.stream().anyMatch(w -> Objects.equals(w.getTargetId(), r.getTargetId())
                && Objects.equals(w.getTargetModule(), r.getTargetModule()))).collect(Collectors.toList());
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
