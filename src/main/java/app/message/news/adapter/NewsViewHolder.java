/*
 * Fills one news row: title and date text, plus a header image loaded with Glide, center-cropped
 * and given rounded corners. NewsAdapter creates it for each row and calls bind after setting the
 * title color.
 */
package app.message.news.adapter;

import app.net.Api;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.NewsBean;

import app.util.DisplayUtils;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public final class NewsViewHolder extends RecyclerView.ViewHolder {


    public NewsViewHolder(View view) {
        super(view);
    }

    public final void bind(NewsBean newsBean) {
        // These lookups run on every bind, and each view id must exist in both the header and the
        // item layout.
        TextView tvTitle = this.itemView.findViewById(R.id.tv_title);
        TextView tvDate = this.itemView.findViewById(R.id.tv_date);
        ImageView imageView = this.itemView.findViewById(R.id.image_view);
        // Only the text is set here. NewsAdapter has already colored the title by read state.
        tvTitle.setText(newsBean.getTitle());
        tvDate.setText(newsBean.getCreateTime());
        // headerImage is appended to a fixed base path. RoundedCorners receives 5 dp converted to pixels.
        Glide.with(this.itemView).load(Api.BASE_URL + "sys/common/static/" + newsBean.getHeaderImage())
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(
                        DisplayUtils.dpToPx(5.0F)))).into(imageView);
    }
}
