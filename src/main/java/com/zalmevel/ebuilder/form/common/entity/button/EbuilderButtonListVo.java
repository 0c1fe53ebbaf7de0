package com.zalmevel.ebuilder.form.common.entity.button;

import lombok.Data;
import java.util.Map;

@Data
public class EbuilderButtonListVo {
    // AUTOFILLED
    private Map<String, String> vformInfo;

    private Integer total;

    private Map<String, String> listIdToName;
}
