/*
 * Holds lat, lng and regCode, all as strings, for recommendations.
 */
package com.valdeza.ehealth.model.param;

public class RecommendRequest {
    public String lat;
    public String lng;
    public String regCode;
}
