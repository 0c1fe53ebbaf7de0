package com.zalmevel.ebuilder.form.base.request.association;

import lombok.Data;

@Data
public class FrontAssPermissionRequest {
}
