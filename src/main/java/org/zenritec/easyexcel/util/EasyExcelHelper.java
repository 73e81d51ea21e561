/*
 * Streams pages of beans into one Excel workbook through EasyExcel. A builder is set up with the
 * output stream, an optional column filter and any write handlers. One writer and one sheet then
 * receive page after page from the supplier. The try-with-resources block closes the writer once
 * the supplier runs dry.
 */
package org.zenritec.easyexcel.util;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.metadata.WriteSheet;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public abstract class EasyExcelHelper {
    protected EasyExcelHelper() {
    }

    /**
     * Writes each list the supplier gives to one sheet until it returns null; a null columnNameList
     * writes every column, otherwise only the named fields.
     */
    public static <T> void write(OutputStream outputStream, Class<T> clazz, Collection<String> columnNameList,
                                 Boolean autoCloseStream, Supplier<List<T>> dataList, WriteHandler... writeHandlers) {
        ExcelWriterBuilder builder = EasyExcel.write(outputStream, clazz).autoCloseStream(autoCloseStream);
        if (columnNameList != null) {
            builder.includeColumnFieldNames(columnNameList);
        }
        for (WriteHandler writeHandler : writeHandlers) {
            builder.registerWriteHandler(writeHandler);
        }
        // Every page goes to the same WriteSheet, so pages land as consecutive rows on a single
        // sheet rather than as separate sheets.
        try (ExcelWriter excelWriter = builder.build()) {
            WriteSheet writeSheet = EasyExcel.writerSheet().build();
            // The supplier is polled again after each write, and the loop ends only when it
            // returns null.
            for (List<T> list = dataList.get(); list != null; list = dataList.get()) {
                excelWriter.write(list, writeSheet);
            }
        }
    }
}
