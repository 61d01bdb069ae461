/*
 * Shows one flight plan. initView reads the plan and the "approve_status" dictionary items, and
 * initData binds the plan's fields to the views. The safety agreement image is loaded from
 * fileBaseUrl plus its stored name, and tapping it opens a preview. The drones come from the
 * dictionary text or from the raw comma list, one labelled row each. The title bar's right action
 * dials the service number once CALL_PHONE is granted. The zone row opens the fly zone map with
 * the plan's extents.
 */
package com.meltelix.platform.flyControl.ui.braterix;

import app.net.Api;
import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.DictBean;
import com.meltelix.platform.flyControl.net.bean.BrateRix;
import com.meltelix.platform.flyControl.ui.flyzone.FlyZoneMapActivity;
import com.meltelix.platform.flyControl.view.TitleBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.base.ResponseObserver;
import app.ui.base.BaseActivity;
import app.dict.DictLoader;
import app.braterix.ui.ImagePreviewKt;
import app.util.DisplayUtils;
import app.util.SpStore;
import app.toast.ToastKt;
import app.ui.rounded.RoundedDrawable;

import java.util.Arrays;
import java.util.List;

/**
 * Shows one flight plan passed in as the serializable "BrateRix" extra. The approval status picks
 * which banner is shown.
 */
public class PlanDetailActivity extends BaseActivity {

    public String baseUrl = Api.BASE_URL;
    public BrateRix plan;

    /**
     * Base for stored files: Api.BASE_URL + "sys/common/static/". The safety agreement name is
     * appended to it both for loading and for the preview.
     */
    public String fileBaseUrl = baseUrl+"sys/common/static/";
    public List<DictBean> approveStatusDicts;

    @Override
    public int getLayoutId() {
        return R.layout.activity_plan_detail;
    }

    @Override
    public void initView() {
        // If the extra is absent, plan is null and initData skips every binding. The zone click
        // still reads plan in showFlyZone.
        plan = (BrateRix) getIntent().getExtras().getSerializable("BrateRix");
        approveStatusDicts = DictLoader.loadDictItems("approve_status");
    }

