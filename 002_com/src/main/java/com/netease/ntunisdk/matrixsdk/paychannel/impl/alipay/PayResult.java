/*
 * Wraps the string map that payV2 returns, keeping its three known keys as fields for callers to
 * test and log.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl.alipay;

import java.util.Map;

/**
 * The map payV2 answers with: resultStatus (9000 paid, 8000 in progress, 6001 cancelled), result
 * and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map leaves all three fields null, so getResultStatus returns null and toString prints
     * null in each slot. Absent keys give null in the same way.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
