package i.a;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketListener;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.HandshakeImpl1Server;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;

/**
 * Handlers onWebsocketPong, onWebsocketHandshakeReceivedAsClient and onWebsocketHandshakeSentAsClient
 * do nothing; subclasses override the ones they need.
 */
public abstract class c_2 implements WebSocketListener {

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata message ) {}

    @Override
    public void onWebsocketHandshakeReceivedAsClient(WebSocket conn, ClientHandshake reason, ServerHandshake d) {}

    @Override
    public void onWebsocketHandshakeSentAsClient(WebSocket conn, ClientHandshake reason) {}

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata message) {
        // The message must be a PingFrame, otherwise the cast throws ClassCastException.
        conn.sendFrame( new PongFrame( (PingFrame) message) );
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)  {
        return new HandshakeImpl1Server();
    }

}
