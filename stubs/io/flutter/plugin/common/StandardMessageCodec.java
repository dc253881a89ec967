// Stand-in for the Flutter engine's StandardMessageCodec: encodes the values the app's channels
// send (null, booleans, numbers, strings, lists and maps of them) with Java serialization.
package io.flutter.plugin.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(serializable(message));
            }
            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.size());
            buffer.put(bytes.toByteArray());
            buffer.flip();
            return buffer;
        } catch (IOException e) {
            throw new IllegalArgumentException("Unsupported value: " + message, e);
        }
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Message corrupted", e);
        }
    }

    private static Serializable serializable(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof String) {
            return (Serializable) value;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(serializable(item));
            }
            return list;
        }
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(serializable(entry.getKey()), serializable(entry.getValue()));
            }
            return map;
        }
        // Typed arrays such as byte[], int[], long[] and double[] end up here as unsupported,
        // unlike Flutter's StandardMessageCodec, which encodes them. The bytes are Java
        // serialization rather than Flutter's wire format, so a Dart side could not read them.
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}
