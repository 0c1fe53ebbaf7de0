/*
 * Holds one classification string, with Lombok getter, setter, equals and toString.
 */
package com.zalmevel.ebuilder.form.datasecurity.classfication;

import lombok.Data;

@Data
public class ClassificationItem {

    private String classification;
}
