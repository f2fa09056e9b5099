/*
 * Turns an order JSON object into the Alipay order string: key="value" pairs joined by &, in a
 * fixed order. Missing string keys become empty values and a missing payment_type becomes 0,
 * because optString and optInt return those defaults. If the charset lookup throws, the trace is
 * printed and only the pairs appended so far are returned.
 */
package cn.garrotro.quanjia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PayUtil {
    public static String getPayParameter(JSONObject obj){
        //生成拼接参数
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("partner=\"");
            builder.append(obj.optString("partner"));   //签约的支付宝账号对应的支付宝唯一用户号
            builder.append("\"&seller_id=\"");
            builder.append(obj.optString("seller_id"));    //卖家支付宝账号
            builder.append("\"&out_trade_no=\"");
            builder.append(obj.optString("out_trade_no"));    //商户网站中唯一的订单号

            builder.append("\"&subject=\"");
            // subject and body arrive URL-encoded and are decoded here, so "a%20b" or "a+b"
            // becomes "a b".
            builder.append(URLDecoder.decode(obj.optString("subject"),"utf8"));    //商品标题
            builder.append("\"&body=\"");
            builder.append(URLDecoder.decode(obj.optString("body"),"utf8"));      //商品描述
            builder.append("\"&total_fee=\"");
            // total_fee is passed on as the text that was signed; missing strings become empty
            // values.
            builder.append(obj.optString("total_fee"));          //订单总金额
            builder.append("\"&notify_url=\"");
            builder.append(obj.optString("notify_url"));            //服务端通知支付结果的页面

            builder.append("\"&service=\"");
            builder.append(obj.optString("service"));   //接口名称
            builder.append("\"&payment_type=\"");
            builder.append(obj.optInt("payment_type"));     //支付类型
            builder.append("\"&_input_charset=\"");
            builder.append(obj.optString("_input_charset"));   //编码格式
            builder.append("\"&it_b_pay=\"");
            builder.append(obj.optString("it_b_pay"));       //超时时间设置

            builder.append("\"&return_url=\"");
            builder.append(obj.optString("return_url"));  //支付宝同步返回地址
            builder.append("\"&sign=\"");
            //签名，URL编码后拼接
            builder.append(URLEncoder.encode(obj.optString("sign"),"utf8"));

            builder.append("\"&sign_type=\"");
            builder.append(obj.optString("sign_type"));   //签名算法
            builder.append("\"");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new String(builder);
    }
}
