/*
 * Success and error callbacks, each receiving a BaseResponse plus untyped key and tag objects.
 */
package app.api.callback;

import app.api.model.BaseResponse;

public interface PairCallback {
    public void onSuccess(BaseResponse response, Object key, Object tag);

    public void onError(BaseResponse response, Object key, Object tag);
}
