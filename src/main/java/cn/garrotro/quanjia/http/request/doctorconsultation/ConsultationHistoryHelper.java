/*
 * Turns the body of a consultation-history request into a ConsultationHostory object with Gson and
 * passes it to notifyDataChanged under the request tag. A Volley error or a null body goes to
 * notifyErrorHappened instead.
 */
package cn.garrotro.quanjia.http.request.doctorconsultation;

import android.content.Context;

import cn.garrotro.quanjia.bean.doctorconsultation.ConsultationHostory;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;

/**
 *  医馆的历史记录
 */
public class ConsultationHistoryHelper extends RequestHelper{
    public ConsultationHistoryHelper(Context context,String requestTag){
        super(context,requestTag);
    }
    /**
     * A null error is reported with the message text "NULL" so the error path still gets a string.
     */
    @Override
    protected void disposeVolleyError(VolleyError error) {
        //错误
        notifyErrorHappened("errorCode",error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String requestTag, String response) {
        if(response != null){
            Gson gson = new Gson();
            // A body that is not valid JSON makes fromJson throw JsonSyntaxException, and nothing
            // here catches it.
            ConsultationHostory consultationHostory=gson.fromJson(response, ConsultationHostory.class);
            notifyDataChanged(requestTag, consultationHostory);
        }else{
            //请求错误
            notifyErrorHappened("Response is null!","Response is null!");
        }
    }
}
