/*
 * Binds UavBean items into the adapter_uav_item layout, showing name, vendor and model with fixed
 * label prefixes. Taps on the delete view and the content view are routed to the adapter's
 * child-click handling.
 */
package app.uav;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.UavBean;

import com.chad.library.adapter.base.BaseQuickAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class UavAdapter extends BaseQuickAdapter<UavBean, BaseViewHolder> {
    public UavAdapter() {
        super(R.layout.adapter_uav_item, null);
    }

    @Override
    public void convert(BaseViewHolder holder, UavBean item) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(item, "item");
        holder.setText(R.id.tv_name, item.name);
        holder.setText(R.id.tv_vendor, "生产商：" + item.vendor);
        holder.setText(R.id.tv_model, "型号：" + item.model);
        int adapterPosition = holder.getAdapterPosition();
        // The child ids are registered before bindViewClickListener so that the holder wires
        // listeners for both views. This runs again on every bind.
        addChildClickViewIds(R.id.tv_delete);
        addChildClickViewIds(R.id.content_view);
        bindViewClickListener(holder, getDefItemViewType(adapterPosition));
    }
}
