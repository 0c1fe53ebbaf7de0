// Stand-in for the platform's teams core: the long id generator bean, over the platform's distributed ids.
package com.zalmevel.teams.core.entity;

import org.springframework.stereotype.Component;

@Component
public class LongIdGenerator implements IdGenerator<Long> {

    @Override
    public Long generate() {
        return com.zalmevel.common.distribution.genid.IdGenerator.generate();
    }
}
