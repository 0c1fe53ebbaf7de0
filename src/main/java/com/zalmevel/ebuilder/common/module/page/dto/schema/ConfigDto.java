/*
 * Holds separate PC and mobile setting maps, each starting as an empty insertion-ordered
 * LinkedHashMap, so both getters return non-null until a setter passes null.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigDto implements Serializable {
    private Map<String, Object> pc = new LinkedHashMap<>();
    private Map<String, Object> mobile = new LinkedHashMap<>();

    public Map<String, Object> getPc() {
        return pc;
    }

    public Map<String, Object> getMobile() {
        return mobile;
    }

    public void setPc(final Map<String, Object> pc) {
        this.pc = pc;
    }

    public void setMobile(final Map<String, Object> mobile) {
        this.mobile = mobile;
    }

}
