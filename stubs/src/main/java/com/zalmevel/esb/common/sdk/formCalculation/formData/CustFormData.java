// Stand-in for the ESB SDK's form data type (not in this repository); members as the parts use them.
package com.zalmevel.esb.common.sdk.formCalculation.formData;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class CustFormData {
    private Map<String, Object> mainData;
    private List<DetailFormData> detailForms;
    /** The id of the form data (record) and of its main form. */
    private String dataId;
    private String mainFormId;
}
