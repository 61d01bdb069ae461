/*
 * Uses the custom NewsAdapter for its tab. A tap on an unread record asks the server to mark it
 * read, and a successful reply posts BooleanHolder(false) on the default EventBus. The detail
 * screen opens on every tap.
 */
package app.message.news;

import androidx.recyclerview.widget.RecyclerView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.NewsBean;

import org.greenrobot.eventbus.EventBus;

import app.base.ResponseObserver;
import app.model.holder.BooleanHolder;
import app.message.news.adapter.NewsAdapter;

public class NewsListFragment extends BaseNewsFragment {

    /**
     * A typed reference to the same adapter that createAdapter returns to the base class.
     */
    public NewsAdapter newsAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        newsAdapter = new NewsAdapter(getContext());
        newsAdapter.setOnNewsClickListener(new OnNewsClickListener() {
            @Override
            public void onNewsClick(NewsBean newsBean) {
                // Records already read skip the request. The null check covers a tap that arrives
                // before initData has created the view model.
                if (viewModel != null && !newsBean.isRead()) {
                    viewModel.markAsReadObservable(newsBean.getId()).subscribe(new ResponseObserver<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse response) {
                            super.onNext(response);
                            if (response.getSuccess()) {
                                EventBus.getDefault().post(new BooleanHolder(false));
                            }
                        }
                    });
                }
                // Runs without waiting for the mark-read reply, so the detail screen opens even if
                // that request fails.
                openDetail(newsBean);
            }
        });
        return newsAdapter;
    }

}
