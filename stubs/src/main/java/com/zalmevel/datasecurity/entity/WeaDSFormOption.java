// Stand-in for WeaDSFormOption of the data-security server (an option of a classification select) (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.entity;

import com.zalmevel.common.component.form.item.WeaFormOption;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/** One classification level as a select option. */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class WeaDSFormOption extends WeaFormOption {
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
        super(id, content);
        this.isDefault = isDefault;
        this.validity = validity;
        this.validityDefault = validityDefault;
        this.validityShowType = validityShowType;
        this.label = content;
        this.value = id;
    }
}
