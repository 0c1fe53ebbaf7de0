package com.zalmevel.ebuilder.coms.dev.qrcode.vo;

import lombok.Data;

/** A generated QR code: the URL it encodes and how long it stays valid. */
@Data
public class QrCodeResponseVo {

    private String url;

    /**
     * A lifetime counted in seconds, not an absolute point in time.
     */
    private long expireSeconds;
}
