/*
 * Contract for a request source: URL, HTTP request, and parsing of response bytes.
 */
package com.ak.torch.base.data;

import com.ak.common.ActionResult;
import com.ak.http.HttpRequest;

public interface DataSource {
    ActionResult parse(byte[] data);
    String getUrl();
    HttpRequest getRequest();
}
