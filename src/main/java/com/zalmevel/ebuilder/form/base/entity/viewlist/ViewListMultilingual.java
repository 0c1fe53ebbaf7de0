package com.zalmevel.ebuilder.form.base.entity.viewlist;

import lombok.Data;

@Data
public class ViewListMultilingual {
}
