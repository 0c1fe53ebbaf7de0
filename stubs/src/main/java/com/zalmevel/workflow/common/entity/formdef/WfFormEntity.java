// Stand-in for WfFormEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.formdef;

import lombok.Data;
import java.util.HashMap;

@Data
public class WfFormEntity {
    private Long id;
    private String name;
    private String state;
    private String description;
    private Boolean advance;
    private String formType;
    private HashMap<String,Object> otherParams;
}
