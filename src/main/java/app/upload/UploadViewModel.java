/*
 * Wraps a local file as a multipart image part and uploads it. It returns an Observable that runs
 * on the IO scheduler and delivers on the main thread.
 */
package app.upload;

import app.net.Api;

import com.meltelix.platform.flyControl.base.BaseResponse;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;

public final class UploadViewModel extends ViewModel {
    public final Observable<BaseResponse<Object>> uploadImage(String path) {
        File file = new File(path);
        // The file is read only when the request is written, so a bad path surfaces in onError
        // rather than here.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        return Api.INSTANCE.getService().uploadImage(part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }
}
