package com.zalmevel.ebuilder.form.sdk.field;

import lombok.Data;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import java.util.List;

@Data
public class EbFormSDKGetFields {
    // AUTOFILLED
    private List<Field> allSystemFields;

    private List<Field> allSystemFieldsWithOperateAndVirtualSystemFields;

    private List<Field> allSystemFieldsWithOperate;
}
