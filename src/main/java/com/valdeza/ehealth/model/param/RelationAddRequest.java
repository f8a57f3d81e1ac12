/*
 * Holds an account list added to groupId with an int opType.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class RelationAddRequest {
    public List<String> accounts;
    public String groupId;
    public int opType;
}
