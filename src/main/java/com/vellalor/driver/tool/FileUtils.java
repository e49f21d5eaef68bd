/*
 * Writes append-only text logs, one file per roughly one-day span, named by the yyyyMMddHHmmss
 * stamp of the moment each file was opened. upfile is the entry point: it calls MakeFile, which
 * picks a directory, and then writefile, which appends there. The current and previous file names
 * are kept in Futile preferences under Constants.FileTimes and FileTime and mirrored through
 * ShareData. Once the current file is at least a day old, the previous file is deleted, the
 * current one becomes the previous, and a new file is started.
 */
package com.vellalor.driver.tool;

import android.content.Context;
import android.os.Environment;

import com.vellalor.driver.db.ShareData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    /**
     * Set only by MakeFile. writefile resolves its files against it, so MakeFile must run first.
     * While it is still null, File(parent, child) treats the name as a bare relative path.
     */
    private static File cacheDir;

    /**
     * 创建目录
     *
     * @param context
     */
    public static void MakeFile(Context context) {
        // External storage is used when mounted, in a folder named by Constants.dirname. Otherwise
        // the app's private cache directory is used.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(),
                    Constants.dirname);
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 判断此路径是否存在,不存在的话返回"0"
     *
     * @param string
     * @return
     */
    public static String IsExist(String string) {
        // Returns the input path unchanged if it exists, otherwise the string "0".
        File mfile = new File(string);
        if (!mfile.exists()) {
            string = "0";// 不存在
        }
        return string;
    }

    /**
     * 追加写入到一个文件
     *
     * @param saveFileName
     * @param string
     */
    public static void writefile(String saveFileName, String string) {
        BufferedWriter out = null;
        // The ".txt" extension is added here, so callers pass bare stamps.
        File saveFile = new File(cacheDir, saveFileName + ".txt");
        if (!saveFile.exists()) {
            try {
                // A failure here is only printed. Opening the stream in append mode below also
                // creates a missing file.
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The second argument opens the stream in append mode. Text is encoded with the
            // platform default charset.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    saveFile, true)));
            out.write(string);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 追加文件内容
     *
     * @param context
     * @param acceptMess
     */
    public static void upfile(Context context, String acceptMess) {
        // Device and network details are added to every entry.
        acceptMess += getcharsequence(context);
        String yestdayFileName = Futile.getValue(context, Constants.FileTime);
        String TodayFileName = Futile.getValue(context, Constants.FileTimes);
        // 先创建目录,才可以进入追加模式
        MakeFile(context);
        //判断距离上次写入日子，是否超过一天
        if (yestdayFileName != null && !yestdayFileName.equals("")) {
            SimpleDateFormat formatter3 = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate3 = new Date(System.currentTimeMillis());
            String nowstr3 = formatter3.format(curDate3);
            // The previous file is kept while the current one, started when it was rotated out,
            // is under one whole day old.
            double lastDays = getdays(TodayFileName, nowstr3);
            // Once the current file is a day old, the previous file is deleted and its key
            // cleared. The block below then sees the same age and starts the new file.
            if (lastDays >= 1) {// 超过一天删除昨天的文件
                deleteFile(new File(cacheDir, yestdayFileName + ".txt").getPath());
                // 清空文件时间
                Futile.saveValue(context, Constants.FileTime, "");
                try {
                    ShareData.UpdateYestday(context, TodayFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (TodayFileName != null && !TodayFileName.equals("")) {
            SimpleDateFormat formatter3 = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate3 = new Date(System.currentTimeMillis());
            String nowstr3 = formatter3.format(curDate3);
            double lastDays = getdays(TodayFileName, nowstr3);
            // Each entry is the current stamp followed by the message, and is followed by a blank
            // line, because getcharsequence already ends in "\n".
            if (lastDays < 1) {// 小于一天追加内容
                writefile(TodayFileName, nowstr3 + acceptMess + "\n");
                try {
                    ShareData.UpdateToday(context, TodayFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//大于等于一天创建文件并且记录时间
                // 创建新的文件
                SimpleDateFormat nowformatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Date nowcurDate = new Date(System.currentTimeMillis());
                String nowstr = nowformatter.format(nowcurDate);
                // Example: a current file opened 25 hours ago gives getdays 1.0, so a new
                // stamp-named file starts here, and the old current name becomes the previous.
                writefile(nowstr, nowstr + acceptMess + "\n");
                // 记录到数据库下
                try {
                    ShareData.UpdateYestday(context, TodayFileName);
                    ShareData.UpdateToday(context, nowstr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //记录文件今日和昨天的日期
                Futile.saveValue(context, Constants.FileTime, TodayFileName);
                Futile.saveValue(context, Constants.FileTimes, nowstr);
            }
        } else {
            //文件第一次创建，直接创建文件，不进行判断
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String nowstr = formatter.format(curDate);
            // First run, with no current file on record: start one immediately and record only the
            // current name.
            writefile(nowstr, nowstr + acceptMess + "\n");
            // 记录今日的文件时间
            Futile.saveValue(context, Constants.FileTimes, nowstr);
            //记录到数据库中
            try {
                ShareData.UpdateToday(context, nowstr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false when the path is missing or is a directory.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Both values must parse as yyyyMMddHHmmss; a parse failure leaves a null Date, and getTime
     * then throws. The long division truncates before the double conversion: 20240101000000 to
     * 20240102120000 is 36h, which gives 1.0, not 1.5.
     */
    public static double getdays(String beginTime, String endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date1 = null;
        try {
            date1 = simpleDateFormat.parse(beginTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date date2 = null;
        try {
            date2 = simpleDateFormat.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The day length, 86400000, fits in an int. A begin time after the end time gives a
        // negative count, and the division truncates toward zero, so minus 12 hours gives 0.
        double dayCount = (date2.getTime() - date1.getTime()) / (1000 * 3600 * 24);
        return dayCount;
    }

    /**
     * 获取手机、网络等信息
     *
     * @param context
     * @return
     */
    public static String getcharsequence(Context context) {
        //补充手机、网络、运营商信息
        return "," + Constants.file + "网络类型 : " + NetworkUtil.getCurrentNetworkType(context)
                + ",运营商 : " + NetworkUtil.getProvider(context) + "\n";
    }

}
