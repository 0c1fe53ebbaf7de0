/*
 * A mark set id with its opened flag, held here as text.
 */
package com.zalmevel.ebuilder.form.mark.vo;

import lombok.Data;

@Data
public class EbuilderCusMarkOpen {
    private Long id;

    private String opened;
}
