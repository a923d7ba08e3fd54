/*
 * Part of the stand-in for the app's backend (see BackendServer): one answer of the server.
 * Every answer has a body (the app's HTTP code reads a body even from errors). API answers are
 * JSON in the backend's envelope: {"data": ...} on success, {"data":{"errors":[{"message":...}]}}
 * on failure.
 */
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Response {

    public static final String JSON = "application/json; charset=UTF-8";
    public static final String HTML = "text/html; charset=UTF-8";

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** Extra headers, such as the one Set-Cookie of a login. */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with {"data": value}. */
    public static Response data(Object value) {
        return json(200, Json.obj("data", value));
    }

    /** 200 with {"data":"OK"}, the answer of a job done. */
    public static Response ok() {
        return data("OK");
    }

    /** {"data":{"errors":[{"message":m1},...]}} with the given status. */
    public static Response errors(int status, String... messages) {
        List<Object> errors = new ArrayList<Object>();
        for (String message : messages) {
            errors.add(Json.obj("message", message));
        }
        return json(status, Json.obj("data", Json.obj("errors", errors)));
    }

    /** 200 with the errors envelope: a refusal the app shows to the user. */
    public static Response errors(String... messages) {
        return errors(200, messages);
    }

    /** Any JSON value as the whole body (the update check is not wrapped in "data"). */
    public static Response json(int status, Object whole) {
        return new Response(status, JSON, Json.write(whole).getBytes(StandardCharsets.UTF_8));
    }

    public static Response html(String page) {
        return new Response(200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    /** Binary content such as an image or a recording. */
    public static Response bytes(String contentType, byte[] content) {
        return new Response(200, contentType, content);
    }

    public static Response notFound() {
        return errors(404, "Not Found");
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
