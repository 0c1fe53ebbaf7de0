package com.zalmevel.ebuilder.form.common.entity.obj.virtualform;

import lombok.Data;

@Data
public class Virtualform {
}
