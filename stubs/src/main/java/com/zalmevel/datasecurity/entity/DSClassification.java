// Stand-in for DSClassification of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.entity;

import lombok.Data;

@Data
public class DSClassification {
    private String validity;
    private String customShowName;
    private String showName;
    private Integer secLevel;
    private Integer validityDefault;
    private Integer isDefault;
    private String identifier;
}
