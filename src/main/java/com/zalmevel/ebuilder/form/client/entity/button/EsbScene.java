package com.zalmevel.ebuilder.form.client.entity.button;

import lombok.Data;

@Data
public class EsbScene {
}
