package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.ext;

/** Gives the key under which a field's value stands in the rows of a dataset. */
public interface DataKeyProvider {
}
