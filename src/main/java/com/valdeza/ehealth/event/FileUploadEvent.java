/*
 * Carries fileUrl, a single string, beyond what BaseEvent already holds.
 */
package com.valdeza.ehealth.event;

public class FileUploadEvent extends BaseEvent {
    public String fileUrl;
}
