package com.ak.torch.core.report.scheduler;

import com.ak.base.log.Logger;
import com.ak.http.HttpDispatcher;
import com.ak.http.HttpRequest;
import com.ak.http.HttpTask;
import com.ak.io.FileOps;
import com.ak.task.Task;
import com.ak.task.TaskManager;
import com.ak.torch.base.util.DirUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report upload: reports wait in the queue and a periodic task POSTs them, one JSON array per
 * report URL. Until start() runs, reports only wait. The queue is also kept in a file of the log
 * cache dir, so reports of a run that ended (a crash) are sent after the next start-up.
 */
public final class ReportScheduler extends Task {

    private static final Map<String, JSONArray> QUEUE = new LinkedHashMap<>();
    private static boolean started = false;
    private static boolean loaded = false;

    private ReportScheduler() {
        super();
        setDelay(5 * 1000L);//延迟5秒
        setPeriod(30 * 1000L);//每30秒
    }

    public static void enqueue(String url, JSONObject item) {
        synchronized (QUEUE) {
            load();
            JSONArray items = QUEUE.get(url);
            if (items == null) {
                items = new JSONArray();
                QUEUE.put(url, items);
            }
            items.put(item);
            save();
        }
    }

    private static File file() {
        return new File(DirUtils.getLogCacheDir(), "reports");
    }

    /**
     * Once per process, before the queue first changes: the reports kept by an earlier run join it.
     */
    private static void load() {
        if (!loaded) {
            loaded = true;
            try {
                File file = file();
                if (file.isFile()) {
                    JSONObject saved = new JSONObject(FileOps.readString(file));
                    for (Iterator<String> urls = saved.keys(); urls.hasNext(); ) {
                        String url = urls.next();
                        QUEUE.put(url, saved.getJSONArray(url));
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private static void save() {
        try {
            FileOps.writeString(file(), new JSONObject(QUEUE).toString());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static synchronized void start() {
        if (!started) {
            started = true;
            TaskManager.getInstance().submit(new ReportScheduler());
        }
    }

    @Override
    protected final void execute() {
        Map<String, JSONArray> pending;
        synchronized (QUEUE) {
            load();
            pending = new LinkedHashMap<>(QUEUE);
            if (!pending.isEmpty()) {
                QUEUE.clear();
                save();
            }
        }
        for (Map.Entry<String, JSONArray> entry : pending.entrySet()) {
            // a non-empty body makes the request a POST
            HttpDispatcher.getInstance().submit(new HttpTask(new HttpRequest(entry.getKey(), entry.getValue().toString())));
        }
    }
}
