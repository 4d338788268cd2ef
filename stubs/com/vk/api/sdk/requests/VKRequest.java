// Stand-in for the VK SDK: an API method call with its parameters.
package com.vk.api.sdk.requests;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects an API method name and string parameters, with the version under "v".
 */
public class VKRequest<T> {
    private final String method;
    private final Map<String, String> params = new HashMap<>();

    public VKRequest(String method, String version) {
        this.method = method;
        params.put("v", version);
    }

    public VKRequest<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public VKRequest<T> addParam(String name, int value) {
        return addParam(name, String.valueOf(value));
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
