// Stand-in for the platform's teams core: a bean that hands out unique ids (see LongIdGenerator).
package com.zalmevel.teams.core.entity;

public interface IdGenerator<T> {

    T generate();
}
