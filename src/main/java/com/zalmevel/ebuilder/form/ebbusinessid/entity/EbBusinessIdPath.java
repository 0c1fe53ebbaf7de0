package com.zalmevel.ebuilder.form.ebbusinessid.entity;

import lombok.Data;

@Data
public class EbBusinessIdPath {
}
