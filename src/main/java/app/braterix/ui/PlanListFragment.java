/*
 * Shows one list of flight plans filtered by approval status, chosen by the integer type argument.
 * initData reads type and creates the view model, then loadPlans fetches the first page for
 * statuses[type], fills the adapter, toggles the empty view and posts the count on the EventBus;
 * onResumed reloads the same way. Item taps open the detail screen; taps on the takeoff or landing
 * button pass a flight-window check, then a confirmation dialog, then the report call, and a
 * successful report reloads the list. For the approved list, plans starting in the future are also
 * added to the device calendar once permission is granted.
 */
package app.braterix.ui;

import app.net.Api;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.BrateRix;
import com.meltelix.platform.flyControl.net.bean.BrateRixResult;
import com.meltelix.platform.flyControl.ui.braterix.PlanDetailActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;

import app.base.ResponseObserver;
import app.dict.DictLoader;
import app.model.holder.SizeHolder;
import app.toast.ToastKt;
import app.ui.base.BaseFragment;
import app.viewmodel.ViewModelKt;
import app.calendar.CalendarHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PlanListFragment extends BaseFragment {

    public ImageView emptyView;
    /**
     * Index into statuses: 0 NEW, 1 PASS, 2 REJECT, 3 REPEAL; it stays 0 when no arguments are
     * set, and any value outside 0 to 3 makes loadPlans throw ArrayIndexOutOfBoundsException.
     */
    public int type;
    public String baseUrl = Api.BASE_URL;

    public BrateRixViewModel viewModel;
    /**
     * Approval status values sent to the server, ordered to match type.
     */
    public String[] statuses={"NEW", "PASS","REJECT","REPEAL"};

    public PlanListFragment() {
    }


    public static int getType(PlanListFragment fragment){
        return fragment.type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fly_plan_fragment;
    }

    @Override
    public void initData() {
        DictLoader.loadDictItems("approve_status");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without "type" shows the NEW
            // list.
            type = bundle.getInt("type");
        }
        // viewModel must be set before loadPlans; the load's callback also writes to adapter and
        // emptyView, which initView creates.
        viewModel = ViewModelKt.createViewModel(this,BrateRixViewModel.class);
        loadPlans();
    }

    public BaseQuickAdapter adapter;

    public static BaseQuickAdapter getAdapter(PlanListFragment fragment){
        return fragment.adapter;
    }


    @Override
    public void initView() {
        emptyView = findView(R.id.em_view);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new BrateRixAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Intent intent = new Intent(getActivity(),PlanDetailActivity.class);

                Bundle bundle = new Bundle();
                // The tapped plan is passed to the detail screen as a Serializable under the key
                // "BrateRix".
                bundle.putSerializable("BrateRix",(BrateRix)adapter.getData().get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                BrateRix plan = (BrateRix) adapter.getData().get(position);
                long startTime = parseFlyTime(plan.getFlyStartTime());
                long endTime = parseFlyTime(plan.getFlyEndTime());
                // parseFlyTime returns 0 for any time not in the future, which drives these
                // branches. Start ahead: now < startTime, so the not-yet toast shows. Start passed
                // and end ahead: startTime is 0 and endTime is in the future, so the buttons act.
                // End passed: endTime is 0, the middle test fails and the expired toast shows. A
                // null or unparseable start also yields 0 and counts as passed.
                if (System.currentTimeMillis() < startTime){
                    ToastKt.showToast("未到飞行时间");
                    return;
                }else if (System.currentTimeMillis() > startTime && System.currentTimeMillis() < endTime){
                    // 到了飞行时间
                    switch (view.getId()) {
                        case R.id.fly_takeoff:
                            // 确认起飞
                            startTakeoff(PlanListFragment.this, plan.getId());
                            break;
                        case R.id.fly_landing:
                            // 确认降落
                            startLanding(PlanListFragment.this, plan.getId());
                            break;
                    }
                }else {
                    ToastKt.showToast("超出飞行时间，无法完成报备");
                    return;
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Reloading on every resume refreshes the list after returning from the detail screen or
        // from another app.
        loadPlans();
    }

    public void addPlansToCalendar(List<BrateRix> plans){
        // The permission request and the calendar writes need an attached fragment and a context,
        // so a load that finishes after the fragment has left does nothing here.
        if (!isAdded() || isDetached()){
            return;
        }
        new RxPermissions(this)
                .request(Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR)
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean granted) {
                        super.onNext(granted);
                        // The single result is true only if both calendar permissions were
                        // granted; when refused, no reminders are added and nothing is shown.
                        if (granted){
                            for (BrateRix plan: plans){
                                long timeStamp = parseFlyTime(plan.getFlyStartTime());
                                // A timestamp of 0 means the start time is missing, unparseable or
                                // already passed, so only upcoming flights get a reminder.
                                if (timeStamp > 0){
                                    CalendarHelper.addReminderEvent(getContext(), "飞行计划"  +plan.getId(), plan.getFlyAreaExtent_dictText(), timeStamp, 2);
                                }
                            }
                        }
                    }
                });
    }


    public final void loadPlans() {
        viewModel.fetchFlyPlans(statuses[type]).subscribe(new ResponseObserver<BaseResponse<BrateRixResult>>() {
            @Override
            public void onNext(BaseResponse<BrateRixResult> brateRixResultBaseResponse) {
                super.onNext(brateRixResultBaseResponse);
                // Unsuccessful responses leave the current list and the empty view unchanged.
                if (brateRixResultBaseResponse.getSuccess()){
                    adapter.setList(brateRixResultBaseResponse.getData().getRecords());
                    if (brateRixResultBaseResponse.getData().getRecords() == null || brateRixResultBaseResponse.getData().getRecords().size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // SizeHolder carries the adapter's item count together with type, so a
                    // subscriber can tell which status list the count belongs to.
                    EventBus.getDefault().post(new SizeHolder(adapter.getItemCount(), type));
                    // Calendar reminders are added only for the approved list, when it has records.
                    if (statuses[type].equals("PASS") && brateRixResultBaseResponse.getData().getRecords() != null) {
                        addPlansToCalendar(brateRixResultBaseResponse.getData().getRecords());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // Returns the time in millis only if it lies in the future, otherwise 0
    public long parseFlyTime(String time){
        if (time == null) {
            return 0;
        }
        // The pattern is parsed in the device's default time zone, and a new formatter is made on
        // each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date =format.parse(time);
            // Example: a start time one hour ahead returns its millis; one a minute ago returns 0,
            // the same value as a null or malformed string, so callers cannot tell these cases
            // apart.
            if (date.getTime() > System.currentTimeMillis()) {
                return date.getTime();
            }else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }







    /**
     * Asks for confirmation in a dialog, then reports landing for planId; only the commit button
     * sends the report, and a success reloads this list.
     */
    public final void confirmLanding(final String planId) {
        Dialog alertDialog = new Dialog(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_result, null);

        alertDialog.setContentView(dialogView);
        TextView tv_title = dialogView.findViewById(R.id.dialog_title);
        tv_title.setText("取消报备");
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request is sent, so it is already closed when
                // the result arrives, and a response without success does not reload the list.
                alertDialog.dismiss();
                viewModel.reportLanding(planId).subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.getSuccess()){
                            reloadList(PlanListFragment.this);
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Static bridges used by the item-child click listener to reach the confirmation dialogs.
     */
    public static void startTakeoff(PlanListFragment fragment, String id) {
        fragment.confirmTakeoff(id);
    }

    public static void startLanding(PlanListFragment fragment, String id) {
        fragment.confirmLanding(id);
    }

    /**
     * Same dialog flow as confirmLanding, but the commit button calls reportTakeoff.
     */
    public final void confirmTakeoff(final String id) {
        Dialog alertDialog = new Dialog(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_result, null);

        alertDialog.setContentView(dialogView);
        TextView tv_title = dialogView.findViewById(R.id.dialog_title);
        tv_title.setText("确认报备");
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                viewModel.reportTakeoff(id).subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.getSuccess()){
                            reloadList(PlanListFragment.this);
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Static wrapper around loadPlans, called after a successful takeoff or landing report.
     */
    public static void reloadList(PlanListFragment fragment){
        fragment.loadPlans();
    }
}
