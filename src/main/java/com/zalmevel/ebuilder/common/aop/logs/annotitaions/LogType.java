/*
 * Names four log kinds: All, Exceptions, HttpParams and Params.
 */
package com.zalmevel.ebuilder.common.aop.logs.annotitaions;

public enum LogType {
    All, Exceptions, HttpParams, Params;
}
