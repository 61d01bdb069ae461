/*
 * Wraps the news endpoints of Api's service. Each call subscribes on the IO scheduler and delivers
 * results on the Android main thread. Most methods return the Observable so the fragment can
 * subscribe with its own observer. markAsRead instead subscribes itself, passing the result to
 * NoopConsumer.
 */
package app.message.news;

import androidx.lifecycle.ViewModel;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.MessageUnRead;
import com.meltelix.platform.flyControl.net.bean.NewsInfo;

import java.util.List;

import app.net.Api;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class NewsViewModel extends ViewModel {

    public final void markAsRead(String id) {
        // Fire-and-forget form of markAsReadObservable. The reply is passed to NoopConsumer and
        // nothing reacts to it.
        Api.INSTANCE.getService().markNewsAsRead(MapsKt.mapOf(new Pair<>("id", id))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NoopConsumer.instance);
    }

    public final Observable<BaseResponse<Object>> markAsReadObservable(String id) {
        return Api.INSTANCE.getService().markNewsAsRead(MapsKt.mapOf(new Pair<>("id", id))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<NewsInfo>> fetchNewsList(String newsType) {
        // Always asks for page 0 with a page size of 20, so callers get one page per call.
        return Api.INSTANCE.getService().listNews(MapsKt.mapOf(new Pair[]{new Pair<>("newsType", newsType), new Pair<>("pageNo", 0), new Pair<>("pageSize", 20)})).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<BaseResponse<List<MessageUnRead>>> fetchUnreadMessages() {
        return Api.INSTANCE.getService().unreadMessages().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // Ignores the result of a fire-and-forget request.
    public static final class NoopConsumer<T> implements Consumer<BaseResponse<Object>> {
        /**
         * A single shared raw instance, so every markAsRead call reuses it instead of allocating a
         * new consumer.
         */
        public static final NoopConsumer instance = new NoopConsumer<>();

        @Override
        public final void accept(BaseResponse<Object> it) {
        }
    }
}
