// Stand-in for Entity of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

import lombok.Data;
import java.util.Map;

@Data
public class Entity {
    private String id;
    private String name;
    private String module;
    private Integer pcLinkeType;
    private Integer h5LinkeType;
    private Map<String,String> urlParams;
}
