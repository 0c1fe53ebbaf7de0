package com.zalmevel.ebuilder.coms.ei.remote;

/** Publishing of e-builder applications (fills the ids of a component flush). */
public interface EbPublishServiceRemote {
}
