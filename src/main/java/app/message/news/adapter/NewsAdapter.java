/*
 * RecyclerView adapter over its own copy of the news records. Position 0 uses the header layout
 * and every other position uses the regular item layout. Binding sets the title color by read
 * state and attaches a click handler that calls OnNewsClickListener. NewsViewHolder.bind fills in
 * the text and image.
 */
package app.message.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.NewsBean;

import java.util.ArrayList;
import java.util.List;

import app.message.news.OnNewsClickListener;

public final class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

    public OnNewsClickListener listener;
    /**
     * setData fills this list by copying into it, so callers' lists are never held. Clicking reads
     * from this list.
     */
    public ArrayList<NewsBean> data = new ArrayList<>();

    public final OnNewsClickListener getListener() {
        return this.listener;
    }

    public final void setOnNewsClickListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    public final ArrayList<NewsBean> getData() {
        return this.data;
    }

    /**
     * Replaces every row and redraws the whole list, with no item-level change events.
     */
    public final void setData(List<? extends NewsBean> data) {
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 comes only from position 0 (see getItemViewType), so the first record is
        // drawn with the header layout.
        int itemRes = viewType == 1 ? R.layout.new_head_laytout : R.layout.adapter_info_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(itemRes, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder,int position) {
        View itemView = holder.itemView;
        // Both layouts must contain tv_title, and NewsViewHolder.bind also needs tv_date and
        // image_view.
        TextView tvTitle =itemView.findViewById(R.id.tv_title);
        itemView.setTag(this.data.get(position).getContent());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                OnNewsClickListener listener = NewsAdapter.this.getListener();
                if (listener != null) {
                    // The position is captured at bind time, so the click reports the record that
                    // was at that index when the row was bound.
                    listener.onNewsClick(NewsAdapter.this.getData().get(position));
                }
                // The title turns red_new at once as a local read mark, whatever the server later
                // replies.
                tvTitle.setTextColor(ContextCompat.getColor(NewsAdapter.this.getContext(),R.color.red_new));
            }
        });

        // Read rows use red_new and unread rows black. Both branches are needed because recycled
        // views keep the previous row's color.
        if (this.data.get(position).isRead()){
            tvTitle.setTextColor(ContextCompat.getColor(context,R.color.red_new));
        }else {
            tvTitle.setTextColor(ContextCompat.getColor(context,R.color.black));
        }
        holder.bind(this.data.get(position));
    }

    public final Context getContext() {
        return this.context;
    }
    public Context context;
    public NewsAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 1 for the first position and 2 for all others. For example, positions 0, 1 and 2
        // give 1, 2 and 2.
        return position == 0 ? 1 : 2;
    }

}
