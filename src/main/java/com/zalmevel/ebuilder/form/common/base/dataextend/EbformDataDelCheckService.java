package com.zalmevel.ebuilder.form.common.base.dataextend;

public interface EbformDataDelCheckService {
}
