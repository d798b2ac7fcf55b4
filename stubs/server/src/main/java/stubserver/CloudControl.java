// Stand-in for the cloud-control host (cloudctrl.example): reads the app's AuroraClient frame,
// answers the update query (cmd 2102) with the update settings a test has set.
package stubserver;

import com.baidu.sw.library.protocol.AuroraClient;
import com.baidu.sw.library.protocol.AuroraServiceID;
import com.baidu.sw.library.protocol.Header;
import com.baidu.sw.library.protocol.Tea;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Frame, both ways: [u32 header length][u16][CommonHeader][u32 body length][u16 msgType]
 * [Tea-encrypted body]. The body is UTF-8 JSON, as ZeusService writes it: the request
 * {"cmd":2102,"params":...}, the reply a list of controls, here
 * [{"Update_Android":[["type","1"],["url","..."],["text","..."],["version","..."]]}], or [] when
 * there is no update.
 */
class CloudControl {
    private static final int CMD_UPDATE = 2102;

    private String mType = "0";
    private String mUrl;
    private String mText;
    private String mVersion;

    synchronized void setUpdate(String type, String url, String text, String version) {
        mType = type;
        mUrl = url;
        mText = text;
        mVersion = version;
    }

    synchronized StubServer.Response handle(StubServer.Request r) {
        Header.CommonHeader header;
        short msgType;
        byte[] cipher;
        try {
            ByteBuffer in = ByteBuffer.wrap(r.body);
            byte[] headerBytes = new byte[in.getInt()];
            in.getShort();
            in.get(headerBytes);
            header = Header.CommonHeader.parseFrom(headerBytes);
            cipher = new byte[in.getInt()];
            msgType = in.getShort();
            in.get(cipher);
        } catch (Exception e) {
            return new StubServer.Response(400, "text/plain", "bad frame".getBytes(StandardCharsets.UTF_8));
        }

        int errcode = AuroraClient.RpcErrorCode.RPC_ERR_OK;
        JsonArray reply = new JsonArray();
        byte[] plain = new Tea().Decrypt(cipher);
        if (header.getServiceid() != AuroraServiceID.kAuroraServiceIDZeus) {
            errcode = AuroraClient.RpcErrorCode.RPC_ERR_UNKNOWN_SID;
        } else if (plain == null) {
            errcode = AuroraClient.RpcErrorCode.RPC_ERR_DECRYPT;
        } else if (command(plain) != msgType) {
            errcode = AuroraClient.RpcErrorCode.RPC_ERR_PARAMS;
        } else if (msgType != CMD_UPDATE) {
            errcode = AuroraClient.RpcErrorCode.RPC_ERR_UNKNOWN_TYPE;
        } else if (!"0".equals(mType)) {
            reply.add(updateControl());
        }

        byte[] replyHeader = header.toBuilder().setErrcode(errcode).build().toByteArray();
        byte[] body = new Tea().Encrypt(reply.toString().getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(6).putInt(replyHeader.length).putShort((short) 0).array(), 0, 6);
        out.write(replyHeader, 0, replyHeader.length);
        out.write(ByteBuffer.allocate(6).putInt(body.length).putShort(msgType).array(), 0, 6);
        out.write(body, 0, body.length);
        return new StubServer.Response(200, "application/octet-stream", out.toByteArray());
    }

    /** The "cmd" of the request payload, or -1 when the payload is not that JSON. */
    private static int command(byte[] plain) {
        try {
            JsonElement cmd = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("cmd");
            return cmd == null ? -1 : cmd.getAsInt();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private JsonObject updateControl() {
        JsonArray pairs = new JsonArray();
        String[][] values = {{"type", mType}, {"url", mUrl}, {"text", mText}, {"version", mVersion}};
        for (String[] kv : values) {
            if (kv[1] != null) {
                JsonArray pair = new JsonArray();
                pair.add(kv[0]);
                pair.add(kv[1]);
                pairs.add(pair);
            }
        }
        JsonObject control = new JsonObject();
        control.add("Update_Android", pairs);
        return control;
    }
}
