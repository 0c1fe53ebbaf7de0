// Stand-in for AppBindDto of the ecode (front-end code) server (not in this repository); members as the parts use them.
package com.zalmevel.ecode.api.dto;

import lombok.Data;

@Data
public class AppBindDto {
    private String bindMiddleValue;
    private String bindValue;
    private String bindName;
}
