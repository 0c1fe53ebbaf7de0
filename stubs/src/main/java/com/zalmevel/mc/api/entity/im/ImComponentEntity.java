// Stand-in for ImComponentEntity of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity.im;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Map;

/** A button shown with an IM message; the setters chain. */
@Data
@Accessors(chain = true)
public class ImComponentEntity {
    private String componmentName;
    /** Label id of the button text. */
    private Long i18nId;
    private String fontColor;
    private String bgColor;
    /** Parameters handed back when the button is pressed. */
    private Map<String, String> param;
    private Integer type;
    private String buttonFlag;
    private String moduleFlag;
    private Boolean supportCloudBridge;
}
