package com.zalmevel.ebuilder.form.base.request.viewlist;

import lombok.Data;

@Data
public class ViewFilterRequest {
}
