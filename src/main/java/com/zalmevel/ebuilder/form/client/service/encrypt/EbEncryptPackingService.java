package com.zalmevel.ebuilder.form.client.service.encrypt;

import java.util.List;
import java.util.Map;

/**
 * Encryption of form data when an application is packed and installed; an RPC service of the form server
 * (EbEncryptPackingServiceImpl there).
 */
public interface EbEncryptPackingService {

    /**
     * Raw Map lists go in and come out, so no key or value types are checked at compile time.
     */
    List<Map> decryptDataList(List<String> ebdfObjIds, List<Map> maps, String tenantKey);

    List<Map> decryptFormDataDetail(List<String> ebdfObjIds, List<Map> maps, String tenantKey);

    List<Map> getEncryptFieldConfigs(List<String> ebdfObjIds, String tenantKey);

    void saveEncryptFeldConfigs(List<Map<String, Object>> encryptFieldConfigs, Long employeeId, String tenantKey);

    /**
     * formObjMap is keyed by Object, so this signature fixes no key type.
     */
    List<Map<String, Object>> encryptImportDataList(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, String tenantKey);

    List<Map<String, Object>> encryptFormDataDetails(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, String tenantKey);

    /** As above, with the data of the sub tables by table name (dataMap), encrypted alongside. */
    List<Map<String, Object>> encryptImportDataList(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, Map<String, List<Map<String, Object>>> dataMap, String tenantKey);

    /**
     * Overload of the method above that adds the sub-table data (dataMap), like the import
     * variant.
     */
    List<Map<String, Object>> encryptFormDataDetails(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, Map<String, List<Map<String, Object>>> dataMap, String tenantKey);
}