    @Override
    public void initData() {
        findViewById(R.id.ll_zone).setOnClickListener((v)->showFlyZone(v));
        ((TitleBar)findViewById(R.id.title_bar)).setOnRightActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty stored service number makes the tap do nothing.
                String servicePhone = SpStore.instance.getServiceTel();
                if (TextUtils.isEmpty(servicePhone)) {
                    return;
                }
                callPhone(servicePhone);
            }
        });

        TextView tvStatus = findViewById(R.id.tv_show_info);
        TextView tv_create_time = findViewById(R.id.tv_create_time);
        TextView   tv_fly_pro = findViewById(R.id.fly_pro);
        TextView    tv_fly_adress = findViewById(R.id.tv_adress);
        TextView tv_fly_reason = findViewById(R.id.tv_reson);
        TextView   tv_fly_time = findViewById(R.id.fly_time);
        RecyclerView fly_aircraft = findViewById(R.id.fly_aircraft);
        fly_aircraft.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        TextView tv_flyer = findViewById(R.id.tv_flyer);
        TextView   tvstate = findViewById(R.id.tv_state);

        ImageView ivSafeProduce = findViewById(R.id.iv_cover);

        View endtime_view= findViewById(R.id.endtime_view);//结束时间
        View fail_view= findViewById(R.id.fail_view);//驳回view
        TextView  tv_ent_time = findViewById(R.id.tv_ent_time);//结束时间
        TextView  tv_reson_detail = findViewById(R.id.tv_reson_detail);//拒绝原因详情
        if (plan!= null) {
            tv_fly_pro.setText(plan.getFlyAreaLocate());
            // Loads the agreement image center-cropped with 5 dp rounded corners.
            Glide.with(this)
                    .load(fileBaseUrl+plan.getSafetyAgreement() )
                    .apply(new RequestOptions().transform(new CenterCrop(),new RoundedCorners(DisplayUtils.dpToPx(5.0F)))
            ).into(ivSafeProduce);
            ivSafeProduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePreviewKt.previewImage(PlanDetailActivity.this,fileBaseUrl+plan.getSafetyAgreement());
                }
            });
            tv_create_time.setText(plan.getCreateTime());
            tv_fly_adress.setText(plan.getFlyAreaExtent_dictText());

            // Prefers the dictionary text of the drones. If that is null or empty, it falls back
            // to the raw drones string with one trailing comma removed, so "A,B," becomes "A,B"
            // and gives two rows.
            String drone = plan.getDrones_dictText();
            if(drone != null && drone.length()!=0){
            }else{
                drone = plan.getDrones();
                if (drone.endsWith(",")) drone = drone.substring(0, drone.length()-1);
            }

            List<String> droneList = Arrays.asList(drone.split(","));
            BaseQuickAdapter<String,BaseViewHolder> droneAdapter = new BaseQuickAdapter<String,BaseViewHolder>(R.layout.plan_uav_item,droneList) {
                @Override
                public void convert(BaseViewHolder helper, String item) {
                    // Labels rows by their 1-based adapter position, so the first row reads "飞行器1"
                    // and the item text is the drone type.
                    helper.setText(R.id.uav_name,"飞行器"+(helper.getAdapterPosition()+1));
                    helper.setText(R.id.uav_type,item);
                }
            };
            fly_aircraft.setAdapter(droneAdapter);
            // Shows only the reason's dictionary text when the free-text reason is empty.
            // Otherwise it shows the dictionary text + "," + the free text.
            tv_fly_reason.setText(TextUtils.isEmpty(plan.getFlyReasonOther())?plan.getFlyReason_dictText():plan.getFlyReason_dictText()+","+plan.getFlyReasonOther());
            tv_flyer.setText(plan.getCreateBy_dictText());
            tv_fly_time.setText(plan.getFlyStartTime());
            // Linear search for the dictionary entry whose value equals the status. The first
            // match sets the state text; no match leaves the view as the layout set it.
            for (int i = 0; i < approveStatusDicts.size(); i++) {
                if (approveStatusDicts.get(i).value.equals(plan.getApprovalStatus())) {
                    tvstate.setText(approveStatusDicts.get(i).text);
                    break;
                }
            }
            //待审核
            if(plan.getApprovalStatus().equals("new")){
                // Pending ("new") plans get the 24-hour notice in orange on a pale orange
                // background. The end time and rejection views are left as the layout set them.
                tvStatus.setText("提示:审核结果将在24小时内反馈");
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(Color.parseColor("#e15e26"));
                RoundedDrawable.Builder builder = new RoundedDrawable.Builder();
                builder.setSolidColor(Color.parseColor("#FFFFECE4"));
                tvStatus.setBackground(builder.build());
            }
            // The three status checks are separate ifs, so any other status changes no banner.
            // getApprovalStatus must be non-null here because equals is called on it.
            if(plan.getApprovalStatus().equals("pass")){//通过
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("审核通过飞行愉快");
                RoundedDrawable.Builder builder = new RoundedDrawable.Builder();
                builder.setSolidColor(Color.parseColor("#FFEAFFE0"));
                tvStatus.setBackground(builder.build());
                endtime_view.setVisibility(View.VISIBLE);
                // For approved plans, the shown end time is the plan's update time.
                tv_ent_time.setText(plan.getUpdateTime());
                tvStatus.setTextColor(Color.parseColor("#51C319"));
            }
            // Rejected plans show the update time as the end time and open the rejection panel
            // with the reply.
            if(plan.getApprovalStatus().equals("reject")){//驳回
                tvStatus.setText("非常抱歉，您的飞行计划被驳回！");
                endtime_view.setVisibility(View.VISIBLE);
                tv_ent_time.setText(plan.getUpdateTime());
                fail_view.setVisibility(View.VISIBLE);
                // "无" is shown when the reply is null or empty.
                String rejectReason = "无";
                if (plan.getReply()!=null&&plan.getReply().length()!=0)
                    rejectReason = plan.getReply();
                tv_reson_detail.setText(rejectReason);
            }
        }
    }

    private void showFlyZone(View view) {
        // Passes the plan's zoneExtent and its fly area extent to the map launcher.
        FlyZoneMapActivity.Launcher.launch(this, plan.zoneExtent,plan.getFlyAreaExtent());
    }

    public void callPhone(String phone) {
        // RxPermissions asks for CALL_PHONE. When granted, the dialer opens with the number
        // prefilled through a "tel:" uri; otherwise a toast asks the user to enable the
        // permission.
        new RxPermissions(this)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isGranted) {
                        super.onNext(isGranted);
                        if (isGranted) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + phone);
                            intent.setData(data);
                            startActivity(intent);
                        } else {
                            ToastKt.showToast("请开启拨打电话权限");
                        }
                    }
                });
    }
}
