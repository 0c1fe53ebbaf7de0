package com.zalmevel.ebuilder.form.client.ebform.obj.entity;

import lombok.Data;

@Data
public class CreateByFormAndLayoutInfoResult {
}
