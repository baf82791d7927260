package com.drabevo.vsuite.stubs.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for the VSuite backend that the app reaches at its api_base_url setting, which is not
 * available here. It listens on a loopback port and keeps transactions in memory:
 * POST /&lt;resource&gt; records the posted fields as a transaction with its created time (epoch
 * millis), responseCode "000" and a responseDescription, and answers it; a request without an
 * amount is refused with 400 and a description and errorDisplay; GET /transactions answers
 * {"content": [...]}, newest first.
 */
public class BackendServer {

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Recorded transactions, newest first.
     */
    private final LinkedList<Map<String, Object>> transactions = new LinkedList<>();

    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on the loopback port; 0 picks a free one.
     */
    public static BackendServer start(int port) throws IOException {
        BackendServer backendServer = new BackendServer(port);
        backendServer.server.start();
        return backendServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String resource = exchange.getRequestURI().getPath().substring(1);
        if ("GET".equals(exchange.getRequestMethod()) && "transactions".equals(resource)) {
            Map<String, Object> page = new LinkedHashMap<>();
            synchronized (transactions) {
                page.put("content", new ArrayList<>(transactions));
            }
            answer(exchange, 200, page);
        } else if ("POST".equals(exchange.getRequestMethod()) && !resource.isEmpty()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> transaction = objectMapper.readValue(exchange.getRequestBody(), LinkedHashMap.class);
            if (transaction.get("amount") == null) {
                answer(exchange, 400, error("Request to " + resource + " has no amount", "Please enter an amount."));
                return;
            }
            transaction.put("created", System.currentTimeMillis());
            transaction.put("responseCode", "000");
            transaction.put("responseDescription", "Transaction successful");
            synchronized (transactions) {
                transactions.addFirst(transaction);
            }
            answer(exchange, 200, transaction);
        } else {
            answer(exchange, 404, error("No " + exchange.getRequestMethod() + " /" + resource, "Service not available."));
        }
    }

    private static Map<String, Object> error(String description, String errorDisplay) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("description", description);
        error.put("errorDisplay", errorDisplay);
        return error;
    }

    private void answer(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = objectMapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the server alone on the port given as the first argument, 8080 by default.
     */
    public static void main(String[] args) throws IOException {
        BackendServer backendServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + backendServer.getBaseUrl());
    }
}
