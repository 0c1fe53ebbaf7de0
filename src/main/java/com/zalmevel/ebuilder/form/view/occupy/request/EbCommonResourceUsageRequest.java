/*
 * A request with an id, a third-party flag and a free configuration map.
 */
package com.zalmevel.ebuilder.form.view.occupy.request;

import lombok.Data;
import java.util.Map;

@Data
public class EbCommonResourceUsageRequest {
    private Long id;

    private Map<String, Object> configMap;

    private Integer thirdPartyFlag;
}
