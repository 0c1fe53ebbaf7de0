package com.zalmevel.ebuilder.coms.dev.qrcode.entity;

import lombok.Data;

/** A custom parameter added to the URL of a QR code. */
@Data
public class CustomParam {

    /**
     * One URL query parameter of the code: its name and its value.
     */
    private String name;

    private String value;
}
