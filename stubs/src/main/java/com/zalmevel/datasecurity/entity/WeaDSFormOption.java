// Stand-in for WeaDSFormOption of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.entity;

import lombok.Data;

@Data
public class WeaDSFormOption {
    private Integer isDefault;
    private String id;
    private Object content;
    private Object validity;
    private Object validityDefault;
    private Object validityShowType;
    private Object label;
    private Object value;
    private Object children;
    private boolean disabled;
    private boolean separator;
    private Object addData;
}
