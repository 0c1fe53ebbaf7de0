package com.zalmevel.ebuilder.form.common.filter.thirdparty;

import lombok.Data;

@Data
public class HttpServletRequestUtil {
    private String ip;
}
