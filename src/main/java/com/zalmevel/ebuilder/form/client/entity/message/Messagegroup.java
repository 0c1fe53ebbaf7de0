package com.zalmevel.ebuilder.form.client.entity.message;

import lombok.Data;

@Data
public class Messagegroup {
}
