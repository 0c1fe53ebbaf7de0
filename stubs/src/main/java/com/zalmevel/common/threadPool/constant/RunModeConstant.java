// Stand-in for the platform's thread-pool library: the work queue of a pool.
package com.zalmevel.common.threadPool.constant;

public enum RunModeConstant {

    /** bounded ArrayBlockingQueue */
    ABQUEUE,
    /** bounded ArrayBlockingQueue; a full queue makes the submitter wait */
    ABQUEUE_BLOCK,
    /** LinkedBlockingQueue */
    LBQUEUE,
    /** SynchronousQueue (hand-off) */
    SYNQUEUE
}
