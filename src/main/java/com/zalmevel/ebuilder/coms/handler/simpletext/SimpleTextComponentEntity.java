package com.zalmevel.ebuilder.coms.handler.simpletext;

import lombok.Data;

/** What the change log of a simple text component compares: its title and content. */
@Data
public class SimpleTextComponentEntity {

    private String title;

    private String content;
}
