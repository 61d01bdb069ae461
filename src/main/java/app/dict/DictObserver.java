/*
 * Caches the dictionary response's data object as a JSON string in SpStore, where DictLoader later
 * parses it; a null data leaves the cache untouched.
 */
package app.dict;

import app.base.ResponseObserver;
import app.util.SpStore;

import com.google.gson.JsonObject;
import com.meltelix.platform.flyControl.base.BaseResponse;

public final class DictObserver extends ResponseObserver<BaseResponse<JsonObject>> {
    @Override
    public void onNext(BaseResponse<JsonObject> t) {
        super.onNext(t);
        if (t.getData() != null) SpStore.instance.setDictData(String.valueOf(t.getData()));
    }
}
