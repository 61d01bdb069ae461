/*
 * Callback that NewsAdapter calls with the tapped record.
 */
package app.message.news;

import com.meltelix.platform.flyControl.net.bean.NewsBean;

public interface OnNewsClickListener {
    void onNewsClick(NewsBean newsBean);
}
