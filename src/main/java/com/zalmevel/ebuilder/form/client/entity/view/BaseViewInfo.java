package com.zalmevel.ebuilder.form.client.entity.view;

import lombok.Data;

@Data
public class BaseViewInfo {
}
