package com.zalmevel.ebuilder.form.base.request.tips;

import lombok.Data;

@Data
public class CustomTipsRequest {
}
