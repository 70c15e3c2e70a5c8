/*
 * A Volley string request whose priority can be set per request. Without a set priority it reports
 * IMMEDIATE, so Volley's priority-ordered queue serves it ahead of waiting lower-priority
 * requests.
 */
package fennolix.com.cpg;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class Request extends StringRequest {
    //custom class for StringRequest with priority support.
    public Request(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);


    }
    Priority mPriority;
    public void setPriority(Priority priority) {
        mPriority = priority;
    }
    @Override
    public Priority getPriority() {
        return mPriority == null ? Priority.IMMEDIATE : mPriority;
    }
}
