// Stand-in for the platform's security library: a symmetric key handed over by a client.
package com.zalmevel.common.security.util;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SecurityKey {

    private byte[] key;
}
