/*
 * Wraps one feed record whose JSON payload is parsed lazily into a concrete Dynamic type chosen by
 * the type code, then cached for later calls.
 */
package com.valdeza.ehealth.model.entity.doctor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdeza.ehealth.model.entity.PerMindInfo;
import com.valdeza.ehealth.model.entity.PerRegistInfo;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.order.OrderDetail;

/**
 * 动态列表
 */
public class DynamicData {
    /**
     * 数据类型
     */
    public int type;

    /**
     * Json数据：根据类型不同，解析为不同的对象
     *
     * 1000106：OrderDetail
     * 1000107：News
     * 4004：PerMindInfo
     * 1000111：PerRegistInfo
     */
    public String dataInfo;

    private Dynamic data;

    public DynamicData() {
    }

    public Dynamic getData() {
        if(data != null){
            return data;
        }

        // Unknown type codes leave data null, so each later call tries again and still returns
        // null; a known code is parsed once and reused.
        Gson gson = new Gson();
        if (type == 1000106) {
            data = gson.fromJson(dataInfo, new TypeToken<OrderDetail>() {
            }.getType());
        } else if (type == 1000107) {
            data = gson.fromJson(dataInfo, new TypeToken<News>() {
            }.getType());
        } else if (type == 4004) {
            data = gson.fromJson(dataInfo, new TypeToken<PerMindInfo>() {
            }.getType());
        } else if (type == 1000111) {
            data = gson.fromJson(dataInfo, new TypeToken<PerRegistInfo>() {
            }.getType());
        }
        return data;

    }

    public long getDoctorId(){
        // Reads only the cached object and never parses, so it returns 0 until getData has
        // produced a non-null result.
        if(data == null){
            return 0;
        }else{
            return data.getDoctorId();
        }
    }
}
