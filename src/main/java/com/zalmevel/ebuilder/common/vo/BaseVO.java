/*
 * Serializable base for value objects that each build an entity of type T.
 */
package com.zalmevel.ebuilder.common.vo;

import java.io.Serializable;

public abstract class BaseVO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    abstract public T buildEntity();
}
