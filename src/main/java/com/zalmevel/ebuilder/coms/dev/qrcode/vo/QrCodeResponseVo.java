package com.zalmevel.ebuilder.coms.dev.qrcode.vo;

import lombok.Data;

/** QrCodeResponseVo */
@Data
public class QrCodeResponseVo {
}
