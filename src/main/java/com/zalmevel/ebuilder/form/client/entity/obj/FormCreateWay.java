/*
 * Four constants naming the ways an Obj can be created, held in Obj's formCreateWay field.
 */
package com.zalmevel.ebuilder.form.client.entity.obj;

public enum FormCreateWay {
    normalCreate, importCreate, thirdPartyImportCreate, customerservice
}
