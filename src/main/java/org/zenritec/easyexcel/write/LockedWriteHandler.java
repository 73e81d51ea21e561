/*
 * Locks each sheet created while this handler is registered by applying POI sheet protection with
 * a fixed password right after the sheet is made.
 */
package org.zenritec.easyexcel.write;

import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.handler.context.SheetWriteHandlerContext;

import org.apache.poi.ss.usermodel.Sheet;
import org.zenritec.sdk.toolkit.util.DateTimeUtil;

public class LockedWriteHandler implements SheetWriteHandler {
    private final String password;

    public LockedWriteHandler() {
        // Without an explicit password, the value returned by DateTimeUtil.today() is used as the
        // password.
        this.password = DateTimeUtil.today();
    }

    public LockedWriteHandler(String password) {
        this.password = password;
    }

    @Override
    public void afterSheetCreate(SheetWriteHandlerContext context) {
        Sheet sheet = context.getWriteSheetHolder().getSheet();
        sheet.protectSheet(password);
    }
}
