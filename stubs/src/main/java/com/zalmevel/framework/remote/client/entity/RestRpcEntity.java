// Stand-in for RestRpcEntity of the platform framework (not in this repository); members as the parts use them.
package com.zalmevel.framework.remote.client.entity;

import lombok.Data;
import org.springframework.http.HttpHeaders;

@Data
public class RestRpcEntity {
    private String group;
    private String methodName;
    private String service;
    private HttpHeaders headers;
}
