package com.zalmevel.ebuilder.form.view.list.request;

import lombok.Data;
import java.util.List;

@Data
public class EbCommonDeletePermissionRequest {
    // AUTOFILLED
    private Long listId;

    private List<String> ids;
}
