package com.zalmevel.ebuilder.form.client.service.externalshare;

import lombok.Data;

@Data
public class ExternalShareRemoteDTO {
}
