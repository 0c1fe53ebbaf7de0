package com.zalmevel.ebuilder.form.base.utils.action.POJO;

import lombok.Data;

@Data
public class ResultItem {
}
