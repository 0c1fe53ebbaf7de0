// Stand-in for I18nEntity of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

import lombok.Data;

@Data
public class I18nEntity {
    private String i18nKey;
}
