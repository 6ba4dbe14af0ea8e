/*
 * Parses the Alipay result string once, in the constructor, into three fields; keys not found stay
 * null, as do all three for null input.
 */
package com.jalterel.yanguang.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果: parses "resultStatus={..};memo={..};result={..}"
 */
public class PayResult {

    /**
     * A value ends at the first } followed by ;key={ or the end of input, so braces inside a value
     * are kept: "memo={a}b};result={}" gives memo "a}b" and an empty result.
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        Matcher m = ITEM.matcher(rawResult);
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) resultStatus = m.group(2);
            else if (m.group(1).equals("result")) result = m.group(2);
            else if (m.group(1).equals("memo")) memo = m.group(2);
        }
    }

    /** "9000" 成功, "8000" 处理中, other codes failed */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
