// Stand-in for the data-security server's service (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.service;

import org.springframework.stereotype.Service;

/**
 * Values are not desensitized in this program, so a "desensitization__" value carries its original
 * text after the prefix.
 */
@Service
public class EncryptCommonServiceImpl implements EncryptCommonService {
    private static final String PREFIX = "desensitization__";

    @Override
    public String getEncryptDesensitizationValue(String value) {
        return value != null && value.startsWith(PREFIX) ? value.substring(PREFIX.length()) : value;
    }
}
