/*
 * Lists the four layout kinds stored in DefaultLayout; the lowercase constants make name() and
 * valueOf use lowercase text.
 */
package com.zalmevel.ebuilder.form.client.entity.layout.menu;

public enum  DefaultLayoutType {
    all,
    add,
    edit,
    view
}
