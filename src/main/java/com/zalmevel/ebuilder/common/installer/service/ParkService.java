/*
 * Declares park and unpark operations keyed by a string identifier.
 */
package com.zalmevel.ebuilder.common.installer.service;

public interface ParkService {
    void invokePark(String uni, boolean stop);

    void invokeUnPark(String uni);

    void park(String uni, Long maxMills);
}
