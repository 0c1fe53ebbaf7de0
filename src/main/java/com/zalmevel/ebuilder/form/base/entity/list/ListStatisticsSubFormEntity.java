/*
 * An id with its content text, as a Lombok data holder.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import lombok.Data;

@Data
public class ListStatisticsSubFormEntity {

    private String content;
    private Long id;
}
