package com.fenravio.library.api.network.priority;

import java.util.PriorityQueue;

import okhttp3.Dispatcher;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts calls to the API host by priority. OkHttp runs at most the dispatcher's
 * maxRequestsPerHost calls to one host and queues the rest in arrival order; this queue holds the
 * calls beyond that limit itself, so a waiting HIGHEST call starts before waiting NORMAL ones.
 * Calls to other hosts are handed to OkHttp as they come.
 */
public class ApiQueue {

    private final Dispatcher dispatcher;
    private final String host;
    private final PriorityQueue<Waiting<?>> waiting = new PriorityQueue<>();
    private int running = 0;
    private long arrivals = 0;

    public ApiQueue(Dispatcher dispatcher, String host) {
        this.dispatcher = dispatcher;
        this.host = host;
    }

    public synchronized <T> void enqueue(Call<T> call, Priority priority, Callback<T> callback) {
        if (!host.equals(call.request().url().host())) {
            call.enqueue(callback);
            return;
        }
        waiting.add(new Waiting<>(call, priority, arrivals++, callback));
        startWaiting();
    }

    private synchronized void startWaiting() {
        while (running < dispatcher.getMaxRequestsPerHost() && !waiting.isEmpty()) {
            running++;
            waiting.poll().start();
        }
    }

    private synchronized void finished() {
        running--;
        startWaiting();
    }

    private final class Waiting<T> implements Comparable<Waiting<?>> {
        final Call<T> call;
        final Priority priority;
        final long arrival;
        final Callback<T> callback;

        Waiting(Call<T> call, Priority priority, long arrival, Callback<T> callback) {
            this.call = call;
            this.priority = priority;
            this.arrival = arrival;
            this.callback = callback;
        }

        void start() {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, Response<T> response) {
                    finished();
                    callback.onResponse(c, response);
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    finished();
                    callback.onFailure(c, t);
                }
            });
        }

        @Override
        public int compareTo(Waiting<?> other) {
            // Higher priority first, then first come, first served.
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(arrival, other.arrival);
        }
    }
}
