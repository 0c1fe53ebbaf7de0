/*
 * Returns the resource id of one security-level check, or the resource ids of a list of checks
 * joined by commas.
 */
package com.zalmevel.ebuilder.parameterassist.datasecurity.remote;

import com.zalmevel.datasecurity.entity.CheckResourceSeclevel;

import java.util.List;
import java.util.stream.Collectors;

public class DSRemotingService {
    public static String checkResourceSeclevel(CheckResourceSeclevel checkResourceSeclevel){
        return checkResourceSeclevel.getResourceid();
    }

    public static String checkResourceSeclevel(List<CheckResourceSeclevel> checkResourceSeclevel){
        // Ids are joined in list order. An empty list gives "", and a null list or element throws
        // a NullPointerException.
        return checkResourceSeclevel.stream().map(CheckResourceSeclevel::getResourceid).collect(Collectors.joining(","));
    }
}
