/*
 * Shows a list of news records for one message type, leaving the adapter to each subclass.
 * initData creates the NewsViewModel and initView wires a vertical RecyclerView to the adapter
 * from createAdapter. Each resume calls loadNews with the "msg_type" argument. loadNews pushes the
 * returned records through updateAdapterData and shows or hides the empty view. It relies on
 * viewModel and emptyView already being set. openDetail is the shared route that subclasses use to
 * open a record's detail screen.
 */
package app.message.news;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.NewsBean;
import com.meltelix.platform.flyControl.net.bean.NewsInfo;
import com.meltelix.platform.flyControl.ui.message.MsgDetailActivity;

import java.util.List;

import app.base.ResponseObserver;
import app.ui.base.BaseFragment;
import app.message.news.adapter.NewsAdapter;
import app.util.SpStore;
import app.viewmodel.ViewModelKt;

public abstract class BaseNewsFragment extends BaseFragment {

    public NewsViewModel viewModel;
    /**
     * Kept as the general type so that updateAdapterData can choose how to replace the rows by
     * checking the adapter's runtime class.
     */
    public RecyclerView.Adapter adapter;
    public View emptyView;

    @Override
    public void initData() {
        viewModel = ViewModelKt.createViewModel(BaseNewsFragment.this, NewsViewModel.class);
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findView(R.id.info_listview);
        emptyView = findView(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = createAdapter());
    }

    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public void onResumed() {
        super.onResumed();
        // The fragment must be created with an arguments bundle, and its "msg_type" string is sent
        // as the news type on every resume.
        loadNews(getArguments().getString("msg_type"));
    }

    public void loadNews(String newsType) {
        // When no user is logged in, no request is made, and the list and empty view keep whatever
        // they last showed.
        if (!SpStore.instance.isLoggedIn()) {
            return;
        }
        viewModel.fetchNewsList(newsType).subscribe(new ResponseObserver<BaseResponse<NewsInfo>>() {
            @Override
            public void onNext(BaseResponse<NewsInfo> response) {
                super.onNext(response);
                List<NewsBean> records = response.getData().getRecords();
                updateAdapterData(records);
                // The list is replaced first, then the empty view is shown for a null or empty
                // page and hidden otherwise.
                if (records == null || records.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void updateAdapterData(List<NewsBean> records) {
        // A BaseQuickAdapter gets setList and a NewsAdapter gets setData. Any other adapter type
        // is left unchanged.
        if (adapter instanceof BaseQuickAdapter) {
            //noinspection unchecked
            ((BaseQuickAdapter<NewsBean, ?>) adapter).setList(records);
        } else if (adapter instanceof NewsAdapter) {
            ((NewsAdapter) adapter).setData(records);
        }
    }

    public void openDetail(NewsBean newsBean) {
        // The detail screen receives the title, a null second argument, the raw content and the
        // creation time.
        MsgDetailActivity.start(getActivity(),
                newsBean.getTitle(),
                null,
                newsBean.getContent(), newsBean.getCreateTime());
    }
}
