package com.zalmevel.ebuilder.form.base.entity.link;

import lombok.Data;

@Data
public class LinkParam {
}
