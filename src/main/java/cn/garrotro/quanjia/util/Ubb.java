/*
 * Regular-expression helpers for text. UbbStr rewrites every match of a pattern with a replacement
 * template, guolva and guolvA pull out the first match or chosen capture groups, and IsInstr and
 * Isinstr test whether a pattern occurs anywhere. Within each pair, the methods differ only in
 * case sensitivity: guolva and IsInstr compile with CASE_INSENSITIVE, while guolvA and Isinstr do
 * not. Exceptions are caught inside each method and turned into a fallback value rather than
 * thrown to the caller.
 */
package cn.garrotro.quanjia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ubb {

    public static String UbbStr(String srcStr, String pat, String patstr) {
        try {

            StringBuffer sb = new StringBuffer();
            StringBuffer tempBuffer = new StringBuffer();
            // Finds single-digit placeholders such as $1 in patstr.
            Pattern numPattern = Pattern.compile("\\$(\\d{1})", Pattern.CASE_INSENSITIVE);
            Matcher numMatcher = numPattern.matcher(patstr);
            Pattern pa = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);
            Matcher ma = pa.matcher(srcStr);
            boolean result = ma.find();
            boolean result2 = numMatcher.find();
            while (result) {

                // These placeholders are scanned only while the first match is current, because
                // result2 stays false afterwards. A $n naming a group the pattern lacks throws
                // here, and the catch then returns srcStr unchanged.
                while (result2) {
                    int i = Integer.parseInt(numMatcher.group(1));
                    numMatcher.appendReplacement(tempBuffer, Matcher.quoteReplacement(String.valueOf(ma.group(i))));
                    result2 = numMatcher.find();
                }
                // appendReplacement interprets $n in patstr as groups of each match. For example,
                // pat "\[b\](.*?)\[/b\]" with patstr "<b>$1</b>" turns "[b]x[/b]" into "<b>x</b>".
                ma.appendReplacement(sb, patstr);
                result = ma.find();
            }
            ma.appendTail(sb);
            // srcStr is replaced only after the whole rewrite succeeds, so a failure part-way
            // through leaves the original text.
            srcStr = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srcStr;
    }

    /**
     * parseStr为要过滤的模式
     *
     * @param groups groups内容为用,分割的数字，不区分大小写
     * @return 返回匹配的数据，例如包含多个()
     */

    public static String guolva(String srcStr, String parseStr, String groups) {
        try {
            Pattern pa = Pattern.compile(parseStr, Pattern.CASE_INSENSITIVE);
            Matcher ma = pa.matcher(srcStr);
            // A null groups means the whole match is returned.
            if (groups == null)
                groups = "all";

            if (ma.find()) {
                if (groups.equals("all")) {
                    parseStr = ma.group();
                } else {
                    // With groups "1,3", group 1 and group 3 are concatenated in that order. A
                    // group that took no part in the match is appended as the text "null".
                    if (groups.indexOf(",") > -1) {

                        String pat = "";
                        String[] num = groups.split(",");
                        for (int i = 0; i < num.length; i++) {
                            int b = Integer.parseInt(num[i]);
                            pat += ma.group(b);

                        }

                        parseStr = pat;
                    } else {
                        int b = Integer.parseInt(groups);

                        parseStr = ma.group(b);
                    }
                }
            } else {
                parseStr = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            parseStr = "";
        }
        // When nothing matches, or on an exception, an empty string is returned.
        return parseStr;
    }

    /**
     * parseStr为要过滤的模式，groups可能有多种情况，如果groups为空或all，则返回整个匹配，否则获取第几个括号内的内容，如果groups=1,4，则返回第一，第4个括号内的内容
     *
     * @param groups groups内容为用,分割的数字，区分大小写
     * @return 返回匹配的数据，例如包含多个()
     */

    public static String guolvA(String srcStr, String parseStr, String groups) {
        try {
            Pattern pa = Pattern.compile(parseStr);
            Matcher ma = pa.matcher(srcStr);
            if (groups == null)
                groups = "all";

            // Same selection logic as guolva, but matching is case-sensitive.
            if (ma.find()) {
                if (groups.equals("all")) {
                    parseStr = ma.group();
                } else {
                    if (groups.indexOf(",") > -1) {

                        String pat = "";
                        String[] num = groups.split(",");
                        for (int i = 0; i < num.length; i++) {
                            int b = Integer.parseInt(num[i]);
                            pat += ma.group(b);

                        }

                        parseStr = pat;
                    } else {
                        int b = Integer.parseInt(groups);
                        parseStr = ma.group(b);
                    }
                }
            } else {
                parseStr = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            parseStr = "";
        }
        return parseStr;
    }

    /**
     * @param a IsInstr(),不区分大小写
     */
    public static boolean IsInstr(String str, String a) {
        // A syntax error in the pattern is swallowed, so false means either no occurrence or an
        // invalid pattern.
        boolean b = false;
        try {
            Pattern pa = Pattern.compile(a, Pattern.CASE_INSENSITIVE);
            Matcher ma = pa.matcher(str);
            b = ma.find();
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * @param a Isinstr(),区分大小写
     */
    public static boolean Isinstr(String str, String a) {
        // Case-sensitive counterpart of IsInstr, with the same handling of an invalid pattern.
        boolean b = false;
        try {
            Pattern pa = Pattern.compile(a);
            Matcher ma = pa.matcher(str);
            b = ma.find();
        } catch (Exception e) {

        }
        return b;
    }

    public static void main(String[] args) {
        DateUtil du = new DateUtil();

        String s = "href=\"default.aspx?latlon=10.0000000,100.000000&mod=x&latlon=10.0000000,100.000000&mcc=460&mnc=0&maptype=mobile&size=15\">缩小</a><br>某省某市某区,示例路,示例大厦附近<br><img width='290px' height='380px'";
        // The sample text contains no "ZTVCMD6" followed by digits, so guolva returns an empty
        // string here.
        String a = Ubb.guolva(s, "ZTVCMD6(\\d{6})", "1");

    }

}
