/*
 * Keeps one long-lived connection to a push message server. reqMsgServerAddrs fetches the server
 * address over HTTP and posts it as a LongLinkConnectEvent; the main-thread handler then starts a
 * SocketThread on the boss executor, and onMsgServerConnected sends a signed ConnectRequest as the
 * login. Outgoing requests are wrapped in a Msg envelope, registered in the shared ListenerQueue
 * under their message id, and written on the single worker executor. Incoming packets are decoded
 * in packetDispatch and go either to the listener registered under the same id or to
 * PacketDispatcher. Every status change is stored in socketStatus, and triggerEvent also posts it
 * as a sticky SocketEvent.
 */
package platform.push.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.squareup.wire.Message;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

import platform.push.InfoProvider;
import platform.push.entity.LongLinkConnectObject;
import platform.push.entity.LongLinkObject;
import platform.push.event.LoginEvent;
import platform.push.event.SocketEvent;
import platform.push.network.callback.ListenerQueue;
import platform.push.network.callback.Packetlistener;
import platform.push.network.data.DataBuffer;
import platform.push.network.data.DefaultHeader;
import platform.push.network.data.Header;
import platform.push.network.data.ProtoMapper;
import platform.push.protobuf.im.ErrCode;
import platform.push.protobuf.im.Msg;
import platform.push.protobuf.im.connect.ConnectRequest;
import platform.push.protobuf.im.connect.ConnectResponse;
import platform.push.protobuf.im.connect.NotifyMessageRequest;
import platform.push.protobuf.im.connect.NotifyMessageResponse;
import platform.push.util.DigestUtil;
import platform.push.util.Logger;
import platform.push.util.SequenceNumberMaker;

/**
 * 负责Socket的管理
 */
public class IMSocketManager extends IMManager {
    private Logger logger = Logger.getLogger(IMSocketManager.class);
    private static IMSocketManager inst = new IMSocketManager();
    OkHttpClient client;
    private ListenerQueue listenerQueue = ListenerQueue.instance();
    /**
     * Volatile because worker tasks compare the connection they captured against this field, which
     * may be swapped from another thread.
     */
    private volatile SocketThread msgServerThread; // 消息长连接线程
    private LongLinkConnectObject currentMsgAddress = null; // 消息服务器地址
    private SocketEvent socketStatus = SocketEvent.NONE;    // 消息服务器状态
    /**
     * Runs the blocking SocketThread; connectMsgServer replaces it with a fresh executor on each
     * connect.
     */
    private ExecutorService bossExecutor = Executors.newSingleThreadExecutor();
    /**
     * A single thread, so writes go out one at a time in the order sendRequest queued them.
     */
    private ExecutorService workerExecutor = Executors.newSingleThreadExecutor();

