/*
 * Serves EasyExcel output to a reactive HTTP response as a file download. The list overloads wrap
 * their data in a one-shot Supplier and pass it to the Supplier overload. That overload first sets
 * the download headers, then writes the workbook into a single DataBuffer and sends it. On failure
 * it logs the error and overwrites the code and msg headers with a failure result.
 */
package org.zenritec.easyexcel.util;

import com.alibaba.excel.write.handler.WriteHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.zenritec.commons.api.ResultCodeEnum;
import org.zenritec.sdk.toolkit.constants.CharsetConstants;
import reactor.core.publisher.Mono;

@SuppressWarnings("unused")
public abstract class WebReactiveEasyExcelHelper extends EasyExcelHelper {
    /**
     * A private constructor on an abstract class prevents instantiation, so the helpers are
     * reached only through their static methods.
     */
    private WebReactiveEasyExcelHelper() {
    }

    private static Logger log = LoggerFactory.getLogger(WebReactiveEasyExcelHelper.class);

    public static <T> void exportExcel(ServerHttpResponse response, String fileName, Class<T> clazz, List<T> dataList,
                                       WriteHandler... writeHandlers) {
        exportExcel(response, fileName, clazz, null, dataList, writeHandlers);
    }

    public static <T> void exportExcel(ServerHttpResponse response, String fileName, Class<T> clazz,
                                       Collection<String> columnNameList, List<T> dataList, WriteHandler... writeHandlers) {
        // A lambda cannot reassign a captured local, so the one-shot state lives in an
        // AtomicBoolean that getAndSet turns to false on the first supplier call.
        AtomicBoolean first = new AtomicBoolean(true);
        /*Supplies the whole list on the first call and null afterwards, ending the write.*/
        exportExcel(response, fileName, clazz, columnNameList, () -> first.getAndSet(false) ? dataList : null, writeHandlers);
    }

    public static <T> void exportExcel(ServerHttpResponse response, String fileName, Class<T> clazz,
                                       Collection<String> columnNameList, Supplier<List<T>> dataList, WriteHandler... writeHandlers) {
        // Headers are set before writing, so if the write fails the catch block replaces only
        // content type, code and msg, and the Content-Disposition and filename headers set here
        // remain.
        setExportExcelResponseHeader(response, fileName);
        try {
            // The whole workbook is built in memory inside this one buffer before anything is
            // sent.
            DataBuffer buffer = response.bufferFactory().allocateBuffer();
            write(buffer.asOutputStream(), clazz, columnNameList, Boolean.FALSE, dataList,
                    writeHandlers);
            // writeWith returns a lazy Mono, and subscribe() starts the send here because this
            // method returns void and no caller can subscribe to it.
            response.writeWith(Mono.just(buffer)).subscribe();
        } catch (Exception e) {
            log.error("Download file failed.", e);
            HttpHeaders httpHeaders = response.getHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.set("code", String.valueOf(ResultCodeEnum.FAILURE.getStatusCode()));
            try {
                httpHeaders.set("msg", URLEncoder.encode("下载文件失败。", CharsetConstants.UTF_8_NAME));
            } catch (UnsupportedEncodingException ex) {
                log.error("Unsupported charaset.", ex);
            }
        }
    }

    /**
     * The file name is URL-encoded once and reused in both Content-Disposition and the custom
     * filename header, so "my report.xlsx" becomes "my+report.xlsx". If encoding throws, the
     * content type and success code are already set but the headers after the failing call are
     * skipped.
     */
    public static void setExportExcelResponseHeader(ServerHttpResponse response, String fileName) {
        HttpHeaders httpHeaders = response.getHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        httpHeaders.set("code", String.valueOf(ResultCodeEnum.SUCCESS.getStatusCode()));
        try {
            fileName = URLEncoder.encode(fileName, CharsetConstants.UTF_8_NAME);
            httpHeaders.setContentDisposition(ContentDisposition.parse("attachment; filename=" + fileName));
            httpHeaders.set("filename", fileName);
            httpHeaders.set("msg", URLEncoder.encode("操作成功。", CharsetConstants.UTF_8_NAME));
        } catch (UnsupportedEncodingException e) {
            log.error("Unsupported charaset.", e);
        }
    }
}
