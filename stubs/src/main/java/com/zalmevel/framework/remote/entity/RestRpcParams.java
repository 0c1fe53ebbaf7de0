// Stand-in for RestRpcParams of the platform framework (not in this repository); members as the parts use them.
package com.zalmevel.framework.remote.entity;

import lombok.Data;
import java.util.Map;

@Data
public class RestRpcParams {
    private String group;
    private Object[] restArguments;
    private String methodName;
    private String serviceName;
    private String[] restParameterTypes;
    private Map<String,Object> attachments;
}
