// Stand-in for the Baidu OCR SDK: the access token an initialisation would return (never issued here).
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
