/*
 * Returns the share setting's target id unchanged, so a null id gives null.
 */
package com.zalmevel.ebuilder.parameterassist.datasecurity.remote;

import com.zalmevel.datasecurity.entity.EncryptShare;

public class DSShareRemotingService {
    public static String getEncryptShareSetting(EncryptShare encryptShare){
        return encryptShare.getTargetId();
    }
}
