package com.zalmevel.ebuilder.form.client.service.encrypt;

public interface EbEncryptPackingService {
}
