package com.drabevo.vsuite.android.core.util;

import android.util.Base64;

import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON through the objects' fields, not their getters: private fields are read and written,
 * getters never run, and fields without data serialize as empty objects. Unknown properties are
 * ignored on reading.
 */
public class JsonUtil {

    /**
     * The claims of the signed-in user's token that the app uses.
     */
    public static class Jwt {

        private String sub;
        private JwtUser user;

        public String getSub() {
            return sub;
        }

        public JwtUser getUser() {
            return user;
        }
    }

    public static class JwtUser {

        private String participantId;

        public String getParticipantId() {
            return participantId;
        }
    }

    private static final ObjectMapper objectMapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static String toJson(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return objectMapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A String is parsed as JSON text; any other object is converted through its fields.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object object) {
        if (object instanceof String) {
            return fromJson((String) object, LinkedHashMap.class);
        }
        return objectMapper.convertValue(object, LinkedHashMap.class);
    }

    /**
     * The stored user's token, decoded from its Base64url payload; the signature is not checked.
     */
    public static Jwt getJwt() {
        String token = IocUtil.inject(UserDao.class).getSingle().getJwt();
        byte[] payload = Base64.decode(token.split("\\.")[1], Base64.URL_SAFE);
        return fromJson(new String(payload, StandardCharsets.UTF_8), Jwt.class);
    }
}
