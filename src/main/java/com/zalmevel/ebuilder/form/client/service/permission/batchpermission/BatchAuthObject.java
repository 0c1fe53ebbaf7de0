package com.zalmevel.ebuilder.form.client.service.permission.batchpermission;

import lombok.Data;

@Data
public class BatchAuthObject {

    private Long id;
}
