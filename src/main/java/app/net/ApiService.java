/*
 * Declares the backend endpoints as Retrofit methods. Each returns an RxJava Observable that sends
 * its request only when subscribed, and Gson maps the reply into BaseResponse with the stated
 * payload type. Relative paths resolve against Api.BASE_URL, and AuthInterceptor adds the token
 * header to every call.
 */
package app.net;

import com.google.gson.JsonObject;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.model.entity.LoginResult;
import com.meltelix.platform.flyControl.model.entity.UavPilotResult;
import com.meltelix.platform.flyControl.model.entity.WeatherInfo;
import com.meltelix.platform.flyControl.net.bean.BrateRixResult;
import com.meltelix.platform.flyControl.net.bean.FlyTimeInfo;
import com.meltelix.platform.flyControl.net.bean.FlyZone;
import com.meltelix.platform.flyControl.net.bean.MessageUnRead;
import com.meltelix.platform.flyControl.net.bean.NewsInfo;
import com.meltelix.platform.flyControl.net.bean.UavBean;
import com.meltelix.platform.flyControl.net.bean.UavListInfo;
import com.meltelix.platform.flyControl.net.bean.UserInfo;
import com.meltelix.platform.flyControl.net.bean.ZoneGridItem;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * QueryMap entries become query parameters. Retrofit rejects a null map, key or value with
     * IllegalArgumentException, so callers must leave out unset filters.
     */
    @GET("flyControl/news/list")
    Observable<BaseResponse<NewsInfo>> listNews(@QueryMap Map<String, Object> params);

    /**
     * This PUT carries its arguments in the query string and sends no body, as do the other PUTs
     * that take a QueryMap.
     */
    @PUT("flyControl/news/markAsRead")
    Observable<BaseResponse<Object>> markNewsAsRead(@QueryMap Map<String, Object> params);

    @GET("sys/user/myProfile")
    Observable<BaseResponse<UserInfo>> myProfile();

    @PUT("sys/user/updateProfile")
    Observable<BaseResponse<Object>> updateProfile(@Body JsonObject params);

    @GET("flyControl/uavPilot/list")
    Observable<BaseResponse<UavPilotResult>> uavPilotInfo(@QueryMap Map<String, Object> params);

    @GET("sys/user/checkNickName")
    Observable<BaseResponse<Boolean>> checkNickName(@QueryMap Map<String, Object> params);

    @POST("sys/user/passwordChange")
    Observable<BaseResponse<Object>> changePassword(@Body JsonObject params);

    @PUT("sys/user/updatePassword")
    Observable<BaseResponse<Object>> updatePassword(@Body JsonObject params);

    @POST("sys/user/phoneVerification")
    Observable<BaseResponse<Object>> sendPhoneVerification(@Body JsonObject params);

    /**
     * ConfigViewModel fetches this, and ServiceTelObserver reads serviceTel from the raw
     * JsonObject data.
     */
    @GET("flyControl/app/config")
    Observable<BaseResponse<JsonObject>> appProfile();

    /**
     * ConfigViewModel fetches this, and DictObserver stores the whole data object so that
     * DictLoader can parse it by key.
     */
    @GET("sys/dict/queryAllDictItems")
    Observable<BaseResponse<JsonObject>> queryAllDictItems();

    /**
     * Sent as multipart form data; UploadViewModel builds the part under the form name file with
     * an image/jpeg body.
     */
    @Multipart
    @POST("sys/common/upload")
    Observable<BaseResponse<Object>> uploadImage(@Part MultipartBody.Part file);

    /**
     * The payload type is Object, so Gson turns data into maps, lists, strings, doubles or
     * booleans.
     */
    @POST("flyControl/uavPilot/verify")
    Observable<BaseResponse<Object>> detectFace(@Body JsonObject params);

    @POST("sys/loginByPhone")
    Observable<BaseResponse<LoginResult>> loginByPhone(@Body JsonObject body);

    @POST("sys/sms")
    Observable<BaseResponse<Object>> sendSms(@Body JsonObject body);

    @POST("sys/login")
    Observable<BaseResponse<LoginResult>> login(@Body JsonObject body);

    @POST("sys/logout")
    Observable<BaseResponse<Object>> logout(@Body JsonObject body);

    @GET("flyControl/uavBrateRix/list")
    Observable<BaseResponse<BrateRixResult>> listFlyPlans(@QueryMap Map<String, Object> params);

    @GET("flyControl/uavBrateRix/queryById")
    Observable<BaseResponse<Object>> queryBrateRixById(@Query("id") String id);

    @PUT("flyControl/uavBrateRix/reportTakeoff")
    Observable<BaseResponse<Object>> reportTakeoff(@QueryMap Map<String, Object> params);

    @PUT("flyControl/uavBrateRix/reportLanding")
    Observable<BaseResponse<Object>> reportLanding(@QueryMap Map<String, Object> params);

    @GET("flyControl/uavBrateRix/flyRoundTimes")
    Observable<BaseResponse<FlyTimeInfo>> getFlyRoundTimes(@Query("zoneId") String zoneId);

    @POST("flyControl/uavBrateRix/add")
    Observable<BaseResponse<Object>> addBrateRix(@Body JsonObject body);

    @GET("flyControl/uav/list")
    Observable<BaseResponse<UavListInfo>> listUavs(@QueryMap Map<String, Object> params);

    @GET("flyControl/uav/resolveBarCode")
    Observable<BaseResponse<UavBean>> resolveBarCode(@Query("barCode") String barCode);

    @POST("flyControl/uav/add")
    Observable<BaseResponse<Object>> addUav(@Body JsonObject params);

    @DELETE("flyControl/uav/delete")
    Observable<BaseResponse<Object>> deleteUav(@QueryMap Map<String, Object> map);

    @GET
    Observable<WeatherInfo> getWeather(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * Here data is a JSON array, mapped to a list.
     */
    @GET("flyControl/flyControlZone/listByLocation")
    Observable<BaseResponse<List<FlyZone>>> listFlyZonesByLocation(@QueryMap Map<String, Object> params);

    /**
     * This map takes only String values, so callers must format numbers themselves.
     */
    @GET("flyControl/flyControlZone/queryGridStatus")
    Observable<BaseResponse<List<ZoneGridItem>>> queryGridStatus(@QueryMap Map<String, String> params);

    @GET("flyControl/uavApproveMessage/unreadMessage")
    Observable<BaseResponse<List<MessageUnRead>>> unreadMessages();


    @PUT("flyControl/uavApproveMessage/markAsReaded")
    Observable<BaseResponse<Object>> markApproveMessageRead(@QueryMap Map<String, Object> params);

}
