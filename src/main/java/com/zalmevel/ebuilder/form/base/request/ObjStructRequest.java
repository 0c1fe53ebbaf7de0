package com.zalmevel.ebuilder.form.base.request;

import lombok.Data;

@Data
public class ObjStructRequest {
}
