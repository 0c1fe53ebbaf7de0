package com.zalmevel.ebuilder.form.core.service.list.order;

public interface ListOrderBaseService {
}
