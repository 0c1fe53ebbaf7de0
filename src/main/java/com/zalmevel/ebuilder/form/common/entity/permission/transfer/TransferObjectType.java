package com.zalmevel.ebuilder.form.common.entity.permission.transfer;

import lombok.Data;

@Data
public class TransferObjectType {
    // AUTOFILLED

}
