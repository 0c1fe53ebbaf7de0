/*
 * Holds PC and mobile source-code maps; unlike ConfigDto both start null, so callers must check
 * getPc() and getMobile() before use.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema;

import java.io.Serializable;
import java.util.Map;

public class SourceCodeDto implements Serializable {
    private Map<String, Object> pc;
    private Map<String, Object> mobile;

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
