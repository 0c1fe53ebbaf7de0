package com.zalmevel.ebuilder.common.vo;

import lombok.Data;

@Data
public class Pagination {
}
