/*
 * Shows a policy tab through an inline BaseQuickAdapter. Each row shows the title, the content
 * with markup tags stripped, and the creation time. A tap opens the detail screen. For an unread
 * record, it also requests mark-read, and on success it posts BooleanHolder(false). Unlike
 * NotificationFragment, binding posts no event.
 */
package app.message.news;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.NewsBean;

import org.greenrobot.eventbus.EventBus;

import app.base.ResponseObserver;
import app.model.holder.BooleanHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class PolicyFragment extends BaseNewsFragment implements OnItemClickListener {

    /**
     * Removes each angle-bracket tag, so "<p>Rule</p>" is shown as "Rule".
     */
    public String tagPattern = "<[^>]*>";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Safe to cast because this fragment's adapter is typed to NewsBean.
        NewsBean newsBean = (NewsBean) adapter.getItem(position);
        openDetail(newsBean);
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

    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Uses the policy row layout, which must provide tv_title, tv_content and tv_time.
        BaseQuickAdapter<NewsBean, BaseViewHolder> adapter = new BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.adapter_policy_item) {
            @Override
            public void convert(BaseViewHolder holder, NewsBean item) {
                holder.setText(R.id.tv_title, item.getTitle());
                holder.setText(R.id.tv_content, item.getContent().replaceAll(tagPattern, ""));
                holder.setText(R.id.tv_time, item.getCreateTime());
            }
        };
        adapter.setOnItemClickListener(this);
        return adapter;
    }
}
