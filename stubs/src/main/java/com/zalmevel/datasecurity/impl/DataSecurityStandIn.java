// Stand-in for the data-security server (not in this repository). Classified protection (security levels of resources
// and users) is switched on per tenant by the setting datasecurity.<tenantKey>.classified-protection (default off);
// the classification levels and the field encryption settings are kept in this program's memory.
package com.zalmevel.datasecurity.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.datasecurity.dto.classification.ClassificationExtendParam;
import com.zalmevel.datasecurity.entity.DSClassification;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.datasecurity.remote.DSClassifiedProtectionRemotingService;
import com.zalmevel.datasecurity.remote.DSCommonRemotingService;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@Service
public class DataSecurityStandIn implements DSClassifiedProtectionRemotingService, DSCommonRemotingService, ClassifiedProtectionCommonService {
    private final Environment env;
    /** Classification levels by tenant. */
    private final Map<String, List<DSClassification>> classifications = new ConcurrentHashMap<>();
    /** Users' security levels by tenant:employee. */
    private final Map<String, Integer> userLevels = new ConcurrentHashMap<>();
    private final List<EncryptFieldConfig> encryptConfigs = new CopyOnWriteArrayList<>();

    public DataSecurityStandIn(Environment env) {
        this.env = env;
    }

    private List<DSClassification> levels(String tenantKey) {
        return classifications.getOrDefault(tenantKey, new ArrayList<>());
    }

    @Override
    public List<DSClassification> getAllResourceClassification(String tenantKey, Boolean isOption) {
        return levels(tenantKey).stream().sorted(Comparator.comparing(c -> c.getSecLevel() == null ? 0 : c.getSecLevel())).collect(Collectors.toList());
    }

    @Override
    public boolean isOpenClassifiedProtection(String tenantKey) {
        return Boolean.parseBoolean(env.getProperty("datasecurity." + tenantKey + ".classified-protection", "false"));
    }

    /** The tenant's default level (isDefault = 1), else its lowest level, else 0. */
    @Override
    public Integer getDefaultResourceSecLevel(String tenantKey) {
        List<DSClassification> all = getAllResourceClassification(tenantKey, true);
        return all.stream().filter(c -> Objects.equals(c.getIsDefault(), 1)).map(DSClassification::getSecLevel).findFirst()
                .orElse(all.isEmpty() || all.get(0).getSecLevel() == null ? 0 : all.get(0).getSecLevel());
    }

    @Override
    public Integer getDefaultResourceSecLevel(Long employeeId, String tenantKey) {
        return Math.min(getDefaultResourceSecLevel(tenantKey), userLevel(employeeId, tenantKey));
    }

    @Override
    public Integer getInitResourceSecretLevel(String tenantKey) {
        return getDefaultResourceSecLevel(tenantKey);
    }

    @Override
    public Integer getInitUserSecretLevel(String tenantKey) {
        return getDefaultResourceSecLevel(tenantKey);
    }

    private int userLevel(Long employeeId, String tenantKey) {
        return userLevels.getOrDefault(tenantKey + ":" + employeeId, getDefaultResourceSecLevel(tenantKey));
    }

    /** The employee's level and the levels the employee may see. */
    @Override
    public JSONArray getResourceInfo(Long employeeId, String tenantKey) {
        int level = userLevel(employeeId, tenantKey);
        JSONArray result = new JSONArray();
        for (DSClassification c : getAllResourceClassification(tenantKey, true)) {
            if (c.getSecLevel() != null && c.getSecLevel() <= level) {
                JSONObject o = new JSONObject();
                o.put("secLevel", c.getSecLevel());
                o.put("showName", c.getShowName());
                result.add(o);
            }
        }
        return result;
    }

    /** Without classified protection everyone may see every resource; with it, users see resources up to their level. */
    @Override
    public boolean hasResourceSeclevelRight(Integer resourceLevel, Long employeeId, String tenantKey) {
        return !isOpenClassifiedProtection(tenantKey) || resourceLevel == null || resourceLevel <= userLevel(employeeId, tenantKey);
    }

    @Override
    public boolean hasResourceSeclevelRight(int resourceLevel, Long employeeId, String tenantKey, ClassificationExtendParam param) {
        return hasResourceSeclevelRight(Integer.valueOf(resourceLevel), employeeId, tenantKey);
    }

    @Override
    public List<WeaDSFormOption> getResourceClassificationOption(Long employeeId, String tenantKey) {
        int level = userLevel(employeeId, tenantKey);
        return getAllResourceClassification(tenantKey, true).stream()
                .filter(c -> c.getSecLevel() != null && c.getSecLevel() <= level)
                .map(c -> new WeaDSFormOption(String.valueOf(c.getSecLevel()), c.getShowName(), c.getIsDefault(), c.getValidity(), null))
                .collect(Collectors.toList());
    }

    @Override
    public void saveEncryptFieldConfigs(List<EncryptFieldConfig> configs, String tenantKey) {
        for (EncryptFieldConfig c : configs) {
            c.setTenantKey(tenantKey);
            encryptConfigs.removeIf(e -> Objects.equals(e.getTenantKey(), tenantKey) && Objects.equals(e.getMouldCode(), c.getMouldCode())
                    && Objects.equals(e.getItemCode(), c.getItemCode()) && Objects.equals(e.getFieldName(), c.getFieldName()));
            encryptConfigs.add(c);
        }
    }

    private List<EncryptFieldConfig> configs(String tenantKey, List<String> moulds, List<String> items) {
        return encryptConfigs.stream().filter(e -> Objects.equals(e.getTenantKey(), tenantKey))
                .filter(e -> moulds == null || moulds.isEmpty() || moulds.contains(e.getMouldCode()))
                .filter(e -> items == null || items.isEmpty() || items.contains(e.getItemCode()))
                .collect(Collectors.toList());
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Page queryEncryptFieldConfigsByMouldCode(Page page, String tenantKey, List<String> moulds, List<String> items) {
        List<EncryptFieldConfig> all = configs(tenantKey, moulds, items);
        long size = page.getSize() <= 0 ? all.size() : page.getSize();
        long from = Math.max(0, (page.getCurrent() - 1) * size);
        page.setTotal(all.size());
        page.setRecords(new ArrayList<>(all.subList((int) Math.min(from, all.size()), (int) Math.min(from + size, all.size()))));
        return page;
    }

    /** The field encryption settings of a tenant. */
    public List<EncryptFieldConfig> getEncryptFieldConfigs(String tenantKey) {
        return configs(tenantKey, null, null);
    }

    /** The encrypted fields of a mould: field names by item code. */
    @Override
    public Map<String, List<String>> getEncryptFieldConfig4Form(String tenantKey, String mouldCode, List<String> dataTypes) {
        Map<String, List<String>> result = new HashMap<>();
        for (EncryptFieldConfig c : configs(tenantKey, java.util.Collections.singletonList(mouldCode), null)) {
            if (Boolean.TRUE.equals(c.getIsEncrypt()) && (dataTypes == null || dataTypes.isEmpty() || dataTypes.contains(c.getDataType()))) {
                result.computeIfAbsent(c.getItemCode(), k -> new ArrayList<>()).add(c.getFieldName());
            }
        }
        return result;
    }
}
