package com.zalmevel.ebuilder.form.client.entity.esearch;

import lombok.Data;

@Data
public class EBESearchExtendObj {
}
