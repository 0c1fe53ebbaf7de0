/*
 * Flow config of a component: its child node ids, its parent id, and whether it is a canvas.
 */
package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout;

import lombok.Data;
import java.util.List;

@Data
public class CompFlowCfg {
    private List<String> nodes;

    private String parent;

    private Boolean isCanvas;
}
