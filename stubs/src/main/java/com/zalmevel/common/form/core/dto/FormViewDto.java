// Stand-in for FormViewDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.core.dto;

import lombok.Data;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.dto.layout.FormLayoutVersionDto;
import com.zalmevel.common.form.dto.relate.FormViewRelateConfigDto;
import java.util.List;

@Data
public class FormViewDto {
    private List<FormDataDetail> initDetails;
    private FormLayoutVersionDto formLayout;
    private FormData formData;
    private List<FormViewRelateConfigDto> viewRelateConfig;
}
