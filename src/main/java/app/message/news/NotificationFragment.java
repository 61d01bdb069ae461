/*
 * Shows a notification tab through an inline BaseQuickAdapter. Each row shows the record's type
 * text, its content with markup tags stripped, and its creation time. While binding an unread row,
 * the adapter posts BooleanHolder(true). A tap opens the detail screen, and for unread records it
 * requests mark-read; on success it posts BooleanHolder(false).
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

/**
 * Tab built on BaseQuickAdapter. It implements OnItemClickListener and passes itself to
 * setOnItemClickListener in createAdapter.
 */
public class NotificationFragment extends BaseNewsFragment implements OnItemClickListener {

    /**
     * Matches one angle-bracket tag at a time, so "<p>Hi <b>there</b></p>" becomes "Hi there".
     */
    public String tagPattern = "<[^>]*>";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The cast holds because the adapter built in createAdapter only holds NewsBean rows.
        NewsBean newsBean = (NewsBean) adapter.getItem(position);
        openDetail(newsBean);
        // The detail screen has already opened, so a failed mark-read leaves the record unread
        // without blocking navigation.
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
        BaseQuickAdapter<NewsBean, BaseViewHolder> adapter = new BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.adapter_nitific_item) {
            @Override
            public void convert(BaseViewHolder holder, NewsBean item) {
                if (!item.isRead()) {
                    // Posted on every bind of an unread row, so scrolling or a list refresh posts
                    // it again for the same record.
                    EventBus.getDefault().post(new BooleanHolder(true));
                }
                // The title slot shows the type's display text, not the record's title.
                holder.setText(R.id.tv_title, item.getNewsType_dictText());
                holder.setText(R.id.tv_content, item.getContent().replaceAll(tagPattern, ""));
                holder.setText(R.id.tv_time, item.getCreateTime());
            }
        };
        // The fragment itself handles taps, through onItemClick.
        adapter.setOnItemClickListener(this);
        return adapter;
    }

}
