package com.zalmevel.ebuilder.form.common.base.dataextend;

import lombok.Data;

@Data
public class EbformDataUpdateUtil {
}
