package com.zalmevel.ebuilder.form.core.service.batch;

public interface ImportSettingOptionBaseService {
}
