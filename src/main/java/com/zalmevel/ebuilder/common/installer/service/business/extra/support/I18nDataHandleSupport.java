package com.zalmevel.ebuilder.common.installer.service.business.extra.support;

import lombok.Data;

@Data
public class I18nDataHandleSupport {
}
