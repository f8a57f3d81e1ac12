/*
 * Holds a teamId with its new teamName, teamImg and desp.
 */
package com.valdeza.ehealth.model.param;

public class TeamUpdateRequest {
    public String desp;
    public long teamId;
    public String teamName;
    public String teamImg;
}
