/*
 * Holds lat and lng from the constructor, with pageNum and pageSize for paging nearby results.
 */
package com.valdeza.ehealth.model.param;

public class NearByRequest {
    public int pageNum;
    public int pageSize;
    public double lat;
    public double lng;

    public NearByRequest(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
