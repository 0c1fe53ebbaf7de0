package com.zalmevel.ebuilder.form.common.base.data.datalimit;

public interface AddDataLimitService {
}
