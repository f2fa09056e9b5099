/*
 * Decodes a response into a StateAndDepartment object with Gson and sends it on under the request
 * tag. A Volley error or a null response is sent through notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.doctorconsultation;

import android.content.Context;

import cn.garrotro.quanjia.bean.doctorconsultation.StateAndDepartment;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;

public class StateAndDepartmentHelper extends RequestHelper{
    public StateAndDepartmentHelper(Context context,String requestTag){
        super(context,requestTag);
    }



    /**
     * The message "NULL" is used when no error object is supplied.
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
            // fromJson throws JsonSyntaxException on malformed JSON. This method does not catch
            // it, so the exception leaves disposeResponse.
            StateAndDepartment stateAndDepartment=gson.fromJson(response,StateAndDepartment.class);
            notifyDataChanged(requestTag, stateAndDepartment);
        }else{
            //请求错误
            notifyErrorHappened("Response is null!","Response is null!");
        }
    }
}
