package com.zalmevel.ebuilder.coms.ei.dto;

import lombok.Data;

/** EbAppLinkDto */
@Data
public class EbAppLinkDto {
}
