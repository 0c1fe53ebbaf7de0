// Stand-in for EncryptFieldConfigCache of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.cache;

import lombok.Data;

@Data
public class EncryptFieldConfigCache {
}
