/*
 * Runs a background download queue for audio files. Callers bind and use DownloadBinder. Its calls
 * look up the code in DBDownload, then either persist a new record through add2DownloadQueue or
 * re-broadcast the stored one; both paths send ACTION_ADD_TASK. TaskBroadcastReciver, registered
 * in onCreate, turns those broadcasts into an add, pause or delete on mDownloadList by setting
 * status strings. MyThread, started in onCreate and stopped through isRun, prunes the head of the
 * queue and downloads the first task. It resumes from the saved length and broadcasts progress and
 * completion. The queue and each bean's status are shared by the receiver on the main thread and
 * the download thread.
 */
package com.landalin.jntv.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import droid.juning.li.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {
    /**
     * Operator codes are read from the OPETATOR_TYPE extra; the receiver maps them to the bean
     * status strings "0", "1" and "-1".
     */
    public static final int OPETATOR_PAUSE = 0;//暂停
    public static final int OPETATOR_ADD = 1;//添加任务
    public static final int OPETATOR_DELETE = -1;//删除任务
    public static final String OPETATOR_TYPE = "OPETATOR_TYPE";
    public static final String ACTION_SCHEDULE = "com.landalin.jntv.activity.DownloadService.SCHEDULE_UPDATE";
    public static final String ACTION_FISHED_TASK = "com.landalin.jntv.activity.DOWNLOADSERVICE.FISHED_TASK";
    public static final String DOWNLOAD_OBJECT = "downloadObject";
    public static final String ACTION_ADD_TASK = "com.landalin.jntv.activity.DownloadService.ADD_TASK";
    /**
     * Loop flag for MyThread. After onDestroy clears it, the thread stops only once its current
     * download or sleep ends.
     */
    boolean isRun = true;
    MyThread mth;
    private TaskBroadcastReciver taskBroadcastReciver = new TaskBroadcastReciver();
    /**
     * Index 0 is the task being downloaded. Vector locks each call on its own, and the thread also
     * holds the vector's lock while it prunes and picks the head.
     */
    private Vector<DownloadBean> mDownloadList = new Vector<DownloadBean>();
    /**
     * Shows toasts on the thread that created the service. Message 100 means the finished file is
     * already on disk; every other value shows the "added to queue" text.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(getApplicationContext(), "该文件已经下载过了，请查看下载列表!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), R.string.add2_download_queue_info, Toast.LENGTH_SHORT).show();
            }
        }

        ;
    };

    /**
     * 发送广播通知更新下载百分比
     */
    public void updateProcess(DownloadBean bean) {
        // Called after each buffer write, so one progress broadcast goes out per chunk of up to 10
        // KB.
        Intent it = new Intent(ACTION_SCHEDULE);
        it.putExtra(DOWNLOAD_OBJECT, bean);
        sendBroadcast(it);
    }

    /**
     * 通知下载结束
     * @param bean
     */
    public void notifyFinish(DownloadBean bean) {
        // The status is set before the broadcast and the DB update, so both carry the finished
        // state. Then the bean leaves the queue.
        bean.setStatus("2");
        Intent intent = new Intent(ACTION_FISHED_TASK);
        intent.putExtra(DOWNLOAD_OBJECT, bean);
        sendBroadcast(intent);
        DBDownload dbDownload = DBDownload.getInstance(getApplicationContext());
        dbDownload.updateDownloadBean(bean);
        mDownloadList.remove(bean);
    }

    public void initDownloadQueue() {
        // Removes leading tasks marked "-1" (deletes the DB row and asks for file deletion at VM
        // exit) or "0" (saves the current state). It stops at the first task in any other state,
        // so the head becomes the next runnable task. Paused or deleted tasks further back stay
        // until they reach the head. The caller holds the mDownloadList lock.
        Iterator<DownloadBean> iterator = mDownloadList.iterator();
        while (iterator.hasNext()) {
            DownloadBean bean = iterator.next();
            // A non-numeric status makes parseInt throw, which the run loop's catch handles.
            if (Integer.parseInt(bean.getStatus()) == -1) {//删除任务
                DBDownload.getInstance(getApplicationContext()).deleteMedia(bean);
                File file = new File(bean.getFilePath());
                file.deleteOnExit();
                iterator.remove();
            } else if (Integer.parseInt(bean.getStatus()) == 0) {//暂停任务
                DBDownload.getInstance(getApplicationContext()).updateDownloadBean(bean);
                iterator.remove();
            } else {
                break;
            }
        }
    }

    public InputStream skip2LastPosition(DownloadBean bean, InputStream inputStream) {
        // Moves the response stream forward by the bytes already saved, so it lines up with the
        // file offset that run seeks to. Example: 5000 saved, skip returns 4096 and then 904, and
        // the counter reaches 0.
        Long them = Long.parseLong(bean.getDownloadedLength());
        long skipped;
        while (them > 0L) {
            try {
                skipped = inputStream.skip(them);
                // When skip returns 0, one byte is read to tell a stall from EOF. A byte read
                // counts as one skipped; -1 falls through to the unexpected-EOF error. A positive
                // skip never reaches read, because && short-circuits.
                if (skipped == 0L && inputStream.read() != -1) {
                    them -= 1L;
                } else if (skipped <= 0L) {
                    throw new RuntimeException(": unexpected EOF");
                } else {
                    them -= skipped;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The wrapped error reaches run's catch block, which waits one second before the
                // next attempt.
                throw new RuntimeException(e);
            }
        }
        return inputStream;
    }

    /**
     * 通过DownLoadBean获取其在集合中的位置
     */
    public int getBeanIndex(DownloadBean bean) {
        // Linear search by code that returns the first match, or -1 when the code is not queued.
        int position = -1;
        for (int i = 0; i < mDownloadList.size(); i++) {
            DownloadBean temp = mDownloadList.get(i);
            if (bean.getCode().equals(temp.getCode())) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new DownloadBinder, which only forwards to the private lookup methods.
        return new DownloadBinder();
    }

    /**
     * 把一个下载任务加入到下载队列，并用广播发送通知
     * pName:文件显示名称
     */
    public void add2DownloadQueue(String downloadUrl, String code, String pName, String jsonString) {
        // Only an empty name is replaced; the name also becomes the file name under the download
        // directory.
        if ("".equals(pName)) {
            pName = "未知.mp3";     //名称为空时默认设置未知.mp3
        }
        // The directory must exist before a file path is built from it.
        FileUtils.ensureFileExists(DBDownload.resDownloadDir, true);
        DownloadBean bean = new DownloadBean();
        bean.setCode(code);
        // A new record starts with length "0", total "0" and status "1" (waiting).
        bean.setDownloadedLength("0");
        bean.setMediaID("0");
        bean.setStatus("1");
        bean.setName(pName);
        bean.setFilePath(DBDownload.resDownloadDir + pName);
        bean.setFileURI(downloadUrl);
        bean.setSumLength("0");
        bean.setDownloadDate(FileUtil.getStandTime());
        bean.setAudioJson(jsonString);
        DBDownload dbDownload = DBDownload.getInstance(JNTVApplication.getAppContext());
        // The record is persisted before the broadcast, so it is already in the DB when
        // TaskBroadcastReciver appends it to the queue.
        dbDownload.updateDownloadBean(bean);
        Intent intent = new Intent(ACTION_ADD_TASK);
        intent.putExtra(DOWNLOAD_OBJECT, bean);
        JNTVApplication.getAppContext().sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("frw", "onCreate");
        // Registered on the application context; onDestroy unregisters it from that same context.
        IntentFilter itfilter = new IntentFilter(ACTION_ADD_TASK);
        getApplicationContext().registerReceiver(taskBroadcastReciver, itfilter);
        Log.i("frw", "onCreate reg");
        // One download thread is started each time the service is created.
        mth = new MyThread();
        mth.start();
    }

    /**
     * 下载文件
     */
    private void downloadAudio(String downloadUrl, String code, String title, String jsonObject) {
        DownloadBean bean = new DownloadBean();
        DBDownload dbDownload = DBDownload.getInstance(JNTVApplication.getAppContext());
        // Only the first stored record for the code is used. Its status decides whether to queue
        // again, resume or just notify. Handler message 0 shows the queued toast, and 100 shows
        // the already-downloaded toast.
        List<DownloadBean> listBean = dbDownload.queryMediaByCodeDownloading(code);
        if (listBean != null && listBean.size() > 0) {
            bean = listBean.get(0);
            switch (Integer.parseInt(bean.getStatus())) {
                case -1://删除
                    add2DownloadQueue(downloadUrl, code, title, jsonObject);
                    mHandler.sendEmptyMessage(0);
                    break;
                case 0:    //暂停
                    // Resuming a paused task: the receiver sets status "1" on the queued entry
                    // with this code, or appends this bean if no entry has it.
                    bean.setStatus("1");
                    Intent intent = new Intent(ACTION_ADD_TASK);
                    intent.putExtra(DOWNLOAD_OBJECT, bean);
                    JNTVApplication.getAppContext().sendBroadcast(intent);
                    mHandler.sendEmptyMessage(0);
                    break;
                // Tasks that are waiting, or in state 100, are not queued again; only the toast is
                // shown.
                case 1: //等待下载
                    mHandler.sendEmptyMessage(0);
                    break;
                case 100:
                    mHandler.sendEmptyMessage(0);
                    break;
                case 2://下载完成
                    // A finished task is downloaded again only when its file is gone from disk.
                    File file = new File(bean.getFilePath());
                    if (!file.exists()) {
                        add2DownloadQueue(downloadUrl, code, title, jsonObject);
                    } else {
                        mHandler.sendEmptyMessage(100);
                    }
                    break;
                default:
                    add2DownloadQueue(downloadUrl, code, title, jsonObject);
                    mHandler.sendEmptyMessage(0);
                    break;
            }
        } else {
            //没有下载过，该播放列表添加到下载列表
            add2DownloadQueue(downloadUrl, code, title, jsonObject);
            mHandler.sendEmptyMessage(0);
        }
    }


    /**
     * 下载文件
     */
    private void downloadAudioNoInfo(String downloadUrl, String code, String title, String jsonObject) {
        // Follows the same status table as downloadAudio but shows no toasts.
        DownloadBean bean = new DownloadBean();
        DBDownload dbDownload = DBDownload.getInstance(JNTVApplication.getAppContext());
        List<DownloadBean> listBean = dbDownload.queryMediaByCodeDownloading(code);
        if (listBean != null && listBean.size() > 0) {
            bean = listBean.get(0);
            switch (Integer.parseInt(bean.getStatus())) {
                case -1://删除
                    add2DownloadQueue(downloadUrl, code, title, jsonObject);
                    break;
                case 0:    //暂停
                    bean.setStatus("1");
                    Intent intent = new Intent(ACTION_ADD_TASK);
                    intent.putExtra(DOWNLOAD_OBJECT, bean);
                    JNTVApplication.getAppContext().sendBroadcast(intent);
                    break;
                case 1: //等待下载
                    break;
                case 100:
                    break;
                case 2://下载完成
                    File file = new File(bean.getFilePath());
                    if (!file.exists()) {
                        add2DownloadQueue(downloadUrl, code, title, jsonObject);
                    }
                    break;
                default:
                    add2DownloadQueue(downloadUrl, code, title, jsonObject);
                    break;
            }
        } else {
            //没有下载过，该播放列表添加到下载列表
            add2DownloadQueue(downloadUrl, code, title, jsonObject);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("frw", "onDestroy");
        // The inner read loop does not check isRun, so a download in progress runs on to its end.
        isRun = false;
        getApplicationContext().unregisterReceiver(taskBroadcastReciver);
        super.onDestroy();
    }

    public class DownloadBinder extends Binder {
        /**
         * Both methods run on the caller's thread and do the DB lookup and broadcast directly.
         */
        public void downloadFile(String downloadUrl, String code, String title, String jsonObject) {
            downloadAudio(downloadUrl, code, title, jsonObject);
        }

        public void downloadFileNoInfo(String downloadUrl, String code, String title, String jsonObject) {
            downloadAudioNoInfo(downloadUrl, code, title, jsonObject);
        }
    }

    class MyThread extends Thread {

        @Override
        public void run() {
            while (isRun) {
                DownloadBean bean = null;
                // These checks run without the lock; the size is checked again inside it.
                if (mDownloadList.size() >= 1 && HttpUtil.isNetworkConnected(getApplicationContext())) {
                    synchronized (mDownloadList) {
                        // The picked bean stays in the queue while it downloads, so the receiver
                        // can still find it and change its status.
                        if (mDownloadList.size() > 0) {
                            initDownloadQueue();
                            if (mDownloadList.size() > 0) {
                                bean = mDownloadList.get(0);
                            }
                        }
                    }
                    if (bean == null) {
                        // Loops again at once. If pruning emptied the queue, the next pass falls
                        // to the one-second idle sleep.
                        continue;
                    }
                    File file = DBDownload.getInstance(getApplicationContext()).makeFileExists(bean);
                    String downloadUrl = bean.getFileURI();
                    RandomAccessFile output = null;
                    InputStream inputStream = null;
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    System.out.println("------------------" + "DownloadService" + "-------downloadUrl----" + downloadUrl);
                    HttpGet httpget = new HttpGet(downloadUrl);
                    // Resume offset. The file is seeked to it, and skip2LastPosition drops as many
                    // bytes from the full GET response. Example: 5000 saved means the file is
                    // written from byte 5000 on, using body bytes from 5000 on.
                    long totalDownLoadedLength = Long.parseLong(bean.getDownloadedLength());
                    try {
                        // In "rwd" mode each write to the file's content goes to storage before
                        // write returns.
                        output = new RandomAccessFile(file, "rwd");
                        output.seek(Long.parseLong(bean.getDownloadedLength()));
                        HttpResponse httpResponse = httpclient.execute(httpget);
                        if (200 == httpResponse.getStatusLine().getStatusCode()) {
                            HttpEntity entity = httpResponse.getEntity();
                            // getContentLength is negative when the server gives no length; that
                            // case is handled after the loop.
                            bean.setSumLength("" + entity.getContentLength()); //获取下载文件的大小
                            inputStream = entity.getContent();
                            inputStream = skip2LastPosition(bean, inputStream);
                            byte[] buffer = new byte[1024 * 10];
                            int read; //每次读取的字节数
                            while ((read = inputStream.read(buffer)) > 0) {
                                output.write(buffer, 0, read); //向文件中写入数据
                                totalDownLoadedLength += read;
                                bean.setDownloadedLength("" + totalDownLoadedLength);
                                updateProcess(bean);
                                //如果点了删除或暂停则结束本次下载
                                if (bean.getStatus().equals("-1")) {
                                    DBDownload.getInstance(getApplicationContext()).deleteMedia(bean);
                                    mDownloadList.remove(bean);
                                    break;
                                } else if (bean.getStatus().equals("0")) {
                                    DBDownload.getInstance(getApplicationContext()).updateDownloadBean(bean);
                                    mDownloadList.remove(bean);
                                    break;
                                }
                            }
                            // With an unknown total, an active task takes the bytes read as the
                            // total. Example: total -1 and 8000 bytes read set the total to
                            // "8000", and the task then finishes.
                            if (Long.parseLong(bean.getSumLength()) < 0L && "1".equals(bean.getStatus())) {
                                bean.setSumLength(bean.getDownloadedLength());
                            }
                            // A paused or short-ended task does not finish. If the stream ends
                            // before a known total, the bean stays at the head and the next pass
                            // resumes from its length.
                            if (Long.parseLong(bean.getDownloadedLength()) == Long.parseLong(bean.getSumLength())) {
                                notifyFinish(bean);
                            }
                        } else {
                            //该路径错误，移除该任务
                            mDownloadList.remove(bean);
                        }
                    } catch (Exception e) {
                        // The bean stays at the head and is retried from its in-memory length
                        // after this one-second wait.
                        e.printStackTrace();
                        try {
                            sleep(1000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    } finally {
                        // When the network is gone, every queued task is marked paused, saved and
                        // dropped from the queue; each needs a new add broadcast to resume.
                        if (!HttpUtil.isNetworkConnected(getApplicationContext())) {
                            for (DownloadBean temp : mDownloadList) {
                                temp.setStatus("0");
                                DBDownload.getInstance(getApplicationContext()).
                                        updateDownloadBean(temp);
                            }
                            mDownloadList.clear();
                        }
                        try {
                            // Streams are closed whatever the outcome; close errors are only
                            // logged.
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Idle poll once per second while the queue is empty or the network is
                        // down.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class TaskBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadBean bean = (DownloadBean) intent.getExtras().get(
                    DOWNLOAD_OBJECT);
            // Broadcasts from add2DownloadQueue and downloadAudio carry no type, so they default
            // to add.
            Integer operatorType = intent.getIntExtra(OPETATOR_TYPE, OPETATOR_ADD);
            int position = getBeanIndex(bean);
            switch (operatorType) {
                // A pause only flags the queued entry. The thread acts on it after the next chunk,
                // or in initDownloadQueue when the entry reaches the head.
                case OPETATOR_PAUSE:
                    if (position != -1) {
                        DownloadBean temp = (DownloadBean) mDownloadList.get(position);
                        temp.setStatus("0");
                    }
                    break;
                case OPETATOR_ADD:
                    // An entry already queued is reactivated; otherwise the incoming bean is
                    // appended with status "1".
                    if (position != -1) {
                        DownloadBean temp = (DownloadBean) mDownloadList.get(position);
                        temp.setStatus("1");
                    } else {
                        bean.setStatus("1");
                        mDownloadList.add(bean);
                    }
                    break;
                case OPETATOR_DELETE:
                    // Queued entries are flagged and cleaned up by the thread; entries not in the
                    // queue are deleted from the DB at once. Other operator values are ignored.
                    if (position != -1) {
                        DownloadBean temp = (DownloadBean) mDownloadList.get(position);
                        temp.setStatus("-1");
                    } else {
                        DBDownload.getInstance(getApplicationContext()).deleteMedia(bean);
                    }
                    break;
            }
        }
    }

}
