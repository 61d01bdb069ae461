package app.braterix.ui;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.BrateRixResult;

import d.n.w;

import f.g.b.m;

import g.a.k.c.a;

import g.a.e_2;

import h.n.z;

import h.s.b.f_2;

import app.net.Api;

public final class BrateRixViewModel extends w {
    public final e_2<BaseResponse<Object>> reportLanding(String id) {
        // A null id fails here, before any request is built.
        f_2.e(id, "id");
        // The plan id is sent under the key "planId".
        e_2<BaseResponse<Object>> observable = Api.getService().reportLanding(z.d(new h.e_2("planId", id))).M(g.a.r.a.a()).D(a.a());
        f_2.d(observable, "Api.service.reportLandin\u2026dSchedulers.mainThread())");
        return observable;
    }

    public final e_2<BaseResponse<Object>> reportTakeoff(String id) {
        f_2.e(id, "id");
        e_2<BaseResponse<Object>> observable = Api.getService().reportTakeoff(z.d(new h.e_2("planId", id))).M(g.a.r.a.a()).D(a.a());
        f_2.d(observable, "Api.service.reportTakeof\u2026dSchedulers.mainThread())");
        return observable;
    }

    public final e_2<BaseResponse<Object>> addBrateRix(m params) {
        f_2.e(params, "params");
        e_2<BaseResponse<Object>> observable = Api.getService().uavBrateRixAdd(params).M(g.a.r.a.a()).D(a.a());
        f_2.d(observable, "Api.service.uavBrateRixAd\u2026dSchedulers.mainThread())");
        return observable;
    }

    public final e_2<BaseResponse<BrateRixResult>> fetchFlyPlans(String typa) {
        f_2.e(typa, "typa");
        // Only the first page is requested (pageNo 0, pageSize 20), so at most 20 plans per status
        // are listed.
        e_2<BaseResponse<BrateRixResult>> observable = Api.getService().uavBrateRixList(z.d(new h.e_2("approvalStatus", typa), new h.e_2("pageNo", 0), new h.e_2("pageSize", 20))).M(g.a.r.a.a()).D(a.a());
        f_2.d(observable, "Api.service.uavBrateRixLi\u2026dSchedulers.mainThread())");
        return observable;
    }
}
