/*
 * Holds a set of moodIds for a family member; the Set keeps each id once.
 */
package com.valdeza.ehealth.model.param;

import java.util.Set;

public class MotionAddRequest {
    public Set<Long> moodIds;
    public long familyId;

    public MotionAddRequest(long familyId) {
        this.familyId = familyId;
    }
}
