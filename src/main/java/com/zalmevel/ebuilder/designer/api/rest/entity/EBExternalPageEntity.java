package com.zalmevel.ebuilder.designer.api.rest.entity;

import lombok.Data;

/** EBExternalPageEntity */
@Data
public class EBExternalPageEntity {
}
