/*
 * Turns each incoming socket payload, a JSON object, into text, parses it with the shared Jackson
 * mapper into a string-keyed map, and passes that map to the connection.
 */
package com.telteria.client.realtime;

import com.fasterxml.jackson.core.type.TypeReference;

import io.socket.emitter.Emitter;

import java.util.Map;

import org.json.JSONObject;

/**
 * 长连接通信消息监听
 */
public class RealtimeMessageListener implements Emitter.Listener {
    private Connection conn;

    public RealtimeMessageListener(Connection conn) {
        this.conn = conn;
    }

    @Override
    public void call(Object... args) {
        if (args[0] != null) {
            String readJson = ((JSONObject) args[0]).toString();
            if (null == readJson || "".equals(readJson)) {
                return;
            }
            Map<String, Object> values = null;
            // The anonymous subclass keeps the full generic type at runtime, so Jackson knows to
            // build a map with string keys.
            TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() { };
            try {
                values = com.telteria.client.utilities.encoding.JsonHelpers.getMapper().readValue(readJson, typeRef);
            } catch (Exception e) {
            }
            this.conn.onMessage(values);
        }
    }

}
