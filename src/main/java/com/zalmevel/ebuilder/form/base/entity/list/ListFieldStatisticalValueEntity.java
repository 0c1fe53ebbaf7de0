/*
 * Declares no fields or methods; instances carry only their type.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

public class ListFieldStatisticalValueEntity {
}
