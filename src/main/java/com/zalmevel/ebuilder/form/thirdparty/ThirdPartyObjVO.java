package com.zalmevel.ebuilder.form.thirdparty;

import java.util.Map;
import lombok.Data;

/**
 * A form object of an app as the third-party app configuration lists it.
 */
@Data
public class ThirdPartyObjVO {

    private Long id;

    /**
     * formId is text here, while id is a number.
     */
    private String formId;

    private String name;

    private Integer thirdPartyFlag;

    private Map<String, String> vformInfo;

    private String tableType;
}
