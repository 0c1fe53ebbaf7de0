// Stand-in for ImComponentEntity of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity.im;

import lombok.Data;

@Data
public class ImComponentEntity {
    private String componmentName;
}
