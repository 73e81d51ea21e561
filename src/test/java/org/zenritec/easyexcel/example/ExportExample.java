/*
 * Starts a Reactor Netty server with one handler that builds User beans from the query string. It
 * passes them to WebReactiveEasyExcelHelper.exportExcel together with a LockedWriteHandler, then
 * completes the response.
 */
package org.zenritec.easyexcel.example;

import com.alibaba.excel.annotation.ExcelProperty;

import java.util.List;

import org.springframework.http.server.reactive.HttpHandler;
import org.springframework.http.server.reactive.ReactorHttpHandlerAdapter;
import org.zenritec.easyexcel.util.WebReactiveEasyExcelHelper;
import org.zenritec.easyexcel.write.LockedWriteHandler;
import reactor.netty.http.server.HttpServer;

/**
 * Serves users.xlsx on port 8080, a row for each "name" query value.
 */
public class ExportExample {
    public static class User {
        @ExcelProperty("Name")
        private final String name;

        public User(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static void main(String[] args) {
        HttpHandler handler = (request, response) -> {
            // For ?name=a&name=b this yields two users, a and b; with no name parameter the list
            // is simply empty.
            List<User> users = request.getQueryParams().getOrDefault("name", List.of()).stream().map(User::new).toList();
            WebReactiveEasyExcelHelper.exportExcel(response, "users.xlsx", User.class, users, new LockedWriteHandler());
            return response.setComplete();
        };
        // bindNow binds synchronously, and blocking on onDispose keeps main running until the
        // server is disposed.
        HttpServer.create().port(8080).handle(new ReactorHttpHandlerAdapter(handler)).bindNow().onDispose().block();
    }
}
