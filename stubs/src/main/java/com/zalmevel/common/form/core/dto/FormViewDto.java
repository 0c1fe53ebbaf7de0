// Stand-in for FormViewDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.core.dto;

import lombok.Data;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.dto.layout.FormLayoutVersionDto;
import java.util.List;

@Data
public class FormViewDto {
    private List<FormDataDetail> initDetails;
    private FormLayoutVersionDto formLayout;
    private Object formData;
    private Object viewRelateConfig;

    public static Object getFormLayout() {
        return null;
    }
    public static Object getInitDetails() {
        return null;
    }
    public static Object getViewRelateConfig() {
        return null;
    }
}
