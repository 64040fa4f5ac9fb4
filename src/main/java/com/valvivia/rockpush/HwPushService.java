/*
 * HMS calls onNewToken when it issues a push token, and each non-empty token is forwarded to
 * RockPush.back as PUSH_HUAWEI_REGOK.
 */
package com.valvivia.rockpush;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;

public class HwPushService extends HmsMessageService {

    @Override
    public void onNewToken(String token, Bundle bundle) {
        if(!TextUtils.isEmpty(token))  {
            RockPush.back(RockPush.PUSH_HUAWEI_REGOK,token);
        }
    }
}
