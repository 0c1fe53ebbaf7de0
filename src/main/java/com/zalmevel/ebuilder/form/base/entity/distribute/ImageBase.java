package com.zalmevel.ebuilder.form.base.entity.distribute;

import lombok.Data;

@Data
public class ImageBase {
}
