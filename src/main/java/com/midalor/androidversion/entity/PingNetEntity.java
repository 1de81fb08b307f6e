package com.midalor.androidversion.entity;

/**
 * 一次ping的参数与结果：目标地址、次数、超时秒数，输出全文、是否通、往返时间（如"12.3 ms"）。
 */
public class PingNetEntity {
    private String ip;
    private int pingCount;
    private int pingWtime;
    private StringBuffer resultBuffer;
    private String pingTime;
    private boolean result;

    public PingNetEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getPingWtime() {
        return pingWtime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
