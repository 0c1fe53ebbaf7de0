package com.zalmevel.ebuilder.coms.dev.base.entity;

import lombok.Data;

/** ListGroupSetEntity */
@Data
public class ListGroupSetEntity {
}
