// Stand-in for the i18n server's label service (not in this repository); members as the parts use them.
package com.zalmevel.i18n.api.rest;

import org.springframework.stereotype.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Default label texts, kept in memory by tenant, module and label id. */
@Service
public class LabelUtilServiceImpl implements LabelUtilService {

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    @Override
    public boolean syncMultilangLabelDefaultValue(Map<Long, String> labels, String module, String tenantKey, Long employeeId) {
        if (labels != null) {
            labels.forEach((id, text) -> {
                if (id != null && text != null) {
                    defaults.put(tenantKey + ":" + module + ":" + id, text);
                }
            });
        }
        return true;
    }
}
