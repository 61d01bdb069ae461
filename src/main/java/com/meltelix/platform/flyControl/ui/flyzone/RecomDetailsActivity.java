/*
 * Shows the details of one flying zone, which arrives in the launching intent under "FlyZone". The
 * screen has an image carousel with a dot indicator, the zone's name, location, distance and type
 * badge, and restriction lines that appear only when their data is present. initView must run
 * before initData, because initData fills imageUrls, and the pager adapter and indicator read that
 * list. The create-plan button checks login and pilot verification before it opens plan creation.
 * The map button opens the zone on a map.
 */
package com.meltelix.platform.flyControl.ui.flyzone;

import app.net.Api;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.net.bean.UserInfo;
import com.meltelix.platform.flyControl.ui.braterix.PlanAddActivity;
import com.meltelix.platform.flyControl.ui.identity.UserIdentityActivity;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;

import app.ui.base.BaseActivity;
import app.ui.rounded.RoundedDrawable;
import app.braterix.ui.ImagePreviewKt;
import app.util.DisplayUtils;
import app.util.SpStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
类说明：推荐飞行区域详情
 */
public class RecomDetailsActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager viewPager;
    public ImagePagerAdapter pagerAdapter;
    public LinearLayout indicatorLayout;
    public FlyZone flyZone;
    /**
     * Each relative image name from the zone is appended to this prefix, so "a.jpg" becomes
     * Api.BASE_URL + "sys/common/static/a.jpg".
     */
    public String imageBaseUrl = Api.BASE_URL + "sys/common/static/";
    public List<String> imageUrls;
    /**
     * zoneBackgrounds, zoneTextColors, zoneTypes and zoneLabels are indexed together: the position
     * of the zone's type in zoneTypes picks the label, the badge background and the text color.
     */
    public int[] zoneBackgrounds = {R.drawable.fly_bg_01, R.drawable.fly_bg_02, R.drawable.fly_bg_03};
    public int[] zoneTextColors = {R.color.fly_tv_01, R.color.fly_tv_02, R.color.fly_tv_03};
    public String[] zoneTypes = {"flyable_area", "limit_fly_area", "no_fly_area"};
    public String[] zoneLabels = {"可飞行区", "限飞行区", "禁飞行区"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_recom_details;
    }

    /**
     * Only the list is created here; initData fills it and then builds the adapter and dots from
     * it.
     */
    @Override
    public void initView() {
        //图片轮播
        imageUrls = new ArrayList<>();
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // The zone is read as a Serializable under "FlyZone", and onClick passes the same object
        // on to PlanAddActivity under that key.
        flyZone = (FlyZone) bundle.getSerializable("FlyZone");
        if (flyZone != null && flyZone.getImages() != null) {
            // The image field is a comma-separated list, so "a.jpg,b.jpg" yields two full URLs in
            // that order.
            List<String> items = Arrays.asList(flyZone.getImages().split(","));
            for (String item : items) {
                imageUrls.add(imageBaseUrl + item);
            }
        }

        //设置圆角背景色
        View bottomView = findViewById(R.id.bottom_view);
        RoundedDrawable.Builder bottomViewBuilder = new RoundedDrawable.Builder();
        bottomViewBuilder.setSolidColor(Color.WHITE);
        // Only the first two of the four side radii are 12 dp, so the other two sides keep square
        // corners.
        bottomViewBuilder.setSideRadii(new float[]{DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(12),
                0, 0});
        bottomView.setBackground(bottomViewBuilder.build());
        TextView locationText = findViewById(R.id.tv_local);
        //位置信息
        locationText.setText(flyZone.getLocate());
        TextView createPlanButton = findViewById(R.id.tv_btn);
        RoundedDrawable.Builder buttonBuilder = new RoundedDrawable.Builder();
        buttonBuilder.setFillColors(new int[]{Color.parseColor("#5EA4F8"), Color.parseColor("#4D82F5")});
        buttonBuilder.setCornerRadius(DisplayUtils.dpToPx(8));
        createPlanButton.setBackground(buttonBuilder.build());
        //飞行区域说明
        TextView zoneType = findViewById(R.id.zone_type);
        // index stays 0 when the zone type is null or matches no entry, so such zones get the
        // flyable label and style. Calling equals on zoneTypes[i] keeps a null type from throwing.
        int index = 0;
        for (int i = 0; i < zoneTypes.length; i++) {
            if (zoneTypes[i].equals(flyZone.getZoneType())) {
                index = i;
                break;
            }
        }
        zoneType.setText(zoneLabels[index]);
        zoneType.setBackgroundResource(zoneBackgrounds[index]);
        zoneType.setTextColor(ContextCompat.getColor(this, zoneTextColors[index]));
        // Index 2 is "no_fly_area", so the plan button is hidden for no-fly zones and onClick's
        // tv_btn branch is never reached for them.
        if (index == 2) { //禁飞行区隐藏创建飞行计划按钮
            createPlanButton.setVisibility(View.GONE);
        }

        createPlanButton.setOnClickListener(this);
        TextView nameTv = findViewById(R.id.name_tv);
        nameTv.setText(flyZone.getName());

        // One builder is reused for all restriction lines. Each line is shown only when its value
        // is present and is hidden otherwise.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        //围栏原因
        TextView limit_reason = findViewById(R.id.tv_reason);
        if (!TextUtils.isEmpty(flyZone.getReason())) {
            limit_reason.setVisibility(View.VISIBLE);
            spannableStringBuilder.append(String.format("围栏原因：%s", flyZone.getReason()));
            // Offset 5 is the length of the five-character label "围栏原因：", so only the value is
            // colored. For reason "军事" the text has length 7 and the span covers 5 to 7.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black01)), 5, spannableStringBuilder.length(), Spanned.SPAN_COMPOSING);
            limit_reason.setText(spannableStringBuilder);
        } else {
            limit_reason.setVisibility(View.GONE);
        }
        TextView uav_time = findViewById(R.id.uav_time);
        if (!TextUtils.isEmpty(flyZone.getStartTime()) && !TextUtils.isEmpty(flyZone.getEndTime())) {
            uav_time.setVisibility(View.VISIBLE);
            // clear() and clearSpans() drop the previous line's text and color span, so each line
            // starts from an empty builder before its own label is appended.
            spannableStringBuilder.clear();
            spannableStringBuilder.append(String.format("限飞时间：%s", flyZone.getStartTime() + " ~ " + flyZone.getEndTime()));
            spannableStringBuilder.clearSpans();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black01)), 5, spannableStringBuilder.length(), Spanned.SPAN_COMPOSING);
            uav_time.setText(spannableStringBuilder);
        } else {
            uav_time.setVisibility(View.GONE);
        }
        TextView uav_type = findViewById(R.id.uav_type);
        if (!TextUtils.isEmpty(flyZone.getLimitUavTypes())) {
            uav_type.setVisibility(View.VISIBLE);
            spannableStringBuilder.clear();
            spannableStringBuilder.append(String.format("限飞机型：%s", flyZone.getLimitUavTypes()));
            spannableStringBuilder.clearSpans();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black01)), 5, spannableStringBuilder.length(), Spanned.SPAN_COMPOSING);
            uav_type.setText(spannableStringBuilder);
        } else {
            uav_type.setVisibility(View.GONE);
        }
        TextView altitude = findViewById(R.id.tv_height);
        // The height line appears only for positive heights, formatted as whole meters: 120
        // becomes "限飞高度：120米".
        if (flyZone.getLimitFlyHeight() > 0) {
            altitude.setVisibility(View.VISIBLE);
            spannableStringBuilder.clear();
            spannableStringBuilder.append(String.format("限飞高度：%d米", flyZone.getLimitFlyHeight()));
            spannableStringBuilder.clearSpans();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black01)), 5, spannableStringBuilder.length(), Spanned.SPAN_COMPOSING);
            altitude.setText(spannableStringBuilder);
        } else {
            altitude.setVisibility(View.GONE);
        }
        TextView limit_fly_count = findViewById(R.id.tv_count);
        if (!TextUtils.isEmpty(flyZone.getLimitFlyUavCount())) {
            limit_fly_count.setVisibility(View.VISIBLE);
            spannableStringBuilder.clear();
            spannableStringBuilder.append(String.format("限飞数量：%s", flyZone.getLimitFlyUavCount()));
            spannableStringBuilder.clearSpans();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black01)), 5, spannableStringBuilder.length(), Spanned.SPAN_COMPOSING);
            limit_fly_count.setText(spannableStringBuilder);
        } else {
            limit_fly_count.setVisibility(View.GONE);
        }

        TextView distanceText = findViewById(R.id.distance);
        // The raw distance in meters is turned into a display string by formatDistance.
        distanceText.setText(formatDistance(flyZone.getDistance()));
        indicatorLayout = findViewById(R.id.viewp_point);
        viewPager = findViewById(R.id.vp_view);
        pagerAdapter = new ImagePagerAdapter(RecomDetailsActivity.this);
        viewPager.setAdapter(pagerAdapter);
        // Only page selection is handled, and it redraws the dots with the new page selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                //设置底部小点选中状态
                updateIndicator(i);
            }
        });

        //有图片时隐藏占位图
        if (imageUrls.size() != 0) {
            // With images, the placeholder is hidden and the dots are drawn with the first one
            // selected. With no images, the placeholder stays and no dots are drawn.
            findViewById(R.id.temp_ima).setVisibility(View.GONE);
            updateIndicator(0);
        }

        //查看地图
        TextView button = findViewById(R.id.tv_view_map);
        button.setOnClickListener(this);
    }

    //超过1000米时以千米显示
    public final String formatDistance(double distance) {
        // Above 1000 the distance is shown in kilometers with one decimal (2345 gives "2.3千米").
        // Below 1000 the fraction is truncated (999.7 gives "999米"). Exactly 1000 reaches the last
        // branch and prints the double as is, "1000.0米".
        String string;
        if (distance > 1000) {
            string = String.format("%.1f千米", distance / 1000);
        } else if (distance < 1000) {
            string = String.valueOf((int) distance) + "米";
        } else {
            string = distance + "米";
        }
        return string;
    }

    public final void updateIndicator(final int currentItem) {
        // Every call rebuilds all the dots: existing children are removed, then one 6 dp dot is
        // added per image, with the dot at currentItem in the selected drawable. With three images
        // and currentItem 1, the middle dot is selected.
        if (indicatorLayout != null && indicatorLayout.getChildCount() != 0) {
            indicatorLayout.removeAllViews();
        }
        for (int i = 0; i < imageUrls.size(); i++) {
            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(6));
            view.setLayoutParams(params);
            // The margin still takes effect after setLayoutParams because the view holds this same
            // params object, which leaves a 10 dp gap after each dot.
            params.setMargins(0, 0, DisplayUtils.dpToPx(10), 0);
            if (currentItem == i) {
                //设置小圆点的背景色
                view.setBackgroundResource(R.drawable.view_pager_help_def);
            } else view.setBackgroundResource(R.drawable.view_pager_help);
            indicatorLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_btn) {//创建飞行计划
            Intent intent = null;
            // A user who is not logged in is sent to code login. A logged-in user whose stored
            // info says the pilot is unverified is sent to identity verification. Both redirects
            // return early, so intent is always still null at the check below.
            if (!SpStore.instance.isLoggedIn()) {
                intent = new Intent(RecomDetailsActivity.this, VerifyCodeLoginActivity.class);
                startActivity(intent);
                return;
            } else {
                UserInfo userInfo = SpStore.instance.getUserInfo();
                if (userInfo != null && !userInfo.pilotIsVerified) {
                    intent = new Intent(RecomDetailsActivity.this, UserIdentityActivity.class);
                    startActivity(intent);
                    return;
                }
            }
            // This is reached when the user is logged in and either the user info is null or the
            // pilot is verified. The zone is forwarded to plan creation.
            if (intent == null) {
                intent = new Intent(RecomDetailsActivity.this, PlanAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("FlyZone", flyZone);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (id == R.id.tv_view_map) {//查看地图
            // The map screen receives the zone's extent and id.
            FlyZoneMapActivity.Launcher.start(RecomDetailsActivity.this, flyZone.getZoneExtent(), flyZone.getId());
        }
    }

    public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter implements View.OnClickListener{
        public Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Every page object is the ImageView returned by instantiateItem, so this cast holds,
            // and isViewFromObject can compare by identity.
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            // The URL is stored as the tag so onClick can find the page's position. indexOf
            // returns the first match, so a duplicated URL opens the preview at its first
            // occurrence.
            imageView.setTag(imageUrls.get(position));
            imageView.setOnClickListener(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Glide shows home_13 until the image loads, and the load is tied to this activity.
            Glide.with(RecomDetailsActivity.this)
                    .load(imageUrls.get(position))
                    .placeholder(R.mipmap.home_13)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            ImagePreviewKt.previewImages(RecomDetailsActivity.this, imageUrls ,imageUrls.indexOf(tag));
        }
    }
}
