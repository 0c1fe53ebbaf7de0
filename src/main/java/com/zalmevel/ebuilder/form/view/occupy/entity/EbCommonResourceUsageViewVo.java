/*
 * A resource usage view's configuration and resource panel, each as a free map.
 */
package com.zalmevel.ebuilder.form.view.occupy.entity;

import lombok.Data;
import java.util.Map;

@Data
public class EbCommonResourceUsageViewVo {
    private Map<String, Object> configMap;

    private Map<String, Object> resourcePanelInfo;
}
