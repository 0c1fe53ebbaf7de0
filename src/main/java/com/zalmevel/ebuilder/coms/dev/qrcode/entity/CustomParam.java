package com.zalmevel.ebuilder.coms.dev.qrcode.entity;

import lombok.Data;

/** CustomParam */
@Data
public class CustomParam {
}
