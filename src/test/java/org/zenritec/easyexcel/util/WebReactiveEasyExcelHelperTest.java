/*
 * Exercises WebReactiveEasyExcelHelper.exportExcel against a MockServerHttpResponse. Each test
 * exports Row beans, then checks the response headers and parses the joined body as a workbook
 * with Apache POI. The tests cover whole-list export, a paging supplier with a column filter,
 * failure reporting and sheet protection. text() flattens the first sheet row by row, so content
 * assertions compare a single string.
 */
package org.zenritec.easyexcel.util;

import com.alibaba.excel.annotation.ExcelProperty;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.mock.http.server.reactive.MockServerHttpResponse;
import org.zenritec.easyexcel.write.LockedWriteHandler;
import org.zenritec.sdk.toolkit.util.DateTimeUtil;

import static org.junit.jupiter.api.Assertions.*;

class WebReactiveEasyExcelHelperTest {
    public static class Row {
        @ExcelProperty("Name")
        private final String name;
        @ExcelProperty("Age")
        private final String age;

        Row(String name, String age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }
    }

    /**
     * Two rows shared by several tests; List.of makes the list itself unmodifiable.
     */
    private static final List<Row> ROWS = List.of(new Row("alice", "1"), new Row("bob", "2"));

    /**
     * JUnit creates a new test instance per method, so each test writes into its own fresh
     * response.
     */
    private final MockServerHttpResponse response = new MockServerHttpResponse();

    private static XSSFSheet sheet(MockServerHttpResponse response) throws Exception {
        // join concatenates every body buffer into one, and block waits for it, so the export must
        // already have written the full body.
        return new XSSFWorkbook(DataBufferUtils.join(response.getBody()).block().asInputStream()).getSheetAt(0);
    }

    private String text() throws Exception {
        StringBuilder text = new StringBuilder();
        // Header cells come first and every cell is followed by a comma, including the last, so
        // ROWS gives Name,Age,alice,1,bob,2, here.
        sheet(response).forEach(row -> row.forEach(cell -> text.append(cell).append(',')));
        return text.toString();
    }

    @Test
    void exportsListAsDownload() throws Exception {
        WebReactiveEasyExcelHelper.exportExcel(response, "a b;c.xlsx", Row.class, ROWS);
        var headers = response.getHeaders();
        assertEquals("200", headers.getFirst("code"));
        // The file name arrives form-URL-encoded: the space becomes + and the semicolon becomes
        // %3B, in both this header and Content-Disposition.
        assertEquals("a+b%3Bc.xlsx", headers.getFirst("filename"));
        assertEquals("attachment; filename=\"a+b%3Bc.xlsx\"", headers.getFirst("Content-Disposition"));
        assertEquals("%E6%93%8D%E4%BD%9C%E6%88%90%E5%8A%9F%E3%80%82", headers.getFirst("msg"));
        assertEquals("Name,Age,alice,1,bob,2,", text());
    }

    @Test
    void exportsNamedColumnsPageByPage() throws Exception {
        var pages = List.of(ROWS, List.of(new Row("carol", "3"))).iterator();
        // The filter names the field name, not its header text. The supplier yields ROWS, then the
        // carol page, then null, so three data rows appear under one Name header.
        WebReactiveEasyExcelHelper.exportExcel(response, "p.xlsx", Row.class, List.of("name"),
                () -> pages.hasNext() ? pages.next() : null);
        assertEquals("Name,alice,bob,carol,", text());
    }

    @Test
    void answersFailureWhenWriteFails() {
        // The supplier throws on its first call; the helper is expected to catch this and answer
        // with code 500 and a JSON content type instead of rethrowing.
        WebReactiveEasyExcelHelper.exportExcel(response, "f.xlsx", Row.class, null, () -> {
            throw new IllegalStateException("broken");
        });
        var headers = response.getHeaders();
        assertEquals("500", headers.getFirst("code"));
        assertEquals("%E4%B8%8B%E8%BD%BD%E6%96%87%E4%BB%B6%E5%A4%B1%E8%B4%A5%E3%80%82", headers.getFirst("msg"));
        assertEquals("application/json", headers.getFirst("Content-Type"));
    }

    @Test
    void protectsSheetWithGivenOrDefaultPassword() throws Exception {
        WebReactiveEasyExcelHelper.exportExcel(response, "s.xlsx", Row.class, ROWS, new LockedWriteHandler("secret"));
        XSSFSheet sheet = sheet(response);
        assertTrue(sheet.validateSheetPassword("secret"));
        assertFalse(sheet.validateSheetPassword("other"));
        MockServerHttpResponse byDefault = new MockServerHttpResponse();
        WebReactiveEasyExcelHelper.exportExcel(byDefault, "d.xlsx", Row.class, ROWS, new LockedWriteHandler());
        // The no-argument LockedWriteHandler is checked against today's date string from
        // DateTimeUtil.today as the sheet password.
        assertTrue(sheet(byDefault).validateSheetPassword(DateTimeUtil.today()));
    }
}
