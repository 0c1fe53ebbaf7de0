// Stand-in for the platform's thread-pool library: the work queue of a pool.
package com.zalmevel.common.threadPool.constant;

public class RunModeConstant {

    /** bounded ArrayBlockingQueue */
    public static final String ABQUEUE = "ABQUEUE";
    /** bounded ArrayBlockingQueue; a full queue makes the submitter wait */
    public static final String ABQUEUE_BLOCK = "ABQUEUE_BLOCK";
    /** LinkedBlockingQueue */
    public static final String LBQUEUE = "LBQUEUE";
    /** SynchronousQueue (hand-off) */
    public static final String SYNQUEUE = "SYNQUEUE";

    private RunModeConstant() {
    }
}
