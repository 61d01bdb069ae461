/*
 * Reads the serviceTel field from the app config response and stores it in SpStore.
 */
package app.dict;

import app.base.ResponseObserver;
import app.util.SpStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltelix.platform.flyControl.base.BaseResponse;

public final class ServiceTelObserver extends ResponseObserver<BaseResponse<JsonObject>> {
    @Override
    public void onNext(BaseResponse<JsonObject> t) {
        super.onNext(t);
        JsonObject data = t.getData();
        JsonElement element;
        String serviceTel;
        // A missing data object or field leaves the stored number unchanged. A JSON null or object
        // value makes getAsString throw.
        if (data != null && (element = data.get("serviceTel")) != null) {
            serviceTel = element.getAsString();
        } else {
            serviceTel = null;
        }
        if (serviceTel != null) SpStore.instance.setServiceTel(serviceTel);
    }
}
