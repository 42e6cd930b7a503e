/*
 * Turns incoming deposit JSON into a DepositRequest, or into a WalletDepositRequest when the
 * object has a remoteUserId field. The whole object is first read into a tree so its fields can be
 * checked before a target type is chosen. The tree is then converted by a private static mapper
 * whose mix-ins give both types plain bean deserialization for that inner conversion.
 */
package com.norbelor.payment.v1.request;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class DepositRequestDeserializer extends StdDeserializer<DepositRequest> {

    /**
     * Shared by every call; the static block registers its mix-ins once, before any deserialize
     * call can use it.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        objectMapper.addMixIn(DepositRequest.class, DefaultJsonDeserializer.class);
        objectMapper.addMixIn(WalletDepositRequest.class, DefaultJsonDeserializer.class);
    }

    public DepositRequestDeserializer() {
        this(null);
    }

    public DepositRequestDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public DepositRequest deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        JsonNode node = jp.getCodec().readTree(jp);

        // A remote user id marks a wallet deposit
        if (node.has("remoteUserId")) {
            // Presence alone decides the type: even "remoteUserId": null selects the wallet type.
            return objectMapper.convertValue(node, WalletDepositRequest.class);
        }

        return objectMapper.convertValue(node, DepositRequest.class);
    }

    // Mix-in that resets the custom deserializer so the inner mapper uses default bean deserialization
    @JsonDeserialize
    private interface DefaultJsonDeserializer {
    }
}
