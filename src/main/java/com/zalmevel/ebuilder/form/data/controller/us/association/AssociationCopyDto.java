package com.zalmevel.ebuilder.form.data.controller.us.association;

import lombok.Data;

/**
 * A request to copy a data association under another page name.
 */
@Data
public class AssociationCopyDto {

    /**
     * The association to copy; pageName is the name the copy gets.
     */
    private Long id;

    private String pageName;
}
