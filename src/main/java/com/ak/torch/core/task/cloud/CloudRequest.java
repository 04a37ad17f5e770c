package com.ak.torch.core.task.cloud;

import org.json.JSONObject;

/**
 * Cloud请求
 */
public final class CloudRequest extends JSONObject {

}
