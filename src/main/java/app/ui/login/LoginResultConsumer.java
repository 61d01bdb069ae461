/*
 * Saves a login result as a side effect of a login request. When the response carries data, its
 * pilotIsVerified flag is copied onto the user info, and then the user info and the token are
 * written to SpStore. Only the presence of data is checked, not the response code.
 */
package app.ui.login;

import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.model.entity.LoginResult;
import com.meltelix.platform.flyControl.net.bean.UserInfo;

import app.util.SpStore;

import io.reactivex.functions.Consumer;

public final class LoginResultConsumer<T> implements Consumer<BaseResponse<LoginResult>> {
/**
 * Holds no state, so one shared instance serves every login call.
 */
public static final LoginResultConsumer INSTANCE = new LoginResultConsumer<>();

    @Override
    public final void accept(BaseResponse<LoginResult> baseResponse) {
        if (baseResponse.getData() != null) {
            LoginResult data = baseResponse.getData();
            if (data != null) {
                UserInfo userInfo = data.userInfo;
                userInfo.pilotIsVerified = data.pilotIsVerified;
                SpStore spStore = SpStore.instance;
                spStore.setUserInfo(userInfo);
                spStore.setToken(data.token);
            }
        }
    }
}
