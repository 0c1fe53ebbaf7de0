package com.zalmevel.ebuilder.form.client.entity.common;

import lombok.Data;

@Data
public class CommonDataSet {
}
