package com.midalor.androidversion.utils;

import com.midalor.androidversion.entity.PingNetEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 调用系统ping命令检测目标是否可达，并取出往返时间。
 */
public class PingNet {
    private static final Pattern TIME_PATTERN = Pattern.compile("time[=<]\\s*([0-9.]+)\\s*ms");

    public static PingNetEntity ping(PingNetEntity pingNetEntity) {
        String line;
        Process process = null;
        BufferedReader reader = null;
        String cmd = "ping -c " + pingNetEntity.getPingCount() + " -W " + pingNetEntity.getPingWtime()
                + " " + pingNetEntity.getIp();
        try {
            process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                pingNetEntity.getResultBuffer().append(line).append("\n");
                Matcher m = TIME_PATTERN.matcher(line);
                if (pingNetEntity.getPingTime() == null && m.find()) {
                    pingNetEntity.setPingTime(m.group(1) + " ms");
                }
            }
            // 退出码0表示有回应
            pingNetEntity.setResult(process.waitFor() == 0);
        } catch (Exception e) {
            pingNetEntity.setResult(false);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return pingNetEntity;
    }
}
