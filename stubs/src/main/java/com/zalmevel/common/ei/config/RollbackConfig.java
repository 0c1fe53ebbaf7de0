/*
 * Stand-in for the platform export-import (ei) library: RollbackConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import cn.hutool.core.map.CaseInsensitiveMap;
import com.zalmevel.common.distribution.genid.IdGenerator;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * How an import is rolled back: the values the other columns of re-inserted rows take
 * ("field=value;field2=idgenerator") and the value that marks a row deleted.
 */
@Data
public class RollbackConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String insertRollOtherField;
    private String deleteTypeValue;

    /** field -> value of insertRollOtherField; "null" gives "", "idgenerator" a new id. */
    public Map<String, Object> insertRollFieldValue() {
        Map<String, Object> result = new CaseInsensitiveMap<>();
        if (StringUtils.isBlank(insertRollOtherField)) {
            return result;
        }
        for (String item : insertRollOtherField.split(";")) {
            String[] split = item.split("=");
            if (split.length != 2) {
                continue;
            }
            String value = split[1].trim();
            if ("null".equalsIgnoreCase(value)) {
                result.put(split[0], "");
            } else if ("idgenerator".equalsIgnoreCase(value)) {
                result.put(split[0], IdGenerator.generate());
            } else {
                result.put(split[0], value);
            }
        }
        return result;
    }
}
