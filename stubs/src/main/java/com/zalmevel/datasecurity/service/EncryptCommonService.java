// Stand-in for the data-security server's service (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.service;

/** Data-security service: the original value behind a desensitized one. */
public interface EncryptCommonService {
    String getEncryptDesensitizationValue(String value);
}
