/*
 * Requests CRM data from the customer service endpoint through JustRequestUtil.post, stores each
 * successful result through CrmConfig, then forwards it to the caller's callback. Failures are
 * passed through unchanged and are not cached. getCacheLoseClientTypeList serves the cached
 * loss-reason list when it has entries and otherwise falls back to the network request, which
 * refills the cache.
 */
package com.tortarel.JustErp.lib.logic.model.crm.manager;

import android.app.Activity;

import com.tortarel.JustErp.lib.logic.config.CrmConfig;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.crm.LoseClientTypeModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class WorkManager {


    public static void gePagePowers(Activity activity, final RequestCallBack<CrmPowerModel> callBack) {
        List<Object> ls = new ArrayList<>();
        // One string argument naming both groups, matching the two list fields of CrmPowerModel.
        ls.add("Customer,PubCustomer");
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "GetCrmPagePowers", ls,
                new RequestCallBack<CrmPowerModel>() {
                    @Override
                    public void onSuccess(CrmPowerModel ret, String msg) {
                        // Saving before notifying lets the callback already read the fresh model
                        // through CrmPowerModel.getCacheCrmPowerModel. A null callBack still gets
                        // the result cached.
                        CrmPowerModel.save(ret);
                        if (callBack != null) {
                            callBack.onSuccess(ret, msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (callBack != null) {
                            callBack.onFailure(code, msg);
                        }
                    }
                });
    }

    public static void getLoseClientTypeList(Activity context, final RequestCallBack<List<LoseClientTypeModel>> callBack) {
        // Unlike gePagePowers, this call passes no argument list.
        JustRequestUtil.post(context, "/mobile/service/crm/customer.aspx", "GetCustomerLoseCuase",
                new RequestCallBack<List<LoseClientTypeModel>>() {
                    @Override
                    public void onSuccess(List<LoseClientTypeModel> ret, String msg) {
                        CrmConfig crmConfig = new CrmConfig();
                        crmConfig.saveLoseClientTypeModelList(ret);
                        if (callBack != null) {
                            callBack.onSuccess(ret, msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (callBack != null) {
                            callBack.onFailure(code, msg);
                        }
                    }
                });
    }

    public static void getCacheLoseClientTypeList(Activity context, final RequestCallBack<List<LoseClientTypeModel>> callBack) {
        CrmConfig crmConfig = new CrmConfig();
        List<LoseClientTypeModel> models = crmConfig.getLoseClientTypeModelList();
        // A cached list that is null or empty counts as missing, so an empty server answer
        // triggers a new request on every call. On a cache hit, the callback runs before this
        // method returns, with an empty message.
        if (models != null && models.size() > 0) {
            callBack.onSuccess(models, "");
        } else {
            getLoseClientTypeList(context, callBack);
        }
    }

}
