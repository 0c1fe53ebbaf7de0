package com.zalmevel.ebuilder.form.client.service.encrypt;

import java.util.List;
import java.util.Map;

/**
 * Encryption of form data when an application is installed; an RPC service of the form server
 * (EbEncryptPackingServiceImpl there).
 */
public interface EbEncryptPackingService {

    void saveEncryptFeldConfigs(List<Map<String, Object>> encryptFieldConfigs, Long employeeId, String tenantKey);

    List<Map<String, Object>> encryptImportDataList(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, String tenantKey);

    List<Map<String, Object>> encryptFormDataDetails(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, String tenantKey);
}
