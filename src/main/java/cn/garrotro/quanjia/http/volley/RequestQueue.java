/*
 * Runs up to four requests at once on a fixed thread pool. A worker calls the Network, then the
 * request's parser, and posts the outcome to the main looper. There the request is removed from
 * the pending set and its listener is called unless it was canceled. The pending set is shared by
 * the calling, worker and main threads and is touched only under its own lock. Cancellation is a
 * flag, checked before the network call and again just before delivery.
 */
package cn.garrotro.quanjia.http.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each added request through the Network on a worker thread and hands the parsed reply or
 * the error to the request's listeners on the main thread.
 */
public class RequestQueue {

    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    public RequestQueue(Network network) {
        mNetwork = network;
        // Bound to the main looper, so listeners run on the UI thread whichever thread added the
        // request.
        final Handler handler = new Handler(Looper.getMainLooper());
        mDelivery = new ResponseDelivery() {
            @Override
            public void postResponse(Request<?> request, Response<?> response) {
                postResponse(request, response, null);
            }

            @Override
            public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, response);
                        if (runnable != null) {
                            // The optional runnable runs after the listener; this queue only posts
                            // without one.
                            runnable.run();
                        }
                    }
                });
            }

            @Override
            public void postError(Request<?> request, VolleyError error) {
                // An error becomes a failed Response so that it takes the same main-thread path as
                // a success.
                postResponse(request, Response.error(error));
            }
        };
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A request canceled before a worker picks it up leaves the set without any
                // network call or listener.
                if (request.isCanceled()) {
                    finish(request);
                    return;
                }
                try {
                    NetworkResponse networkResponse = mNetwork.performRequest(request);
                    // Parsing runs on the worker thread, and a parser that returns an error
                    // Response still goes through postResponse.
                    mDelivery.postResponse(request, request.parseNetworkResponse(networkResponse));
                } catch (VolleyError error) {
                    mDelivery.postError(request, error);
                } catch (Exception e) {
                    // Any other exception, such as a RuntimeException from getBody, is wrapped so
                    // that the error listener still hears of it.
                    mDelivery.postError(request, new VolleyError(e));
                }
            }
        });
        return request;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(Request request, Response response) {
        // The request is removed before the cancel check, so one canceled mid-flight still leaves
        // the set.
        finish(request);
        if (request.isCanceled()) {
            return;
        }
        if (response.isSuccess()) {
            request.deliverResponse(response.result);
        } else {
            request.deliverError(response.error);
        }
    }

    private void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    /** Cancels every pending request with this tag: its listeners are not called. */
    public void cancelAll(Object tag) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                // Tags compare by identity, so the very object given to setTag must be passed
                // here.
                if (request.getTag() == tag) {
                    request.cancel();
                }
            }
        }
    }
}
