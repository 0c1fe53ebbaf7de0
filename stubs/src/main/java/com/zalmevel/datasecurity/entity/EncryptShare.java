// Stand-in for the data-security server's entity (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.entity;

import lombok.Data;

@Data
public class EncryptShare {
    private String targetId;
    /** The serial id of the share. */
    private String serialId;
}
