// Stand-in for EncryptFieldConfigCache of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.cache;

import org.springframework.stereotype.Component;

/** Cache of field encryption settings (the parts hold a reference only). */
@Component
public class EncryptFieldConfigCache {
}
