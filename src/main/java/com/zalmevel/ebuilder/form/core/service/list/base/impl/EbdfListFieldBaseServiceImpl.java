package com.zalmevel.ebuilder.form.core.service.list.base.impl;

import lombok.Data;

@Data
public class EbdfListFieldBaseServiceImpl {
}
