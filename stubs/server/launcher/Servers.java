/*
 * Starts the stand-in servers of stubs/server on 127.0.0.1 at the ports the app's settings name:
 * the backend (18080, with every area's request types), the in-cinema box (18090, data folder
 * stubs/server/box/data) and the push server (18070, the navi answer's "push").
 */
package launcher;

import java.io.File;

import org.json.JSONObject;

import backend.BackendServer;
import backend.AccountHandlers;
import backend.CinemaHandlers;
import backend.FilmHandlers;
import backend.MemberHandlers;
import backend.MoreHandlers;
import backend.ServiceHandlers;
import backend.TicketHandlers;
import box.BoxServer;
import push.PushServer;

/**
 * Registers every handler group on one backend, then starts the backend, box and push servers and
 * keeps all three for stop().
 */
public class Servers {

    public final BackendServer backend;
    public final BoxServer box;
    public final PushServer push;

    private Servers(BackendServer backend, BoxServer box, PushServer push) {
        this.backend = backend;
        this.box = box;
        this.push = push;
    }

    public static Servers start() throws Exception {
        BackendServer server = new BackendServer(18080, BackendServer.DATA);
        AccountHandlers.register(server);
        CinemaHandlers.register(server);
        FilmHandlers.register(server);
        final TicketHandlers tickets = TicketHandlers.register(server);
        // a member card pays the ticket backend's orders
        MemberHandlers.register(server).orders(new MemberHandlers.Orders() {
            @Override
            public JSONObject listed(String orderno) throws Exception {
                return tickets.listed(orderno);
            }

            @Override
            public void paid(String orderno) throws Exception {
                tickets.paid(orderno);
            }
        });
        MoreHandlers.register(server);
        ServiceHandlers.register(server);
        // The push server gets the backend's salt so that it decrypts a 203 connect's info with
        // the same key the app was handed.
        String salt = BackendServer.read(BackendServer.DATA).getString("salt");
        return new Servers(server.startServer(),
                new BoxServer("http://127.0.0.1:18090/cgi", new File("stubs/server/box/data")).startServer(),
                PushServer.startOn(18070, salt));
    }

    public void stop() throws InterruptedException {
        backend.stop();
        box.stop();
        push.stop();
    }
}
