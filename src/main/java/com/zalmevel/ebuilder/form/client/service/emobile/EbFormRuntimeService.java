package com.zalmevel.ebuilder.form.client.service.emobile;

public interface EbFormRuntimeService {
}
