/*
 * Backs an AdapterView of picked files with a leading add cell: position 0 is always the add
 * button and position n shows files[n - 1], loaded from its local path with Glide. Clicks are
 * forwarded to the ImageActionListener, which must be set before the user taps, since neither
 * click handler checks it for null.
 */
package app.braterix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FileBean;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class PublishImageAdapter extends BaseAdapter {
    public ArrayList<FileBean> files;
    public Context context;
    public ImageActionListener listener;

    public PublishImageAdapter(Context context) {
        this.context = context;
        files = new ArrayList<>();
    }

    public void setFiles(ArrayList<FileBean> files) {
        // The adapter keeps its own list and copies the caller's entries into it, so later changes
        // to the passed list are not seen until setFiles is called again.
        this.files.clear();
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // one extra cell in front for the "add" button
        return files.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface ImageActionListener {
        void onAddClick();
        void onImageClick(String path);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(context);
        ImageViewHolder holder;
        // A recycled view may have been either the add cell or an image cell, so both branches
        // below reset the text visibility, the image and the click listeners each time.
        if (view == null) {
            holder = new ImageViewHolder();
            view = inflater.inflate(R.layout.homering_publish_addimg_item, viewGroup, false);
            holder.imageView = view.findViewById(R.id.im_view);
            holder.textView = view.findViewById(R.id.tv_text);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }
        // The add cell clears any image Glide loaded into a recycled view and removes the image
        // listener, so the whole cell, not the image, receives the tap.
        if (position == 0) {  //添加
            holder.textView.setVisibility(View.VISIBLE);
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setOnClickListener(null);
            holder.imageView.setClickable(false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.onAddClick();
                }
            });

        } else {
            // Shifted by one because the add cell occupies position 0.
            final String path = files.get(position - 1).getPath();
            holder.textView.setVisibility(View.GONE);
            // The cell-level listener left by a recycled add cell is removed so that tapping
            // outside the image does not trigger onAddClick.
            view.setOnClickListener(null);
            Glide.with(context).load(new File(path))
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onImageClick(path);
                }
            });
        }

        return view;
    }

    public class ImageViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
