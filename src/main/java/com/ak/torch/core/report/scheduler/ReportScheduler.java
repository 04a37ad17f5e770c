package com.ak.torch.core.report.scheduler;

import com.ak.http.HttpDispatcher;
import com.ak.http.HttpRequest;
import com.ak.http.HttpTask;
import com.ak.task.Task;
import com.ak.task.TaskManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report upload: reports wait in memory and a periodic task POSTs them, one JSON array per
 * report URL. Until start() runs, reports only wait.
 */
public final class ReportScheduler extends Task {

    private static final Map<String, JSONArray> QUEUE = new LinkedHashMap<>();
    private static boolean started = false;

    private ReportScheduler() {
        super();
        setDelay(5 * 1000L);//延迟5秒
        setPeriod(30 * 1000L);//每30秒
    }

    public static void enqueue(String url, JSONObject item) {
        synchronized (QUEUE) {
            JSONArray items = QUEUE.get(url);
            if (items == null) {
                items = new JSONArray();
                QUEUE.put(url, items);
            }
            items.put(item);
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
            pending = new LinkedHashMap<>(QUEUE);
            QUEUE.clear();
        }
        for (Map.Entry<String, JSONArray> entry : pending.entrySet()) {
            // a non-empty body makes the request a POST
            HttpDispatcher.getInstance().submit(new HttpTask(new HttpRequest(entry.getKey(), entry.getValue().toString())));
        }
    }
}
