package com.zalmevel.ebuilder.page.api.rest;

import lombok.Data;

@Data
public class PageRest {
    // AUTOFILLED

}
