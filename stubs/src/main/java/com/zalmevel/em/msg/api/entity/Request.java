// Stand-in for Request of the EM messaging server (not in this repository); members as the parts use them.
package com.zalmevel.em.msg.api.entity;

import lombok.Data;
import java.util.Map;

@Data
public class Request {
    private Boolean async;
    private String url;
    private String tenantKey;
    private Map<String,Object> paramsMap;
}
