/*
 * Starts the app config and dictionary requests on the IO scheduler; the observers cache the
 * results in SpStore, and nothing is returned.
 */
package app.dict;

import app.net.Api;

import androidx.lifecycle.ViewModel;

import io.reactivex.schedulers.Schedulers;

public final class ConfigViewModel extends ViewModel {

    public final void fetchConfig() {
        Api.INSTANCE.getService().appProfile().subscribeOn(Schedulers.io())
            .subscribe(new ServiceTelObserver());
    }

    public final void fetchDict() {
        Api.INSTANCE.getService().queryAllDictItems().subscribeOn(Schedulers.io())
            .subscribe(new DictObserver());
    }
}
