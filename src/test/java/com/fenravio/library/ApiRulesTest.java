/*
 * Robolectric tests of the API client's rules, run against local HTTP servers. One test checks
 * that a 401 fails at once, that 503s are retried and then answered from the cache, and that an
 * uncached call fails. Another checks that adding a recent keeps thirty entries and touches only
 * the lists of matching kinds. A third checks that ApiQueue starts the highest priority first. The
 * server threads write to seen while the test thread reads it and sets status, which is why these
 * fields are concurrent.
 */
package com.fenravio.library;

import static com.fenravio.library.FenravioApiTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.dto.Stickers;
import com.fenravio.library.api.model.Kind;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.library.api.network.Cache;
import com.fenravio.library.api.network.priority.ApiQueue;
import com.fenravio.library.api.network.priority.Priority;
import com.fenravio.library.internal.Environment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest extends SdkTestBase {

    /** Requests seen by a server that answers every request with one status, as "path auth". */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server's handler threads read what the test thread wrote.
     */
    private volatile int status;

    private HttpServer failingServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the server URL is
        // set.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Records the path, the Authorization header and whether an X-flg-useAuth header was
            // sent.
            seen.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + exchange.getRequestHeaders().containsKey("X-flg-useAuth"));
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        failing.start();
        // From here on the SDK sends its requests to this server.
        System.setProperty(Environment.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        return failing;
    }

    @Test
    public void refusalsFailAtOnceAndServerErrorsAreRetriedThenAnsweredFromTheCache() throws Exception {
        // A successful fetch before the failing server is installed, so that later calls have a
        // cached answer.
        Result<UserStickerPacks> live = new Result<>();
        FenravioApi.get().getUserPacks(live);
        result(live);
        HttpServer failing = failingServer();

        status = 401;
        Result<UserStickerPacks> refused = new Result<>();
        FenravioApi.get().getUserPacks(refused);
        assertEquals(401, ((HttpException) assertThrows(HttpException.class, () -> result(refused))).code());
        // Exactly one request was seen, so the 401 was not retried; it carried Basic credentials
        // and no X-flg-useAuth header.
        assertEquals(List.of("/api/test-key/users/user-1/user_sticker_packs Basic dXNlci0xOnRlc3Qta2V5 false"), seen);

        status = 503;
        Result<UserStickerPacks> cached = new Result<>();
        FenravioApi.get().getUserPacks(cached);
        assertEquals(2, result(cached).userPacks.size());
        // The one refused request plus five attempts for this 503 call, after which the two packs
        // come from the cache.
        assertEquals(1 + 5, seen.size());

        Result<List<Sticker>> uncached = new Result<>();
        FenravioApi.get().getEmotion(uncached, "sad", Kind.gif);
        // The emotion was never fetched, so there is nothing cached and the 503 error comes
        // through after five more attempts.
        assertEquals(503, ((HttpException) assertThrows(HttpException.class, () -> result(uncached))).code());
        assertEquals(1 + 5 + 5, seen.size());
        failing.stop(0);
    }

    @Test
    public void recentsKeepThirtyAndOnlyTheListsOfTheStickersKind() throws Exception {
        // Fetches recents for stickers, for GIFs and for both, so each of the three lists is
        // cached.
        for (Kind[] kinds : new Kind[][]{{Kind.sticker}, {Kind.gif}, {Kind.sticker, Kind.gif}}) {
            Result<List<Sticker>> recent = new Result<>();
            FenravioApi.get().getRecent(recent, kinds);
            result(recent);
        }
        // Opens the SDK's cache directory directly so that entries can be written and read here.
        Cache cache = new Cache(new File(context.getCacheDir(), "fenravio_api"));
        Result<List<Sticker>> all = new Result<>();
        FenravioApi.get().getPopular(all, Kind.sticker, Kind.gif);
        Stickers full = new Stickers();
        for (int i = 0; i < 30; i++) {
            Sticker sticker = new Sticker();
            sticker.id = 100 + i;
            full.stickers.add(sticker);
        }
        // Replaces the cached sticker recents with 30 stickers, ids 100 to 129.
        cache.save("users/user-1/stickers/recent?kinds=sticker", full);

        Sticker used = result(all).get(0);
        Result<List<Sticker>> added = new Result<>();
        FenravioApi.get().addStickerToRecent(used, added);
        List<Sticker> recent = result(added);
        assertEquals(30, recent.size());
        // The used sticker, id 1, goes in front: [1, 100, ..., 128], so 129 falls off to keep
        // thirty.
        assertEquals(List.of(1, 100), ids(recent.subList(0, 2)));
        assertEquals(128, recent.get(29).id);
        // The GIF list stays empty, while the mixed list gains the sticker.
        assertEquals(List.of(), ids(cache.get("users/user-1/stickers/recent?kinds=gif", Stickers.class).stickers));
        assertEquals(List.of(1), ids(cache.get("users/user-1/stickers/recent?kinds=sticker,gif", Stickers.class).stickers));
        // A key never saved reads back as null.
        assertNull(cache.get("never saved", Stickers.class));
    }

    /**
     * A minimal Retrofit interface whose argument labels each request in the query string.
     */
    interface Echo {
        @GET("echo")
        Call<ResponseBody> echo(@Query("n") String n);
    }

    @Test
    public void theQueueStartsTheHighestPriorityFirst() throws Exception {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI().getQuery());
            try {
                // The 100 ms delay keeps the first request running while the others wait in line.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        slow.start();
        Dispatcher dispatcher = new Dispatcher();
        // One request per host at a time, so the queue decides which waiting call goes next.
        dispatcher.setMaxRequestsPerHost(1);
        Echo echo = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/")
                .client(new OkHttpClient.Builder().dispatcher(dispatcher).build()).build().create(Echo.class);
        ApiQueue queue = new ApiQueue(dispatcher, "127.0.0.1");
        Callback<ResponseBody> ignore = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        };
        // first starts at once; normal and highest both wait, and highest, though enqueued last,
        // must run before normal.
        queue.enqueue(echo.echo("first"), Priority.NORMAL, ignore);
        queue.enqueue(echo.echo("normal"), Priority.NORMAL, ignore);
        queue.enqueue(echo.echo("highest"), Priority.HIGHEST, ignore);
        // Waits until the server has seen all three requests.
        await(() -> seen.size() == 3);
        assertEquals(List.of("n=first", "n=highest", "n=normal"), seen);
        slow.stop(0);
    }
}
