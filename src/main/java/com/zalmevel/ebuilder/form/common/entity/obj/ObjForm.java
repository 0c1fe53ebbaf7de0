package com.zalmevel.ebuilder.form.common.entity.obj;

import lombok.Data;

@Data
public class ObjForm {
}
