// Stand-in for EmailEntity of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

import lombok.Data;

@Data
public class EmailEntity {
    private String emailSubject;
    private String emailContent;
}
