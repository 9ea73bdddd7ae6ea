/*
 * Gathers six string values through setters and serializes them into one JSON object on toString,
 * under the keys api_code, swift_number, is_compress, is_encrypt, sign and param.
 */
package com.fennono.mobile.net;

import org.json.JSONObject;

public class RequestBody {

    /**
     * The same object is reused by every toString call, and each call overwrites the previous
     * values.
     */
    private final JSONObject json;

    private String swiftNumber;

    private String apiCode;

    private String sign;

    private String param;

    private String isCompress;

    private String isEncrypt;

    public RequestBody() {
        json = new JSONObject();
    }

    public void setSwiftNumber(String swiftNumber) {
        this.swiftNumber = swiftNumber;
    }

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setCompress(String isCompress) {
        this.isCompress = isCompress;
    }

    public void setEncrypt(String isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    @Override
    public String toString() {
        // In org.json, putting a null value removes the key, so a field never set is left out of
        // the output. null is returned only if a put throws.
        try {
            this.json.put("api_code", this.apiCode);
            this.json.put("swift_number", this.swiftNumber);
            this.json.put("is_compress", this.isCompress);
            this.json.put("is_encrypt", this.isEncrypt);
            this.json.put("sign", this.sign);
            this.json.put("param", this.param);
            return this.json.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