    /**
     * Registering here is what lets onEventMainThread receive the LongLinkConnectEvent that
     * reqMsgServerAddrs posts.
     */
    public IMSocketManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        logger.d("login#creating IMSocketManager");
    }

    /**
     * get Instance
     */
    public static IMSocketManager instance() {
        return inst;
    }

    @Override
    public void doOnStart() {
        socketStatus = SocketEvent.NONE;
    }

    @Override
    public void reset() {
        // 断开Socket连接
        disconnectMsgServer();
        socketStatus = SocketEvent.NONE;
        currentMsgAddress = null;
    }

    /**
     * Sticky posting keeps the last status so a subscriber that registers later still receives it
     * at once.
     */
    public void triggerEvent(SocketEvent event){
        setSocketStatus(event);
        EventBus.getDefault().postSticky(event);
    }

    /**
     * 发送请求
     *
     * @param body  请求体
     */
    public void sendRequest(Message body) {
        sendRequest(body, null);
    }

    /**
     * 发送请求
     *
     * @param body  请求体
     * @param listener  回调监听器
     */
    public void sendRequest(Message body, Packetlistener listener){
        // A serial number of -1 tells the three-argument overload to draw a new id.
        sendRequest(-1, body, listener);
    }

    /**
     * 发送请求
     *
     * @param serialNo  序列号
     * @param body  请求体
     * @param listener  回调监听器
     */
    public void sendRequest(long serialNo, Message body, Packetlistener listener){
        long messageId = 0; // 消息ID，用于回调
        try {
            Header header = new DefaultHeader();
            // A non-negative serialNo is reused as the mid, which lets an ack carry the id of the
            // server packet it answers; otherwise SequenceNumberMaker supplies one. The proto name
            // lets the receiver rebuild the body through ProtoMapper.
            final Msg outMsg = new Msg.Builder()
                    .mid(serialNo<0?SequenceNumberMaker.getInstance().make():serialNo)
                    .name(ProtoMapper.getProtoName(body))
                    .content(ByteString.of(body.encode()))
                    .build();
            // The header length is the encoded size of the whole Msg envelope, not just the body.
            header.length = Msg.ADAPTER.encodedSize(outMsg);

            messageId = outMsg.mid;
            // The listener is registered before the write is queued, so a fast reply already finds
            // it in the queue.
            listenerQueue.push(messageId, listener);

            final Header tempHeader = header;
            // 请求发往入队时的连接；该连接已被替换时，失败不再断开新连接
            final SocketThread thread = msgServerThread;
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(!thread.sendRequest(outMsg, tempHeader) && thread == msgServerThread){
                            onMsgServerLost();
                        }
                    } catch (Exception e) {
                        logger.e("#sendRequest#channel is close in worker thread.");
                        e.printStackTrace();
                        // If no connection existed when the request was queued, thread is null and
                        // the call throws; when msgServerThread is still null, the check holds and
                        // the connection is reported lost.
                        if (thread == msgServerThread) onMsgServerLost();
                    }
                }
            });
        }catch (Exception e){
            // Reached when building or encoding the envelope fails. messageId is still 0 if the
            // failure came before the mid was read.
            if(listener != null) listener.onFaild();
            listenerQueue.pop(messageId);
            logger.e("#sendRequest#channel is close!");
            onMsgServerLost();
        }
    }

    /**
     * 处理服务端返回的数据，并且分发下去
     */
    public void packetDispatch(ByteBuffer byteBuffer) {
        DataBuffer dataBuffer = new DataBuffer(byteBuffer);
        // Decoding the header advances dataBuffer, so readableBytes is the payload length after
        // the Header.SIZE header bytes; the Msg is read from the backing array at that offset.
        new Header().decode(dataBuffer);

        Msg outMsg = null;
        try {
            outMsg = Msg.ADAPTER.decode(ByteString.of(byteBuffer.array(), Header.SIZE, dataBuffer.readableBytes()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A payload that cannot be parsed is logged and dropped.
        if(outMsg == null){
            logger.e("packet#outMsg parse null, data lenth:%d", dataBuffer.readableBytes());
            return;
        }

        long serialNo = outMsg.mid;
        String protoName = outMsg.name;
        ByteString contentData = outMsg.content;

        logger.d("dispatch packet, id:%d, name:%s", serialNo, protoName);

        Message inMsg = ProtoMapper.getProtoLite(protoName, contentData);
        if(inMsg == null){
            logger.e("packet#inMsg null");
            return;
        }

        // Server notifications are acknowledged with the same serial number before they are
        // dispatched, so the server can match the reply.
        if(inMsg instanceof NotifyMessageRequest){
            sendRequest(serialNo, new NotifyMessageResponse.Builder()
                    .err_code(ErrCode.OK)
                    .build(), null);
        }

        // Replies are matched to requests by mid. A packet with no waiting listener, such as a
        // server push, goes to PacketDispatcher.
        Packetlistener listener = listenerQueue.pop(serialNo);
        if (listener != null) {
            logger.d("packet#get package listener:%d", serialNo);
            listener.onSuccess(inMsg);
        } else {
            PacketDispatcher.packetDispatch(serialNo, inMsg);
        }
    }

    /**
     * 请求消息实时地址，收到ip和端口之后主动发起长连接
     */
    public void reqMsgServerAddrs() {
        logger.d("socket#reqMsgServerAddrs.");
        // The status is set before the common-info check, so an empty or missing info map returns
        // with the status left at REQING_MSG_SERVER_ADDRS and no event posted.
        setSocketStatus(SocketEvent.REQING_MSG_SERVER_ADDRS);

        // The client is built once and reused by later address requests.
        if(client == null){
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            client = NBSOkHttp3Instrumentation.builderInit(clientBuilder);
        }

        if(InfoProvider.provider.getCommonInfo() == null || InfoProvider.provider.getCommonInfo().size() == 0){
            return;
        }
        Map<String,String> map = InfoProvider.provider.getCommonInfo();
        // The sign covers the same map whose entries are then added as query parameters.
        String sign = DigestUtil.calculateSign(map);
        HttpUrl.Builder builder = new HttpUrl.Builder().scheme(InfoProvider.provider.getScheme())
                .host(InfoProvider.provider.getHost())
                .port(InfoProvider.provider.getPort())
                .encodedPath(InfoProvider.provider.getPath())
                .addQueryParameter("sign",sign);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addQueryParameter(entry.getKey(),entry.getValue());
        }
        HttpUrl httpUrl = builder.build();
        logger.i(httpUrl.toString());
        Request request = new Request.Builder().url(httpUrl).get().build();

        // The call runs asynchronously, and both callbacks run on an OkHttp thread, not the
        // caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String result = "";
                    try {
                        result = response.body().string();
                        logger.i(result);
                    } catch (IOException e) {
                        logger.e(e.getLocalizedMessage());
                    }
                    if(!TextUtils.isEmpty(result)){
                        LongLinkObject entity = null;
                        try {
                            entity = JSONObject.parseObject(result, LongLinkObject.class);
                        } catch (JSONException e) {
                            logger.e("json parse failed.");
                        }
                        if(entity != null){
                            // Posting an event rather than calling connectMsgServer directly moves
                            // the connect onto the main thread through onEventMainThread.
                            EventBus.getDefault().post(new LongLinkConnectEvent(entity.data));
                            return;
                        }
                    }
                }
                // A non-2xx response, an empty body and unparseable JSON all end here with the
                // same failure event.
                response.close();
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }
        });
    }

    /**
     * 建立长连接
     */
    private void connectMsgServer(LongLinkConnectObject connectObject) {
        // A null address is ignored and the status is left unchanged.
        if(connectObject == null){
            return;
        }
        setSocketStatus(SocketEvent.CONNECTING_MSG_SERVER);
        // Kept so that sendMsgServerLoginConnect can read conn_id and token once the socket is up.
        currentMsgAddress = connectObject;
        String ip = connectObject.ip;
        int port = connectObject.port;

        logger.i("login#connectMsgServer -> (%s:%d)", ip, port);
        // The previous connection is closed and its executor shut down first, so only the new
        // SocketThread stays attached to this manager.
        if(msgServerThread != null){
            msgServerThread.close();
            msgServerThread = null;
        }

        if(bossExecutor != null){
            bossExecutor.shutdown();
            bossExecutor = null;
        }

        msgServerThread = new SocketThread(connectObject, new MsgServerHandler());
        bossExecutor = Executors.newSingleThreadExecutor();
        bossExecutor.execute(msgServerThread);
    }

    public void onEventMainThread(final LongLinkConnectEvent event){
        connectMsgServer(event.object);
    }

    /**
     * 重新连接
     */
    public void reconnectMsg() {
        // The class lock stops two callers from interleaving a disconnect with another address
        // fetch.
        synchronized (IMSocketManager.class) {
            disconnectMsgServer();
            reqMsgServerAddrs();
        }
    }

    /**
     * 断开消息服务器
     */
    public void disconnectMsgServer() {
        // 清空回调监听队列
        listenerQueue.onDestory();

        logger.i("login#disconnectMsgServer");
        if (msgServerThread != null) {
            msgServerThread.close();
            msgServerThread = null;
            logger.i("login#do real disconnectMsgServer ok");
        }
    }

    /**
     * 判断消息长连接是否已建立
     */
    public boolean isSocketConnect() {
        return msgServerThread != null && !msgServerThread.isClose();
    }


    /**
     * 消息服务器连接成功
     */
    public void onMsgServerConnected() {
        logger.i("login#onMsgServerConnected");
        // Pairs with listenerQueue.onDestory in disconnectMsgServer, which runs before every
        // reconnect.
        listenerQueue.onStart();

        // 消息服务器连接成功，发送登录验证包
        triggerEvent(SocketEvent.CONNECT_MSG_SERVER_SUCCESS);

        sendMsgServerLoginConnect();
    }

    private void sendMsgServerLoginConnect(){
        // Relies on currentMsgAddress set by connectMsgServer; after reset it is null.
        logger.d("sendConnect, connid:%s", currentMsgAddress.conn_id);
        Map<String, String> params = new HashMap<>();
        params.put("conn_id", currentMsgAddress.conn_id);
        params.put("token", currentMsgAddress.token);

        String sign = DigestUtil.calculateSign(params);

        sendRequest(new ConnectRequest.Builder()
                        .conn_id(currentMsgAddress.conn_id)
                        .token(currentMsgAddress.token)
                        .sign(sign)
                .build(), new Packetlistener(5000) {
            @Override
            public void onSuccess(Object response) {
                logger.d("sendMsgServerLoginConnect#received response:%d",((ConnectResponse) response).err_code.getValue());
                // The cast assumes the reply mapped by ProtoMapper is a ConnectResponse.
                if (((ConnectResponse) response).err_code == ErrCode.OK) {
                    EventBus.getDefault().post(LoginEvent.LOGIN_OK);
                } else {
                    onFaild();
                }
            }

            @Override
            public void onFaild() {
                logger.d("sendMsgServerLoginConnect#received faild");
                // A rejected login, a failure and a timeout all post the same failure event as a
                // failed address fetch, so subscribers handle them alike.
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }

            @Override
            public void onTimeout() {
                logger.d("sendMsgServerLoginConnect#received timeout");
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }
        });
    }

    /**
     * 消息服务器断开
     */
    public void onMsgServerDisconn() {
        // Differs from onMsgServerLost only in the event posted after the connection is torn down.
        logger.w("login#onMsgServerDisconn");
        disconnectMsgServer();
        triggerEvent(SocketEvent.MSG_SERVER_DISCONNECTED);
    }

    public void onMsgServerLost() {
        logger.w("login#onMsgServerLost");
        disconnectMsgServer();
        triggerEvent(SocketEvent.CONNECT_MSG_SERVER_FAILED);
    }

    /**
     * Posts the failure without closing the current connection, unlike onMsgServerLost.
     */
    public void onConnectMsgServerFail() {
        triggerEvent(SocketEvent.CONNECT_MSG_SERVER_FAILED);
    }

    /**
     * Carries the fetched address from the OkHttp callback to the main-thread handler.
     */
    class LongLinkConnectEvent{
        public LongLinkConnectObject object;

        public LongLinkConnectEvent(LongLinkConnectObject object) {
            this.object = object;
        }
    }

    public SocketEvent getSocketStatus() {
        return socketStatus;
    }

    public void setSocketStatus(SocketEvent socketStatus) {
        this.socketStatus = socketStatus;
    }

}
