// Stand-in for WeaDSFormOption of the data-security server (an option of a classification select) (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/** One classification level as a select option. */
@Data
@NoArgsConstructor
public class WeaDSFormOption {
    private String id;
    private String content;
    private Integer isDefault;
    private String validity;
    private Integer validityDefault;
    private Integer validityShowType;
    private String label;
    private String value;
    private List<WeaDSFormOption> children;
    private boolean disabled;
    private boolean separator;
    private Map<String, Object> addData;

    public WeaDSFormOption(String id, String content, Integer isDefault, String validity, Integer validityDefault) {
        this(id, content, isDefault, validity, validityDefault, null);
    }

    public WeaDSFormOption(String id, String content, Integer isDefault, String validity, Integer validityDefault, Integer validityShowType) {
        this.id = id;
        this.content = content;
        this.isDefault = isDefault;
        this.validity = validity;
        this.validityDefault = validityDefault;
        this.validityShowType = validityShowType;
        this.label = content;
        this.value = id;
    }
}
