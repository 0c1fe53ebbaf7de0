// Stand-in for the ESB SDK's form data type (one output field: "fixvalue" with a fixed value, else the name of the form field it takes) (not in this repository); members as the parts use them.
package com.zalmevel.esb.common.sdk.businessForm.dto.setting;

import lombok.Data;

@Data
public class OutFieldValue {
    private String switchType;
    private Object value;
}
