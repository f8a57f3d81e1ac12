/*
 * Common contract for feed entries: each reports the doctor id it concerns.
 */
package com.valdeza.ehealth.model.entity.doctor;

/**
 * 动态列表 模型数据
 */

public interface Dynamic {

    long getDoctorId();
}
