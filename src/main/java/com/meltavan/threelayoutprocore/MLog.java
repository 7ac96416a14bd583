package com.meltavan.threelayoutprocore;

import android.app.Activity;
import android.util.Log;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MLog: 简单的日志工具类
 *
 * 用于调试和跟踪程序执行过程
 *
 * 特性：
 * 1. 支持调用栈追踪（显示文件名、方法名、行号）
 * 2. 支持输出到 Android 系统日志（logcat）
 * 3. 支持写入本地日志文件
 */
public class MLog extends Activity
{

    /** 日志开关（当前未使用） */
    private static final boolean isLog = true;

    /**
     * 是否将日志输出到文件
     * 设置为 true 则同时输出到本地文件 /mnt/sdcard/exam2.0.1.log
     */
    private static final boolean isToFile = true;

    /** 应用的日志标签，用于在 logcat 中标识日志来源 */
    private static final String fileName = "exam2.0.1";

    /**
     * 输出日志信息
     * 
     * 自动记录以下信息：
     * 1. 当前时间戳
     * 2. 调用者文件名
     * 3. 调用者方法名
     * 4. 调用者所在行数
     * 
     * @param logStr 要输出的日志内容
     */
    public static void Log(String logStr)
    {
        // 仅当 logStr 不为空时才进行处理
        if (logStr != null && !logStr.equals(""))
        {
            // ==================== 生成时间戳 ====================
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // "HH" is the 24-hour clock, so 09:00 and 21:00 print differently.
            String date = sDateFormat.format(new Date());

            // ==================== 拼装日志头信息 ====================
            // 格式：时间——文件名——方法名——行数
            // [0]=getStackTrace, [1]=Log(), [2]=调用 Log 的方法，[3]=再上一层调用者
            String txt = String.format("%s--%s--%s--%d", 
                date,                                                    // 时间戳
                Thread.currentThread().getStackTrace()[3].getFileName(),          // 文件名
                Thread.currentThread().getStackTrace()[3].getMethodName(),        // 方法名
                Thread.currentThread().getStackTrace()[3].getLineNumber());       // 行号
            
            // ==================== 输出到 Android 系统日志 ====================
            // 在 logcat 中输出，标签为 fileName
            Log.e(fileName, txt + "\n" + logStr);

            // ==================== 输出到本地文件 ====================
            if (isToFile) {
                // A new writer is opened in append mode and closed on every call, so each entry is
                // on disk when Log returns. If the write fails, the same text goes to logcat a
                // second time.
                FileWriter fw = null;
                try {
                    // 打开输出文件（追加模式，不覆盖）
                    // 文件路径：/mnt/sdcard/exam2.0.1.log
                    fw = new FileWriter("/mnt/sdcard/" + fileName
                            + ".log", true);

                    // 写入日志内容
                    fw.write(txt + "\r\n" + logStr + "\r\n");

                    // 刷新文件流
                    fw.flush();

                } catch (Exception e)
                {
                    // 文件写入失败时，仅输出到 logcat
                    Log.e(fileName, txt + "\n" + logStr);
                } finally {
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

}
