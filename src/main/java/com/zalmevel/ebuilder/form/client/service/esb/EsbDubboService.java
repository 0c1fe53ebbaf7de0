package com.zalmevel.ebuilder.form.client.service.esb;

public interface EsbDubboService {
}
