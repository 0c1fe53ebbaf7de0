// Stand-in for EncryptMouldConfig of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.entity;

import lombok.Data;

@Data
public class EncryptMouldConfig {
    private Boolean isEncrypt;
    private Boolean encryptShare;
}
